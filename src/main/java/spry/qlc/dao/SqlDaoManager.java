package spry.qlc.dao;

import spry.output.DatabaseConnectionManager;

public class SqlDaoManager implements DaoSingletonManager {
	private final ProgramDao programDao = new ProgramDao();
	private final MirDao mirDao = new MirDao();

	public SqlDaoManager() {
		programDao.createTable();
		mirDao.createTable();
		DatabaseConnectionManager db = DatabaseConnectionManager.getInstance();
		db.update("CREATE TABLE IF NOT EXISTS lot_insertion (source_path VARCHAR(1024) PRIMARY KEY, lot VARCHAR(255), sub_lot VARCHAR(255), "
				+ "tester_node VARCHAR(255), test_code VARCHAR(255), temperature VARCHAR(255), program VARCHAR(255), revision VARCHAR(255), "
				+ "product VARCHAR(255), tester_type VARCHAR(255), operator_name VARCHAR(255), start_time BIGINT, finish_time BIGINT, "
				+ "file_size BIGINT, parts INT, good INT, bins VARCHAR(4000))");
		db.update("CREATE TABLE IF NOT EXISTS stat_summary (source_path VARCHAR(1024), test_number BIGINT, name VARCHAR(255), units VARCHAR(255), "
				+ "low_limit DOUBLE PRECISION, high_limit DOUBLE PRECISION, result_count BIGINT, fails BIGINT, result_sum DOUBLE PRECISION, "
				+ "sum_of_squares DOUBLE PRECISION, min_result DOUBLE PRECISION, max_result DOUBLE PRECISION)");
		db.update("CREATE TABLE IF NOT EXISTS data_store (path VARCHAR(1024) PRIMARY KEY)");
		db.update("CREATE TABLE IF NOT EXISTS part_result (source_path VARCHAR(1024), part_index INT, head INT, site INT, hard_bin INT, "
				+ "soft_bin INT, test_number BIGINT, result DOUBLE PRECISION)");
	}

	public ProgramDao getProgramDao() {
		return programDao;
	}

	public MirDao getMirDao() {
		return mirDao;
	}
}
