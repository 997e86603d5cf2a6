/*
 * Presents a narrower view of LotInsertionTableModel for the dashboard: each column reads one base
 * column or joins two into a String[] pair. It listens to the base model and turns every base
 * change into a full refresh. Check-box edits are sent back to base column 0.
 */
package spry.filemanager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.event.*;
import javax.swing.table.AbstractTableModel;

import spry.model.tables.LotInsertionTableModel;

public class LotDashboardTableModel extends AbstractTableModel implements TableModelListener {
	/**
	 * Each entry lists the base columns behind one dashboard column; {14, 15} becomes the
	 * "Start/Finish" column, whose cell holds two dates formatted as "dd-MMM-yy HH:mm".
	 */
	private static final int[][] BASE_COLUMNS = { { 0 }, { 1 }, { 2, 6 }, { 9 }, { 5 }, { 7, 8 }, { 4 }, { 3, 33 }, { 14, 15 }, { 34, 16 }, { 11 },
			{ 12 }, { 10 } };
	private final LotInsertionTableModel base;

	public LotDashboardTableModel(LotInsertionTableModel base) {
		this.base = base;
		base.addTableModelListener(this);
	}

	public void tableChanged(TableModelEvent e) {
		fireTableDataChanged();
	}

	public int getRowCount() {
		return base.getRowCount();
	}

	public int getColumnCount() {
		return BASE_COLUMNS.length;
	}

	public String getColumnName(int column) {
		String name = base.getColumnName(BASE_COLUMNS[column][0]);
		return BASE_COLUMNS[column].length == 1 ? name : name + "/" + base.getColumnName(BASE_COLUMNS[column][1]);
	}

	public Class<?> getColumnClass(int column) {
		return BASE_COLUMNS[column].length == 1 ? base.getColumnClass(BASE_COLUMNS[column][0]) : String[].class;
	}

	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	public void setValueAt(Object value, int row, int column) {
		base.setValueAt(value, row, 0);
	}

	public Object getValueAt(int row, int column) {
		int[] columns = BASE_COLUMNS[column];
		if (columns.length == 1)
			return base.getValueAt(row, columns[0]);
		String[] values = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			Object value = base.getValueAt(row, columns[i]);
			// Files show only their name, dates use the fixed pattern and null shows as an empty
			// string. Anything else uses toString, so a Long size shows as digits.
			values[i] = value instanceof File ? ((File) value).getName()
					: value instanceof Date ? new SimpleDateFormat("dd-MMM-yy HH:mm").format(value) : value == null ? "" : value.toString();
		}
		return values;
	}
}
