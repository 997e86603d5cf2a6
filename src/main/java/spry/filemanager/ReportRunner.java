/*
 * Writes one CSV statistics report per lot under the app's "reports" folder. generateReports
 * groups the table model's rows by lot id, asks StdfFileManager for merged statistics of each
 * lot's files and streams them through the CSV formatter. deleteLotReports removes a lot's file
 * and its generated mark, so the next call rewrites it.
 */
package spry.filemanager;

import java.io.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import spry.input.DataFile;
import spry.model.tables.*;
import spry.output.*;
import spry.util.*;

public class ReportRunner {
	private static final ReportRunner instance = new ReportRunner();
	private final Logger log = Logger.getLogger("spry.filemanager");
	/**
	 * Lot ids already written, consulted only while the remember option is on.
	 */
	private final Set<String> generated = ConcurrentHashMap.newKeySet();

	public static ReportRunner getReportRunner() {
		return instance;
	}

	private static File getReportFile(String lot) {
		return new File(new File(FileUtils.getAppDir(), "reports"), lot + ".csv");
	}

	public void deleteLotReports(String lot) {
		getReportFile(lot).delete();
		generated.remove(lot);
	}

	public void generateReports(LotInsertionTableModel model) {
		Map<String, List<DataFile>> lots = new HashMap<>();
		// Groups source files by lot id: rows for lots A, A, B give A with two files and B with
		// one.
		for (int row = 0; row < model.getRowCount(); row++)
			lots.computeIfAbsent(model.getRowUnit(row).getLot().getLotid(), lot -> new ArrayList<>()).add(model.getRowUnit(row).getSourceFile());
		for (String lot : lots.keySet()) {
			// With the option on, add returns false for a lot already written, so that lot is
			// skipped until deleteLotReports clears it.
			if (NewOptionsManager.getInstance().optionIsTrue(StdfFileManager.REMEMBER_GENERATED) && !generated.add(lot))
				continue;
			StatSummaryTableModel stats = StdfFileManager.getInstance().getStatsModel(lots.get(lot));
			if (stats == null)
				continue;
			File report = getReportFile(lot);
			// Creates the reports folder on first use so the FileOutputStream can open.
			report.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(report)) {
				TableDataStreamer streamer = FileExportManager.getInstance().getOutputFormatter("CSV");
				streamer.setOutputStream(out);
				streamer.start();
				streamer.outputTabularData(stats);
				streamer.finish(report);
				if (NewOptionsManager.getInstance().optionIsTrue(StdfFileManager.REPORT_LOGGING))
					log.info("Wrote report " + report);
			} catch (IOException ioe) {
				log.warning("Could not write " + report + ": " + ioe);
			}
		}
	}
}
