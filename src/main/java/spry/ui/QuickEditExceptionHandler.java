/*
 * Reports an unexpected exception twice: it logs it with its stack trace at WARNING under
 * "spry.ui", then shows it in a modal message dialog with no parent window.
 */
package spry.ui;

import java.util.logging.*;

import javax.swing.JOptionPane;

public class QuickEditExceptionHandler {
	private static final QuickEditExceptionHandler instance = new QuickEditExceptionHandler();

	public static QuickEditExceptionHandler getInstance() {
		return instance;
	}

	public void handleException(Exception e) {
		Logger.getLogger("spry.ui").log(Level.WARNING, "Unexpected error", e);
		JOptionPane.showMessageDialog(null, "Unexpected error: " + e);
	}
}
