package spry.filemanager;

import java.io.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import spry.input.DataFile;
import spry.model.tables.*;
import spry.output.*;
import spry.util.*;

/**
 * Writes a statistics report per lot, remembering the lots written.
 */
public class ReportRunner {
	private static final ReportRunner instance = new ReportRunner();
	private final Logger log = Logger.getLogger("spry.filemanager");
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
		for (int row = 0; row < model.getRowCount(); row++) {
			String lot = model.getRowUnit(row).getLot().getLotid();
			if (generated.contains(lot))
				continue;
			List<DataFile> files = new ArrayList<>();
			for (int i = 0; i < model.getRowCount(); i++)
				if (lot.equals(model.getRowUnit(i).getLot().getLotid()))
					files.add(model.getRowUnit(i).getSourceFile());
			StatSummaryTableModel stats = StdfFileManager.getInstance().getStatsModel(files);
			if (stats == null)
				continue;
			File report = getReportFile(lot);
			report.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(report)) {
				TableDataStreamer streamer = FileExportManager.getInstance().getOutputFormatter("CSV");
				streamer.setOutputStream(out);
				streamer.start();
				streamer.outputTabularData(stats);
				streamer.finish(report);
				if (NewOptionsManager.getInstance().optionIsTrue(StdfFileManager.REMEMBER_GENERATED))
					generated.add(lot);
				if (NewOptionsManager.getInstance().optionIsTrue(StdfFileManager.REPORT_LOGGING))
					log.info("Wrote report " + report);
			} catch (IOException ioe) {
				log.warning("Could not write " + report + ": " + ioe);
			}
		}
	}
}
