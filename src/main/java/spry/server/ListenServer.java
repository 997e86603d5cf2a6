/*
 * Receives files over TCP into a directory. run replaces any running listener with a new socket on
 * the port and a daemon thread that handles one connection at a time. The thread reads a UTF name,
 * keeps only its last path element and streams the rest of the connection to name.part. It then
 * renames the file to name, so a complete file appears only at the end.
 */
package spry.server;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.logging.Logger;

public class ListenServer {
	private static final ListenServer instance = new ListenServer();
	private ServerSocket serverSocket;

	public static ListenServer getInstance() {
		return instance;
	}

	public synchronized void run(File dir, int port) {
		stop();
		try {
			// The thread captures this local socket, so closing it through a later stop or run
			// ends exactly this loop.
			ServerSocket socket = serverSocket = new ServerSocket(port);
			Thread thread = new Thread(() -> {
				while (!socket.isClosed()) {
					try (Socket connection = socket.accept(); DataInputStream in = new DataInputStream(connection.getInputStream())) {
						String name = new File(in.readUTF()).getName();
						File part = new File(dir, name + ".part");
						Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
						Files.move(part.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
					} catch (IOException ioe) {
						// Failures on one connection are logged and the loop continues; once the
						// socket is closed, accept fails and the loop exits.
						Logger.getLogger("spry.server").info(ioe.toString());
					}
				}
			});
			thread.setDaemon(true);
			thread.start();
		} catch (IOException ioe) {
			Logger.getLogger("spry.server").warning(ioe.toString());
		}
	}

	/**
	 * Close errors are ignored, and the field still refers to the closed socket.
	 */
	public synchronized void stop() {
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException ioe) {
		}
	}
}
