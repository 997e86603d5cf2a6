package spry.filemanager;

import java.io.File;
import java.util.*;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import spry.model.tables.LotInsertionTableModel;
import spry.util.NewOptionsManager;

/**
 * Imports the new STDF files of the stores and writes the missing reports, on a daemon thread.
 */
public class StdfBackgroundProcessor {
	private static final StdfBackgroundProcessor instance = new StdfBackgroundProcessor();
	private static final long PASS_INTERVAL = 2000;
	private final Set<File> tried = new HashSet<>();
	private DataStoreList storeList;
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
					Thread.sleep(PASS_INTERVAL);
				} catch (InterruptedException ie) {
					return;
				} catch (RuntimeException e) {
					Logger.getLogger("spry.filemanager").warning("Background processing failed: " + e);
				}
			}
		}, "StdfBackgroundProcessor");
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
		for (int row = 0; row < model.getRowCount(); row++)
			tried.add(model.getRowUnit(row).getSourceFile().getSourceFile().getAbsoluteFile());
		List<File> files = new ArrayList<>();
		for (File store : storeList.getStores()) {
			File[] contents = store.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.stdf?"));
			for (File file : contents == null ? new File[0] : contents)
				if (tried.add(file.getAbsoluteFile()))
					files.add(file);
		}
		if (!files.isEmpty()) {
			StdfScanClient.readInSubProcess(files);
			model.reload();
			for (int row = 0; row < model.getRowCount(); row++)
				if (files.contains(model.getRowUnit(row).getSourceFile().getSourceFile()))
					ReportRunner.getReportRunner().deleteLotReports(model.getRowUnit(row).getLot().getLotid());
		}
		if (NewOptionsManager.getInstance().optionIsTrue("Remove Deleted Files From Dashboard"))
			model.removeMissingFiles();
		ReportRunner.getReportRunner().generateReports(model);
	}
}
