/*
 * Writes a TableModel as CSV to an OutputStream. Callers set the stream, call start to wrap it in
 * a writer with the platform default charset, write one or more models, then call finish, which
 * flushes but leaves the stream open.
 */
package spry.output;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.TableModel;

public class TableDataStreamer {
	private OutputStream output;
	private Writer writer;

	public void setOutputStream(OutputStream output) {
		this.output = output;
	}

	public void start() {
		writer = new OutputStreamWriter(output);
	}

	public void outputTabularData(TableModel model) throws IOException {
		// Row -1 writes the column names as a header line before the data rows.
		for (int row = -1; row < model.getRowCount(); row++) {
			for (int col = 0; col < model.getColumnCount(); col++) {
				Object value = row < 0 ? model.getColumnName(col) : model.getValueAt(row, col);
				String text = value instanceof String[] ? String.join(" / ", (String[]) value)
						: value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) : value == null ? "" : value.toString();
				// A cell holding a comma, quote or newline is quoted with its inner quotes
				// doubled, e.g. say "hi" becomes "say ""hi""".
				writer.write((col > 0 ? "," : "") + (text.matches("(?s).*[,\"\n].*") ? '"' + text.replace("\"", "\"\"") + '"' : text));
			}
			writer.write('\n');
		}
	}

	public void finish(File file) throws IOException {
		writer.flush();
	}
}
