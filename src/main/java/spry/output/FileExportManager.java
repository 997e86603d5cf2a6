/*
 * Gives the export file chooser a filter on the .csv extension, labelled with the given name, and
 * a new CSV TableDataStreamer; every format name gets the same CSV behaviour.
 */
package spry.output;

import javax.swing.filechooser.*;

public class FileExportManager {
	private static final FileExportManager instance = new FileExportManager();

	public static FileExportManager getInstance() {
		return instance;
	}

	public FileFilter getFormat(String name) {
		return new FileNameExtensionFilter(name, "csv");
	}

	public TableDataStreamer getOutputFormatter(String name) {
		return new TableDataStreamer();
	}
}
