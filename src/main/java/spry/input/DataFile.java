/*
 * Wraps the source file that a lot insertion was read from.
 */
package spry.input;

import java.io.File;

public class DataFile {
	private File sourceFile;

	public DataFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	public File getSourceFile() {
		return sourceFile;
	}
}
