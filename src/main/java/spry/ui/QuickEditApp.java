package spry.ui;

/**
 * Its Preferences node holds the folder that exports were last saved in.
 */
public class QuickEditApp {
}
