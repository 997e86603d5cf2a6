/*
 * Renders File values as the full path by default, or as the file name alone after
 * setShowPath(false); other values render unchanged.
 */
package spry.ui.util;

import java.io.File;

import javax.swing.table.DefaultTableCellRenderer;

public class FileTableCellRenderer extends DefaultTableCellRenderer {
	private boolean showPath = true;

	public void setShowPath(boolean showPath) {
		this.showPath = showPath;
	}

	protected void setValue(Object value) {
		super.setValue(value instanceof File && !showPath ? ((File) value).getName() : value);
	}
}
