/*
 * Sets each column's preferred width to the widest of its header and every rendered cell, capped
 * by maxWidths keyed by view column index, plus 8 pixels. For example, a 40-pixel header, a
 * 120-pixel widest cell and a cap of 100 give 108. Every cell is rendered, so the cost grows with
 * rows times columns.
 */
package spry.ui.util;

import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class ColumnResizer {
	public static void adjustColumnPreferredWidths(JTable table, Map<Integer, Integer> maxWidths) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			int width = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col)
					.getPreferredSize().width;
			for (int row = 0; row < table.getRowCount(); row++)
				width = Math.max(width, table.prepareRenderer(table.getCellRenderer(row, col), row, col).getPreferredSize().width);
			Integer max = maxWidths.get(col);
			column.setPreferredWidth((max == null ? width : Math.min(width, max)) + 8);
		}
	}
}
