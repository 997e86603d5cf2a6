/*
 * Scans data files in a separate process and loads the JSON that process writes into the database.
 * readInSubProcess passes each file's absolute path as an argument, then uses makeOutputFile to
 * find each file's JSON under jsonDir. It hands each JSON file that exists to readJsonFile.
 * readJsonFile parses with the Gson from createGson. For each insertion it saves the lot
 * insertion, its program, the combined statistics summaries and, for STDF insertions, the MIR
 * record.
 */
package spry.filemanager;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import spry.input.DataFile;
import spry.model.ActualLotInsertion;
import spry.model.BasicSummary;
import spry.model.Lot;
import spry.model.LotInsertion;
import spry.model.bin.BinSummaryList;
import spry.model.equipment.TesterHeadSite;
import spry.model.part.DefaultPartResultHolder;
import spry.model.part.PartInsertion;
import spry.model.tables.LotInsertionTableModel;
import spry.model.tables.RecordTypeTableModel;
import spry.model.tables.StatSummaryTableModel;
import spry.model.util.BinSummaryListGsonAdapter;
import spry.model.util.DataFileTypeAdapter;
import spry.model.util.DefaultPartResultHolderTypeAdapter;
import spry.model.util.PartInsertionTypeAdapter;
import spry.output.DatabaseConnectionManager;
import spry.reader.stdf.MIR;
import spry.reader.stdf.StdfLotInsertion;
import spry.util.RemoteProcessRunner;

public class StdfScanClient {
	private static Logger log = Logger.getLogger("spry.filemanager");
	/**
	 * The per-user preferences node of ReportRunner's package, where the jsonDir key is looked up.
	 */
	static Preferences prefs = Preferences.userNodeForPackage(ReportRunner.class);
	/**
	 * Resolved once when the class loads, so a later change to the preference doesn't move the
	 * directory in this run.
	 */
	static File jsonDir = new File(prefs.get("jsonDir", System.getProperty("user.home") + File.separator + "qc" + File.separator + "json"));

	/**
	 * Each call builds a new Gson with the custom adapters. serializeSpecialFloatingPointValues
	 * stops Gson throwing on NaN and infinite doubles when writing.
	 */
	static Gson createGson() {
		return new GsonBuilder().registerTypeAdapter(BinSummaryList.class, new BinSummaryListGsonAdapter())
				.registerTypeAdapter(DefaultPartResultHolder.class, new DefaultPartResultHolderTypeAdapter())
				.registerTypeAdapter(PartInsertion.class, new PartInsertionTypeAdapter())
				.registerTypeAdapter(DataFile.class, new DataFileTypeAdapter()).serializeSpecialFloatingPointValues()
				.create();
	}

