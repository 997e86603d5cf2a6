/*
 * Runs a main class in a new JVM using this JVM's java executable, class path and user.home, then
 * reports whether it exited with status 0.
 */
package spry.util;

import java.io.*;
import java.util.*;
import java.util.logging.Logger;

public class RemoteProcessRunner {
	public static boolean runRemoteProcess(String mainClass, List<String> args, Logger log) throws InterruptedException, IOException {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + System.getProperty("user.home"), mainClass));
		command.addAll(args);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Standard error is merged into the output and every line is logged at INFO; reading to
		// the end before waitFor keeps the child from blocking on a full pipe.
		reader.lines().forEach(log::info);
		return process.waitFor() == 0;
	}
}
