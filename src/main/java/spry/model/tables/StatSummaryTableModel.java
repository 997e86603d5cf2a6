package spry.model.tables;

import java.io.IOException;
import java.util.*;
import java.util.function.Consumer;

import javax.swing.table.AbstractTableModel;

import spry.input.DataFile;
import spry.model.BasicSummary;
import spry.output.DatabaseConnectionManager;

/**
 * One row per test: its limits and statistics.
 */
public class StatSummaryTableModel extends AbstractTableModel {
	private static final String COLUMNS = "test_number, name, units, low_limit, high_limit, result_count, fails, result_sum, sum_of_squares, min_result, max_result";
	private static final String[] NAMES = { "Test", "Name", "Units", "Low Limit", "High Limit", "Count", "Fails", "Min", "Max", "Mean", "Std Dev" };
	private List<BasicSummary<?>> summaries = new ArrayList<>();
	private String sourcePath;
	private boolean detailedStats;

	/**
	 * @param detailedStats whether the mean and standard deviation are shown
	 */
	public StatSummaryTableModel(boolean detailedStats) {
		this.detailedStats = detailedStats;
	}

	public void setSummaries(Collection<? extends BasicSummary<?>> summaries, String sourcePath) {
		this.summaries = new ArrayList<>(summaries);
		this.sourcePath = sourcePath;
		fireTableDataChanged();
	}

	/**
	 * Replaces the summaries saved under the source path.
	 */
	public void saveToDb() {
		DatabaseConnectionManager db = DatabaseConnectionManager.getInstance();
		db.update("DELETE FROM stat_summary WHERE source_path = ?", sourcePath);
		for (BasicSummary<?> s : summaries)
			db.update("INSERT INTO stat_summary (source_path, " + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", sourcePath, s.getNumber(),
					s.getName(), s.getUnits(), s.getLowLimit(), s.getHighLimit(), s.getCount(), s.getFails(), s.getSum(), s.getSumOfSquares(),
					s.getMin(), s.getMax());
	}

	/**
	 * The saved summaries of the files, merged per test.
	 *
	 * @param failOnMissing whether a file with none throws, rather than being left out
	 */
	public static StatSummaryTableModel loadForFiles(Collection<DataFile> files, boolean detailedStats, boolean failOnMissing) throws IOException {
		Map<Long, BasicSummary<?>> merged = new TreeMap<>();
		for (DataFile file : files) {
			String path = file.getSourceFile().getAbsolutePath();
			List<Object[]> rows = DatabaseConnectionManager.getInstance().query("SELECT " + COLUMNS + " FROM stat_summary WHERE source_path = ?", path);
			if (rows.isEmpty() && failOnMissing)
				throw new IOException("No statistics in the database for " + path);
			for (Object[] r : rows) {
				BasicSummary<?> s = merged.computeIfAbsent(((Number) r[0]).longValue(), n -> new BasicSummary<>(null, n));
				s.describe((String) r[1], (String) r[2], (Double) r[3], (Double) r[4]);
				s.addStats(((Number) r[5]).longValue(), ((Number) r[6]).longValue(), (Double) r[7], (Double) r[8], (Double) r[9], (Double) r[10]);
			}
		}
		StatSummaryTableModel model = new StatSummaryTableModel(detailedStats);
		model.setSummaries(merged.values(), null);
		return model;
	}

	public boolean hasDetailedStats() {
		return detailedStats;
	}

	/**
	 * Shows the mean and standard deviation, computed from the counts and sums.
	 */
	public void updateAllStats(Consumer<Integer> progress) {
		detailedStats = true;
		if (progress != null)
			progress.accept(summaries.size());
		fireTableDataChanged();
	}

	public int getRowCount() {
		return summaries.size();
	}

	public int getColumnCount() {
		return NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return NAMES[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 || column == 5 || column == 6 ? Long.class : column > 2 ? Double.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		BasicSummary<?> s = summaries.get(row);
		Object[] values = { s.getNumber(), s.getName(), s.getUnits(), s.getLowLimit(), s.getHighLimit(), s.getCount(), s.getFails(), s.getMin(),
				s.getMax(), detailedStats ? s.getMean() : null, detailedStats ? s.getStdDev() : null };
		return values[column];
	}
}