	/**
	 * Imports one JSON file of lot insertions into the database; returns quietly if the file is
	 * missing. I/O errors are rethrown unchecked, and JSON syntax or state errors are logged and
	 * rethrown.
	 */
	public static void readJsonFile(File jsonFile, File sourceFile) {
		try {
			if (!jsonFile.exists())
				return;
			Gson gson = createGson();
			BufferedReader br = new BufferedReader(new FileReader(jsonFile));
			try {
				// Parsing targets StdfLotInsertion so Gson has a concrete class to build. The
				// reader is closed and nulled straight away so finally doesn't close it a second
				// time.
				ActualLotInsertion[] insertions = gson.fromJson(br, StdfLotInsertion[].class);
				br.close();
				br = null;
				String lotId = null;
				for (LotInsertion li : insertions) {
					// An insertion with no source file, or whose source file holds no file, is
					// skipped with a warning that names the sourceFile argument, not the JSON
					// file.
					if (li.getSourceFile() != null && li.getSourceFile().getSourceFile() != null) {
						// placeholder lot id so the insertion can still be saved
						if (li.getLot() == null)
							li.setLot(new Lot("null"));
						else if (li.getLot().getLotid() == null)
							li.getLot().setLotid("null");
						// The lot insertion is saved only after the placeholder fix-up above, so
						// its lot and lot id are never null here.
						LotInsertionTableModel.saveLotInsertion(li);
						if (li.getProgram().getId() != null) {
							log.info("Already know about program ");
						}
						// The program is saved whether or not it already has an id; the log line
						// above only notes the case where it does.
						StdfFileManager.getInstance().getDaoManager().getProgramDao().save(li.getProgram());

						StatSummaryTableModel stm = new StatSummaryTableModel(true);

						@SuppressWarnings("unchecked")
						Collection<BasicSummary<TesterHeadSite>> summaries = li.getPartResultHolder().getBasicSummaryList().getCombinedSummaries()
								.values();
						// Summaries are tied to the absolute path of the original data file, not
						// of the JSON file.
						stm.setSummaries(summaries, sourceFile.getAbsolutePath());
						stm.saveToDb();

						if (li.getLot() == null)
							log.warning("Lotid is null for " + sourceFile.getName());
						else
							lotId = li.getLot().getLotid();

						// Only STDF insertions carry a MIR, saved through a table model given a
						// one-element list.
						if (li instanceof StdfLotInsertion) {
							StdfLotInsertion sli = (StdfLotInsertion) li;
							RecordTypeTableModel<MIR> mirModel = new RecordTypeTableModel<>();
							mirModel.setExplicitRecords(ImmutableList.of(sli.getMir()));
							mirModel.saveToDb();

						}
					} else
						log.warning("File " + sourceFile.getAbsolutePath() + " did not read as a valid file, ignorning");
				}

				log.info("Json file is " + jsonFile.getAbsolutePath());
			} catch (StackOverflowError soe) {
				soe.printStackTrace();
				// Rethrown; readInSubProcess catches it as a Throwable and returns false.
				throw soe;
			} catch (JsonSyntaxException jse) {
				log.warning("Json exception reading " + jsonFile.getAbsolutePath());
				log.warning(jse.toString());
				throw jse;
			} catch (IllegalStateException ise) {
				log.warning("IllegalStateException exception reading " + jsonFile.getAbsolutePath());
				throw ise;
			} finally {
				// br is still non-null here only if something threw before the early close.
				if (br != null)
					br.close();
			}
		} catch (IOException ioe) {
			// Covers failures opening or closing the reader, for example if the file goes away
			// after the exists check.
			throw new UncheckedIOException(ioe);
		}

	}

	/**
	 * Runs StdfScan in a separate process, then imports each file's JSON output. Returns false for
	 * a null list, a failed run or a failed import. The connection lock is held throughout, so other
	 * users of that connection wait.
	 */
	public static boolean readInSubProcess(List<File> files) {
		if (files == null)
			return false;

		// One argument per input file, in list order.
		List<String> args = Lists.newArrayList();
		List<DataFile> dataFiles = new ArrayList<DataFile>();
		for (File file : files) {
			args.add(file.getAbsolutePath());
			dataFiles.add(new DataFile(file));
		}

		boolean remoteSuccess = false;
		synchronized (DatabaseConnectionManager.getInstance().getCurrentConnection()) {
			try {
				// If this is false, no JSON is read and the method returns false.
				remoteSuccess = RemoteProcessRunner.runRemoteProcess("spry.filemanager.StdfScan", args, log);
				if (remoteSuccess) {
					for (DataFile df : dataFiles) {
						if (df == null) {
							log.info("Null DataFile in StdfScanClient");
							continue;
						}
						// For example, a source file lot1.stdf maps to jsonDir/lot1.stdf.<hash of its path>.json.
						File jsonFile = makeOutputFile(df);
						// A missing output is only reported on stderr and leaves the result true.
						// Only an error thrown by readJsonFile turns it false, through the
						// Throwable handler.
						if (jsonFile.exists()) {
							readJsonFile(jsonFile, df.getSourceFile());
						} else {
							System.err.format("Expected file %s does not exist\n", jsonFile.getAbsolutePath());
						}

					}
				}
			} catch (InterruptedException ie) {
				// Restores the interrupt flag. The interrupt comes from runRemoteProcess before
				// remoteSuccess is set, so the method returns false.
				Thread.currentThread().interrupt();
			} catch (Throwable t) {
				t.printStackTrace();
				remoteSuccess = false;
			}
		}
		return remoteSuccess;
	}

	static File makeOutputFile(DataFile f) {
		if (!jsonDir.exists())
			jsonDir.mkdir();
		// The path hash keeps same-named files from different directories apart. It can be
		// negative, as in lot1.stdf.-52731.json.
		return new File(jsonDir, f.getSourceFile().getName() + "." + f.getSourceFile().getAbsolutePath().hashCode() + ".json");
	}

	/**
	 * Excludes no class and no field, so Gson treats every field as if no strategy were set.
	 */
	private static class LoggingStrategy implements ExclusionStrategy {
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}

		public boolean shouldSkipField(FieldAttributes f) {
			return false;
		}

	}

}
