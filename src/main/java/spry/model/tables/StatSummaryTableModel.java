/*
 * Shows per-test statistics as a table and moves them to and from the stat_summary table.
 * loadForFiles merges the stored rows of several files by test number into a new model. saveToDb
 * replaces one source path's rows with the current summaries. The mean and standard-deviation
 * columns stay empty until detailed stats are on.
 */
package spry.model.tables;

import java.io.IOException;
import java.util.*;
import java.util.function.Consumer;

import javax.swing.table.AbstractTableModel;

import com.google.common.collect.ObjectArrays;

import spry.input.DataFile;
import spry.model.BasicSummary;
import spry.output.DatabaseConnectionManager;

public class StatSummaryTableModel extends AbstractTableModel {
	/**
	 * Same order as BasicSummary.getValues, so its array binds directly, with source_path appended
	 * last.
	 */
	private static final String COLUMNS = "test_number, name, units, low_limit, high_limit, result_count, fails, result_sum, sum_of_squares, min_result, max_result";
	private static final String[] NAMES = { "Test", "Name", "Units", "Low Limit", "High Limit", "Count", "Fails", "Min", "Max", "Mean", "Std Dev" };
	private List<BasicSummary<?>> summaries = new ArrayList<>();
	private String sourcePath;
	private boolean detailedStats;

	public StatSummaryTableModel(boolean detailedStats) {
		this.detailedStats = detailedStats;
	}

	public void setSummaries(Collection<? extends BasicSummary<?>> summaries, String sourcePath) {
		this.summaries = new ArrayList<>(summaries);
		this.sourcePath = sourcePath;
		fireTableDataChanged();
	}

	public void saveToDb() {
		DatabaseConnectionManager db = DatabaseConnectionManager.getInstance();
		// Deleting first makes a save replace that path's earlier summaries.
		db.update("DELETE FROM stat_summary WHERE source_path = ?", sourcePath);
		for (BasicSummary<?> s : summaries)
			db.update("INSERT INTO stat_summary (" + COLUMNS + ", source_path) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					ObjectArrays.concat(s.getValues(), sourcePath));
	}

	public static StatSummaryTableModel loadForFiles(Collection<DataFile> files, boolean detailedStats, boolean failOnMissing) throws IOException {
		Map<Long, BasicSummary<?>> merged = new TreeMap<>();
		for (DataFile file : files) {
			String path = file.getSourceFile().getAbsolutePath();
			List<Object[]> rows = DatabaseConnectionManager.getInstance().query("SELECT " + COLUMNS + " FROM stat_summary WHERE source_path = ?", path);
			// With failOnMissing, the first file lacking rows aborts the whole load; without it,
			// such a file adds nothing.
			if (rows.isEmpty() && failOnMissing)
				throw new IOException("No statistics for " + path);
			for (Object[] r : rows) {
				// Rows from different files with the same test number merge into one summary:
				// counts and sums add, and min and max widen.
				BasicSummary<?> s = merged.computeIfAbsent((Long) r[0], n -> new BasicSummary<>(null, n));
				s.describe((String) r[1], (String) r[2], (Double) r[3], (Double) r[4]);
				s.addStats((Long) r[5], (Long) r[6], (Double) r[7], (Double) r[8], (Double) r[9], (Double) r[10]);
			}
		}
		StatSummaryTableModel model = new StatSummaryTableModel(detailedStats);
		// The rows come out sorted by test number, because merged is a TreeMap.
		model.setSummaries(merged.values(), null);
		return model;
	}

	public boolean hasDetailedStats() {
		return detailedStats;
	}

	/**
	 * Turns on the mean and standard-deviation columns and tells listeners the data changed.
	 */
	public void updateAllStats(Consumer<Integer> progress) {
		detailedStats = true;
		fireTableDataChanged();
	}

	public int getRowCount() {
		return summaries.size();
	}

	public int getColumnCount() {
		return NAMES.length;
	}

	public String getColumnName(int column) {
		return NAMES[column];
	}

	public Object getValueAt(int row, int column) {
		BasicSummary<?> s = summaries.get(row);
		// Display columns 0–6 read values 0–6, while columns 7 and 8 read min and max at values 9
		// and 10, so sum and sum of squares are not shown. Column 9 is the mean and 10 the
		// standard deviation, both null until detailed stats are on.
		return column < 7 ? s.getValues()[column] : column < 9 ? s.getValues()[column + 2] : !detailedStats ? null : column == 9 ? s.getMean() : s.getStdDev();
	}
}
