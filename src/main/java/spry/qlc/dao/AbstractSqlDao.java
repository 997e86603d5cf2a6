/*
 * Base for table-backed DAOs: subclasses implement lookup, listing, saving, deleting and table
 * creation for one entity type, all through the shared DatabaseConnectionManager.
 */
package spry.qlc.dao;

import java.util.*;

import spry.output.DatabaseConnectionManager;

public abstract class AbstractSqlDao<T> {
	protected DatabaseConnectionManager db = DatabaseConnectionManager.getInstance();

	public abstract Optional<T> get(long id);

	public abstract List<T> getAll();

	public abstract boolean save(T t);

	public abstract void delete(T t);

	public abstract void createTable();
}
