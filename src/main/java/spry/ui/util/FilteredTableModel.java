/*
 * Presents a chosen subset of a base model's columns, in a chosen order, while passing rows
 * straight through. View column i maps to base column columns.get(i), so showColumn(3) then
 * showColumn(0) makes view column 0 read base column 3. A base column added twice appears twice,
 * and reads, writes and editability all go to the mapped base column.
 */
package spry.ui.util;

import java.util.*;

import javax.swing.table.*;

public class FilteredTableModel extends AbstractTableModel {
	private final TableModel base;
	private final List<Integer> columns = new ArrayList<>();

	public FilteredTableModel(TableModel base) {
		this.base = base;
	}

	public void clearColumns() {
		columns.clear();
	}

	public void showColumn(int baseColumn) {
		columns.add(baseColumn);
	}

	public int getRowCount() {
		return base.getRowCount();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnName(int column) {
		return base.getColumnName(columns.get(column));
	}

	public Class<?> getColumnClass(int column) {
		return base.getColumnClass(columns.get(column));
	}

	public boolean isCellEditable(int row, int column) {
		return base.isCellEditable(row, columns.get(column));
	}

	public void setValueAt(Object value, int row, int column) {
		base.setValueAt(value, row, columns.get(column));
	}

	public Object getValueAt(int row, int column) {
		return base.getValueAt(row, columns.get(column));
	}
}
