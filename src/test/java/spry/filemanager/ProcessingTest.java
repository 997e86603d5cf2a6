/*
 * Integration tests of background processing against a PostgreSQL database on localhost. They
 * cover store watching, batch control, cleanup of deleted files, report regeneration, receiving
 * files over the network, the about text, options and part-result saving. Many steps happen on
 * other threads, so tests poll with waitFor, or sleep a fixed time to show that something did not
 * happen.
 */
package spry.filemanager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import spry.util.*;

class ProcessingTest {
	static {
		// Set in a static block so it is in place before any field touches the database; it
		// applies only when no "location" preference is stored.
		System.setProperty("qc.database", "jdbc:postgresql://localhost/qc?user=qc&password=qc");
	}

	StdfFileManager manager = StdfFileManager.getInstance();
	NewOptionsManager options = NewOptionsManager.getInstance();
	File report = new File(FileUtils.getAppDir(), "reports/LOT2.csv");

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 40 times at 500 ms, about 20 seconds, then asserts once more.
		for (int i = 0; i < 40 && !condition.getAsBoolean(); i++)
			Thread.sleep(500);
		assertTrue(condition.getAsBoolean());
	}

	static boolean saved(File file) {
		return ImportAndDashboardTest.count("lot_insertion", file) == 1;
	}

	/**
	 * The resource is chosen by the first four characters of the name, so "lot2b.stdf" copies
	 * lot2.stdf; each test uses its own name in its own temporary directory.
	 */
	File addStore(File dir, String name) throws IOException {
		manager.storeList.addStores(List.of(dir));
		Files.copy(new File("src/test/resources/" + name.substring(0, 4) + ".stdf").toPath(), new File(dir, name).toPath());
		return new File(dir, name);
	}

	@Test
	void licenceIsRefusedWithoutTheServer() {
		// Without a reachable license server, both the stored license and the serial 1 are
		// refused.
		assertFalse(StdfFileManager.verifyLicense() || StdfFileManager.getValidation().apply(BigInteger.ONE));
	}

	@Test
	void batchProcessingCanBeStopped(@TempDir File dir) throws Exception {
		manager.setBatchProcessingEnabled(false);
		File file = addStore(dir, "lot2b.stdf");
		// Five seconds with processing off must leave the file unsaved.
		Thread.sleep(5000);
		assertFalse(saved(file) || manager.getBatchProcessingEnabled());
		manager.setBatchProcessingEnabled(true);
		waitFor(() -> saved(file));
	}

	@Test
	void storesAreSavedAndDeletedFilesLeaveOnlyWithTheOption(@TempDir File dir) throws Exception {
		File file = addStore(dir, "lot1c.stdf");
		assertTrue(new DataStoreList(manager.getDaoManager()).getStores().contains(dir));
		waitFor(() -> saved(file));
		options.setOption("Remove Deleted Files From Dashboard", false);
		file.delete();
		Thread.sleep(5000);
		assertTrue(saved(file));
		options.setOption("Remove Deleted Files From Dashboard", true);
		// With the option on, deleting the file removes its insertion row.
		waitFor(() -> !saved(file));
	}

	@Test
	void reportsAreWrittenAgainWhenForgotten(@TempDir File dir) throws Exception {
		options.setOption(StdfFileManager.REMEMBER_GENERATED, true);
		File file = addStore(dir, "lot2d.stdf");
		waitFor(() -> saved(file));
		// Forgetting LOT2's reports lets them be written again.
		ReportRunner.getReportRunner().deleteLotReports("LOT2");
		waitFor(report::exists);
		report.delete();
		// With REMEMBER_GENERATED on, a deleted report is not regenerated.
		Thread.sleep(5000);
		assertFalse(report.exists());
		options.setOption(StdfFileManager.REMEMBER_GENERATED, false);
		waitFor(report::exists);
		options.setOption(StdfFileManager.REMEMBER_GENERATED, true);
		assertTrue(Files.readString(report.toPath()).contains("\n100,vdd,V,1.0,2.0,2,0,1.5,1.75,1.625,"));
	}

	@Test
	void filesAreReceivedWithTheOption() throws Exception {
		options.setOption(StdfFileManager.RECEIVE_FILES, true);
		// The nanoTime name is unique per run, and the server strips the "folder/" prefix, so the
		// file lands directly in server_incoming.
		File received = new File(FileUtils.getAppDir(), "server_incoming/" + System.nanoTime() + ".stdf");
		try (DataOutputStream out = new DataOutputStream(new Socket("localhost", 26094).getOutputStream())) {
			out.writeUTF("folder/" + received.getName());
			out.write(Files.readAllBytes(ImportAndDashboardTest.LOT1.toPath()));
		}
		waitFor(() -> saved(received));
		options.setOption(StdfFileManager.RECEIVE_FILES, false);
		received.delete();
		Thread.sleep(500);
		// Turning the option off closes the listener, so connections are refused.
		assertThrows(IOException.class, () -> new Socket("localhost", 26094));
	}

	@Test
	void aboutNamesVersionDatabaseAndLicence() {
		String about = manager.getAboutString();
		// The about text names the version, the database URL from the static block and an unknown
		// license.
		assertTrue(about.contains("version 1.4.101") && about.contains("jdbc:postgresql:") && about.contains("License Unknown"));
	}

	@Test
	void createOptionKeepsTheValueSetBefore() {
		options.setOption("Test Option", true);
		options.createOption("Test Option", Boolean.FALSE, null);
		assertTrue(options.optionIsTrue("Test Option"));
	}

	@Test
	void partResultsAreSavedOnPostgresWithTheOption() {
		options.setOption(StdfFileManager.YIELD_TOOL_MODE, true);
		assertTrue(StdfScanClient.readInSubProcess(List.of(ImportAndDashboardTest.LOT1)));
		options.setOption(StdfFileManager.YIELD_TOOL_MODE, false);
		// With yield tool mode on, this database stores part results: 18 rows for LOT1.
		assertEquals(18, ImportAndDashboardTest.count("part_result", ImportAndDashboardTest.LOT1));
	}
}
