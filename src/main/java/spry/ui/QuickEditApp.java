package spry.ui;

/**
 * Names the Preferences node of the export folder.
 */
public class QuickEditApp {
}
