/*
 * Builds the SQL-backed DAOs and makes sure the database schema exists before either is used. The
 * constructor has each DAO create its own table, then creates the lot, statistics, store and
 * per-part result tables.
 */
package spry.qlc.dao;

import spry.output.DatabaseConnectionManager;

public class SqlDaoManager implements DaoSingletonManager {
	private final ProgramDao programDao = new ProgramDao();
	private final MirDao mirDao = new MirDao();

	public SqlDaoManager() {
		programDao.createTable();
		mirDao.createTable();
		DatabaseConnectionManager db = DatabaseConnectionManager.getInstance();
		// IF NOT EXISTS lets every construction run against an existing database without error.
		// The column order here matches the value array that StdfLotInsertion passes to its
		// superclass.
		db.update("CREATE TABLE IF NOT EXISTS lot_insertion (source_path VARCHAR PRIMARY KEY, lot VARCHAR, sub_lot VARCHAR, "
				+ "tester_node VARCHAR, test_code VARCHAR, temperature VARCHAR, program VARCHAR, revision VARCHAR, "
				+ "product VARCHAR, tester_type VARCHAR, operator_name VARCHAR, start_time BIGINT, finish_time BIGINT, "
				+ "file_size BIGINT, parts INT, good INT, bins VARCHAR)");
		// No key here, so each source file can contribute one row per test number.
		db.update("CREATE TABLE IF NOT EXISTS stat_summary (source_path VARCHAR, test_number BIGINT, name VARCHAR, units VARCHAR, "
				+ "low_limit FLOAT, high_limit FLOAT, result_count BIGINT, fails BIGINT, result_sum FLOAT, "
				+ "sum_of_squares FLOAT, min_result FLOAT, max_result FLOAT)");
		db.update("CREATE TABLE IF NOT EXISTS data_store (path VARCHAR PRIMARY KEY)");
		// Each result row carries a part index and test number; ProcessingTest expects 18 rows for
		// LOT1.
		db.update("CREATE TABLE IF NOT EXISTS part_result (source_path VARCHAR, part_index INT, head INT, site INT, hard_bin INT, "
				+ "soft_bin INT, test_number BIGINT, result FLOAT)");
	}

	public ProgramDao getProgramDao() {
		return programDao;
	}

	public MirDao getMirDao() {
		return mirDao;
	}
}
