/*
 * While enabled, a daemon thread polls the data-store folders every two seconds. Each pass finds
 * .std and .stdf files not yet in the table model, passes them to StdfScanClient, reloads the
 * model and then has ReportRunner generate reports. init must be called with the store list before
 * runInBackground, since runPass reads it. The tried set remembers files already sent, so a file
 * that does not load is not sent again.
 */
package spry.filemanager;

import java.io.File;
import java.util.*;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import spry.model.tables.LotInsertionTableModel;
import spry.util.NewOptionsManager;

public class StdfBackgroundProcessor {
	private static final StdfBackgroundProcessor instance = new StdfBackgroundProcessor();
	private final Set<File> tried = new HashSet<>();
	private DataStoreList storeList;
	/**
	 * Starts from the saved user preference, defaulting to on; volatile so that start and stop
	 * take effect on the polling thread.
	 */
	private volatile boolean enabled = Preferences.userNodeForPackage(StdfFileManager.class).getBoolean("BatchProcessingEnabled", true);

	public static StdfBackgroundProcessor getInstance() {
		return instance;
	}

	public void init(DataStoreList storeList) {
		this.storeList = storeList;
	}

	public void runInBackground() {
		Thread thread = new Thread(() -> {
			while (true) {
				try {
					if (enabled)
						runPass();
					Thread.sleep(2000);
				} catch (InterruptedException ie) {
					return;
				} catch (RuntimeException e) {
					Logger.getLogger("spry.filemanager").warning(e.toString());
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public void start() {
		enabled = true;
	}

	public void stop() {
		enabled = false;
	}

	void runPass() {
		LotInsertionTableModel model = storeList.getFileTableModel();
		Set<File> known = new HashSet<>();
		for (int row = 0; row < model.getRowCount(); row++)
			known.add(model.getRowUnit(row).getSourceFile().getSourceFile());
		List<File> files = new ArrayList<>();
		for (File store : storeList.getStores()) {
			// Matches names ending in .std or .stdf in any case. listFiles returns null for a
			// folder that cannot be listed, and that is treated as empty.
			File[] contents = store.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.stdf?"));
			for (File file : contents == null ? new File[0] : contents)
				if (!known.contains(file) && tried.add(file))
					files.add(file);
		}
		if (!files.isEmpty()) {
			StdfScanClient.readInSubProcess(files);
			model.reload();
			// A file that now appears in the model leaves tried, and its lot's report is deleted
			// so generateReports writes it fresh.
			for (int row = 0; row < model.getRowCount(); row++)
				if (tried.remove(model.getRowUnit(row).getSourceFile().getSourceFile()))
					ReportRunner.getReportRunner().deleteLotReports(model.getRowUnit(row).getLot().getLotid());
		}
		if (NewOptionsManager.getInstance().optionIsTrue("Remove Deleted Files From Dashboard"))
			model.removeMissingFiles();
		ReportRunner.getReportRunner().generateReports(model);
	}
}
