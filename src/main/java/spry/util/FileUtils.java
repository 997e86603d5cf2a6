/*
 * Returns the qc directory in the user's home, creating it and any parents if absent.
 */
package spry.util;

import java.io.File;

public class FileUtils {
	public static File getAppDir() {
		File dir = new File(System.getProperty("user.home"), "qc");
		dir.mkdirs();
		return dir;
	}
}
