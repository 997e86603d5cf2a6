/*
 * Lists lot insertions from the lot_insertion table as a Swing table with a check-box column, and
 * writes insertions back to the database. reload and removeMissingFiles replace the whole row list
 * and notify listeners, while check marks live in a separate set keyed by row object.
 * saveLotInsertion stores the header row and, only in yield-tool mode on PostgreSQL, one row per
 * part result.
 */
package spry.model.tables;

import java.io.File;
import java.util.*;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

import com.google.common.base.Joiner;

import spry.filemanager.StdfFileManager;
import spry.model.*;
import spry.model.part.PartInsertion;
import spry.output.DatabaseConnectionManager;
import spry.util.NewOptionsManager;

public class LotInsertionTableModel extends AbstractTableModel {
	/**
	 * ActualLotInsertion(Object[]) reads columns in this order and the INSERT binds them in this
	 * order, so all three must stay aligned.
	 */
	private static final String COLUMNS = "source_path, lot, sub_lot, tester_node, test_code, temperature, program, revision, product, tester_type, "
			+ "operator_name, start_time, finish_time, file_size, parts, good, bins";
	private static final String[] NAMES = { "", "Lot", "Sub-lot", "Tester", "Test Code", "Temperature", "File", "Program", "Revision", "Product",
			"Yield", "Parts", "Good", "Failed", "Start", "Finish", "Size" };
	/**
	 * Replaced as a whole rather than edited, and volatile, so the polling thread and the UI each
	 * see a complete list.
	 */
	private volatile List<LotInsertion> rows = new ArrayList<>();
	/**
	 * Holds checked rows by object. ActualLotInsertion defines no equals, so rows rebuilt by
	 * reload start unchecked.
	 */
	private final Set<LotInsertion> checked = new HashSet<>();

	public static void saveLotInsertion(LotInsertion li) {
		DatabaseConnectionManager db = DatabaseConnectionManager.getInstance();
		String path = li.getSourceFile().getSourceFile().getAbsolutePath();
		// Deleting by absolute path first makes a re-save replace the earlier row instead of
		// adding a second one.
		db.update("DELETE FROM lot_insertion WHERE source_path = ?", path);
		// Bins are written as "bin=count" pairs joined by commas, for example "1=90,5=10".
		db.update("INSERT INTO lot_insertion (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", path, li.getLot().getLotid(),
				li.getSubLot(), li.getTesterNode(), li.getTestCode(), li.getTemperature(), li.getProgram().getName(), li.getProgram().getRevision(),
				li.getProduct(), li.getTesterType(), li.getOperator(), li.getStart().getTime(), li.getFinish().getTime(), li.getFileSize(),
				li.getParts(), li.getGood(), Joiner.on(',').withKeyValueSeparator('=').join(li.getBins().getCounts()));
		if (!NewOptionsManager.getInstance().optionIsTrue(StdfFileManager.YIELD_TOOL_MODE) || !db.getLocationValue().startsWith("jdbc:postgresql:"))
			return;
		db.update("DELETE FROM part_result WHERE source_path = ?", path);
		List<PartInsertion> parts = li.getPartResultHolder().getParts();
		// part_index is the part's position in the list, and each test result becomes its own row.
		for (int i = 0; i < parts.size(); i++) {
			PartInsertion part = parts.get(i);
			for (Map.Entry<Long, Double> result : part.getResults().entrySet())
				db.update("INSERT INTO part_result (source_path, part_index, head, site, hard_bin, soft_bin, test_number, result) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
						path, i, part.getHeadSite().head(), part.getHeadSite().site(), part.getHardBin(), part.getSoftBin(), result.getKey(), result.getValue());
		}
	}

	public void reload() {
		// Rows come back ordered by source path, which fixes the row indexes other code iterates
		// over.
		rows = DatabaseConnectionManager.getInstance().query("SELECT " + COLUMNS + " FROM lot_insertion ORDER BY source_path").stream()
				.map(ActualLotInsertion::new).collect(Collectors.toList());
		fireTableDataChanged();
	}

	public void removeMissingFiles() {
		List<LotInsertion> kept = new ArrayList<>();
		for (LotInsertion li : rows)
			if (li.getSourceFile().getSourceFile().exists())
				kept.add(li);
			else
				DatabaseConnectionManager.getInstance().update("DELETE FROM lot_insertion WHERE source_path = ?", li.getSourceFile().getSourceFile().getPath());
		rows = kept;
		fireTableDataChanged();
	}

	public LotInsertion getRowUnit(int row) {
		return rows.get(row);
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return 35;
	}

	public String getColumnName(int column) {
		// Columns 0–16 use NAMES and columns 17–32 are bins 0–15, with "Bin 0" at 17. Column 33 is
		// tester type and 34 is operator, 35 columns in all.
		return column < 17 ? NAMES[column] : column < 33 ? "Bin " + (column - 17) : column == 33 ? "Tester Type" : "Operator";
	}

	public Class<?> getColumnClass(int column) {
		// The conditions are checked in order, so columns 14–16 become Date and Long before the
		// Integer range 11–32 applies; 33 and 34 fall through to String.
		return column == 0 ? Boolean.class : column == 6 ? File.class : column == 10 ? Double.class : column == 14 || column == 15 ? Date.class
				: column == 16 ? Long.class : column > 10 && column < 33 ? Integer.class : String.class;
	}

	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	public void setValueAt(Object value, int row, int column) {
		// Any value other than Boolean.TRUE, null included, unchecks the row.
		if (Boolean.TRUE.equals(value))
			checked.add(rows.get(row));
		else
			checked.remove(rows.get(row));
		fireTableCellUpdated(row, column);
	}

	public Object getValueAt(int row, int column) {
		LotInsertion li = rows.get(row);
		// Column 20 returns the count for bin 3; bins never seen give 0.
		if (column >= 17)
			return column == 33 ? li.getTesterType() : column == 34 ? li.getOperator() : li.getBins().getCount(column - 17);
		// Yield is good over parts, so 90 good of 100 gives 0.9, and a row with no parts gives
		// null instead of dividing by zero. Failed is parts minus good.
		Object[] values = { checked.contains(li), li.getLot().getLotid(), li.getSubLot(), li.getTesterNode(), li.getTestCode(), li.getTemperature(),
				li.getSourceFile().getSourceFile(), li.getProgram().getName(), li.getProgram().getRevision(), li.getProduct(),
				li.getParts() == 0 ? null : (double) li.getGood() / li.getParts(), li.getParts(), li.getGood(), li.getParts() - li.getGood(),
				li.getStart(), li.getFinish(), li.getFileSize() };
		return values[column];
	}
}
