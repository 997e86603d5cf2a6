package spry.ui;

import java.util.logging.*;

import javax.swing.JOptionPane;

public class QuickEditExceptionHandler {
	private static final QuickEditExceptionHandler instance = new QuickEditExceptionHandler();

	public static QuickEditExceptionHandler getInstance() {
		return instance;
	}

	/**
	 * Logs the exception and tells the user of it.
	 */
	public void handleException(Exception e) {
		Logger.getLogger("spry.ui").log(Level.WARNING, "Unexpected error", e);
		JOptionPane.showMessageDialog(null, "Unexpected error: " + e, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
