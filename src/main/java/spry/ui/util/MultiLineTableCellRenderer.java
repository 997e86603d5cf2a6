/*
 * Renders cell values in a text area with the table's font and selection colours, joining String[]
 * values one per line.
 */
package spry.ui.util;

import java.awt.Component;

import javax.swing.*;
import javax.swing.table.TableCellRenderer;

public class MultiLineTableCellRenderer extends JTextArea implements TableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setText(value instanceof String[] ? String.join("\n", (String[]) value) : value == null ? "" : value.toString());
		setFont(table.getFont());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// Rows only grow: a row shorter than the text's preferred height is enlarged, and row -1
		// is left alone.
		int height = getPreferredSize().height;
		if (row >= 0 && table.getRowHeight(row) < height)
			table.setRowHeight(row, height);
		return this;
	}
}
