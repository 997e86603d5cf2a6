package spry.ui.util;

import java.util.*;

import javax.swing.table.*;

/**
 * Shows the chosen columns of another model, at first all of them.
 */
public class FilteredTableModel extends AbstractTableModel {
	private final TableModel base;
	private final List<Integer> columns = new ArrayList<>();

	public FilteredTableModel(TableModel base) {
		this.base = base;
		for (int i = 0; i < base.getColumnCount(); i++)
			columns.add(i);
	}

	public void clearColumns() {
		columns.clear();
		fireTableStructureChanged();
	}

	public void showColumn(int baseColumn) {
		columns.add(baseColumn);
		fireTableStructureChanged();
	}

	public int getRowCount() {
		return base.getRowCount();
	}

	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public String getColumnName(int column) {
		return base.getColumnName(columns.get(column));
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return base.getColumnClass(columns.get(column));
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return base.isCellEditable(row, columns.get(column));
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		base.setValueAt(value, row, columns.get(column));
	}

	public Object getValueAt(int row, int column) {
		return base.getValueAt(row, columns.get(column));
	}
}
