/*
 * Returns the trimmed first line of a class-path resource, or "Unknown" when the resource is
 * missing, empty or unreadable.
 */
package spry.util;

import java.io.*;

public class VersionFile {
	public static String getVersionFromLoader(ClassLoader loader, String path) {
		InputStream in = loader.getResourceAsStream(path);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
			return reader.readLine().trim();
		} catch (IOException | RuntimeException e) {
			return "Unknown";
		}
	}
}
