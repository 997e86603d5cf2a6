/*
 * Gives the whole process JDBC access through one lazily opened Connection that every caller
 * shares. update, insert and query each prepare a statement on it, bind the given values in order
 * and turn any SQLException into an IllegalStateException. The database URL comes from the
 * "location" preference, else the qc.database system property, else an H2 database named qlc in
 * the application directory.
 */
package spry.output;

import java.sql.*;
import java.util.*;
import java.util.prefs.Preferences;

import spry.util.FileUtils;

public class DatabaseConnectionManager {
	private static final DatabaseConnectionManager instance = new DatabaseConnectionManager();
	private Connection connection;

	public static DatabaseConnectionManager getInstance() {
		return instance;
	}

	public String getLocationValue() {
		return Preferences.userNodeForPackage(DatabaseConnectionManager.class).get("location",
				System.getProperty("qc.database", "jdbc:h2:" + FileUtils.getAppDir() + "/qlc"));
	}

	/**
	 * The location is read only while no connection exists, and once opened the same Connection is
	 * returned on every later call, so a changed preference takes effect only in a process that
	 * has not connected yet.
	 */
	public synchronized Connection getCurrentConnection() {
		try {
			if (connection == null)
				connection = DriverManager.getConnection(getLocationValue());
			return connection;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Values bind to parameters 1..n in array order, so values[0] fills the first "?"; keys is
	 * passed through to choose whether generated keys are returned.
	 */
	private PreparedStatement prepare(String sql, int keys, Object... values) throws SQLException {
		PreparedStatement statement = getCurrentConnection().prepareStatement(sql, keys);
		for (int i = 0; i < values.length; i++)
			statement.setObject(i + 1, values[i]);
		return statement;
	}

	public int update(String sql, Object... values) {
		try (PreparedStatement statement = prepare(sql, Statement.NO_GENERATED_KEYS, values)) {
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the first column of the first generated-key row, such as an auto-increment id.
	 */
	public long insert(String sql, Object... values) {
		try (PreparedStatement statement = prepare(sql, Statement.RETURN_GENERATED_KEYS, values)) {
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			keys.next();
			return keys.getLong(1);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Copies each row into a fresh Object[] sized by the column count, so the result stays usable
	 * after the ResultSet closes; an empty result gives an empty list.
	 */
	public List<Object[]> query(String sql, Object... values) {
		try (PreparedStatement statement = prepare(sql, Statement.NO_GENERATED_KEYS, values); ResultSet rs = statement.executeQuery()) {
			List<Object[]> rows = new ArrayList<>();
			while (rs.next()) {
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = rs.getObject(i + 1);
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
