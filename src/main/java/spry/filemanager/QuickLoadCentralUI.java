/*
 * Builds the main window around an AnalysisDashboard on a shared JTable, with a lot filter field
 * and menus whose items call the dashboard, the StdfFileManager singleton and NewOptionsManager.
 * The filter is re-applied both when Enter is pressed in the field and when any option changes. A
 * separate static dialog asks for a serial number, checks it with a caller-given function and
 * stores it through LicenseChecker when accepted.
 */
package spry.filemanager;

import java.awt.BorderLayout;
import java.math.BigInteger;
import java.util.*;
import java.util.function.Function;

import javax.swing.*;

import spry.model.tables.StatSummaryTableModel;
import spry.model.util.license.LicenseChecker;
import spry.util.NewOptionsManager;

public class QuickLoadCentralUI {
	public static void create() {
		StdfFileManager manager = StdfFileManager.getInstance();
		NewOptionsManager options = NewOptionsManager.getInstance();
		// Registers this option before the Options menu is built below, so it gets a check box
		// there.
		options.createOption(StdfFileManager.ONLY_SHOW_FILTERED, Boolean.FALSE, null);
		JFrame frame = new JFrame(StdfFileManager.app);
		JTable table = new JTable();
		AnalysisDashboard dashboard = new AnalysisDashboard(manager.storeList, table, null);
		JTextField filter = new JTextField();
		// An empty field clears the filter by passing null; otherwise the text is passed under key
		// 1.
		Runnable applyFilter = () -> dashboard.redrawFileTable(filter.getText().isEmpty() ? null : Map.<Integer, Object>of(1, filter.getText()));
		filter.addActionListener(e -> applyFilter.run());
		options.addListener((name, value) -> applyFilter.run());

		JMenuBar bar = new JMenuBar();
		JMenu menu = bar.add(new JMenu("File"));
		addItem(menu, "Add Data Folder...", () -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Only a confirmed choice is added; cancelling leaves the store list untouched.
			if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
				manager.storeList.addStores(List.of(chooser.getSelectedFile()));
		});
		addItem(menu, "Export Dashboard...", dashboard::exportDashboard);
		menu = bar.add(new JMenu("Analysis"));
		addItem(menu, "Statistics of Selected Files", () -> {
			StatSummaryTableModel stats = manager.getStatsModel(dashboard.makeFileList());
			// A null from getStatsModel means there is nothing to show, so a message replaces the
			// statistics window.
			if (stats == null) {
				JOptionPane.showMessageDialog(frame, "No statistics for the selected files");
				return;
			}
			JFrame window = new JFrame("Statistics");
			window.add(new JScrollPane(new JTable(stats)));
			window.pack();
			window.setVisible(true);
		});
		addItem(menu, "Recreate Reports of Selected Lots", dashboard::recreateReports);
		JCheckBoxMenuItem batch = new JCheckBoxMenuItem("Batch Processing", manager.getBatchProcessingEnabled());
		batch.addActionListener(e -> manager.setBatchProcessingEnabled(batch.isSelected()));
		menu.add(batch);
		menu = bar.add(new JMenu("Options"));
		// Check boxes are made only for the options known at this moment; each one writes its own
		// option name when toggled.
		for (String name : options.getOptionNames()) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(name, options.optionIsTrue(name));
			item.addActionListener(e -> options.setOption(name, item.isSelected()));
			menu.add(item);
		}
		addItem(bar.add(new JMenu("Help")), "About", () -> JOptionPane.showMessageDialog(frame, manager.getAboutString()));

		filter.setBorder(BorderFactory.createTitledBorder("Lot filter"));
		frame.setJMenuBar(bar);
		frame.add(filter, BorderLayout.NORTH);
		frame.add(new JScrollPane(table), BorderLayout.CENTER);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(1200, 700);
		frame.setVisible(true);
	}

	private static void addItem(JMenu menu, String name, Runnable action) {
		menu.add(new JMenuItem(name)).addActionListener(e -> action.run());
	}

	public static boolean showLicenseErrorDialog(Function<BigInteger, Boolean> validation) {
		String input = "";
		// The loop starts with an empty string, so the prompt always shows at least once, and it
		// repeats until the trimmed text is all digits: " 12345 " is accepted as 12345, while
		// "12a" asks again.
		while (!input.matches("\\d+")) {
			input = JOptionPane.showInputDialog(null, "Please enter your serial number:", StdfFileManager.app,
					JOptionPane.WARNING_MESSAGE);
			// Cancel returns false at once, without the refusal message.
			if (input == null)
				return false;
			input = input.trim();
		}
		BigInteger serial = new BigInteger(input);
		// A refused serial is not asked for again; the caller gets false after the error message.
		if (validation.apply(serial)) {
			LicenseChecker.saveSerialNumber(StdfFileManager.appNameForLicense, serial);
			return true;
		}
		JOptionPane.showMessageDialog(null, "Serial number refused.", StdfFileManager.app, JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
