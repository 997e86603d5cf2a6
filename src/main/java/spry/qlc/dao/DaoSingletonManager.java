/*
 * Supplies the program and MIR DAOs to callers without tying them to one implementation.
 */
package spry.qlc.dao;

public interface DaoSingletonManager {
	ProgramDao getProgramDao();

	MirDao getMirDao();
}
