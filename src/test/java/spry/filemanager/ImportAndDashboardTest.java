/*
 * Integration tests that import two STDF files once through a subprocess, then check reading, DAO
 * storage, the dashboard table, filtering, CSV export and merged statistics. Tests share the
 * StdfFileManager, option and table-model singletons and the database, so each test that changes
 * an option sets it back before ending. LOT1 and LOT2 share the file name lot1.stdf and differ
 * only by directory, so rows are told apart by full source path.
 */
package spry.filemanager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import javax.swing.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import spry.input.DataFile;
import spry.model.*;
import spry.model.tables.*;
import spry.output.*;
import spry.qlc.dao.MirDao;
import spry.reader.stdf.*;
import spry.util.NewOptionsManager;

class ImportAndDashboardTest {
	static final File LOT1 = new File("src/test/resources/lot1.stdf").getAbsoluteFile();
	static final File LOT2 = new File("src/test/resources/lot2/lot1.stdf").getAbsoluteFile();
	static StdfFileManager manager = StdfFileManager.getInstance();
	static NewOptionsManager options = NewOptionsManager.getInstance();
	static LotInsertionTableModel model = manager.storeList.getFileTableModel();
	MirDao mirDao = manager.getDaoManager().getMirDao();
	JTable table = new JTable();
	AnalysisDashboard dashboard = new AnalysisDashboard(manager.storeList, table, null);

	/**
	 * Counts the rows of a table whose source_path equals the file's path; the table name is
	 * concatenated, so only fixed names are passed.
	 */
	static int count(String table, File source) {
		return DatabaseConnectionManager.getInstance().query("SELECT * FROM " + table + " WHERE source_path = ?", source.getPath()).size();
	}

	@BeforeAll
	static void readInSubProcessImportsEachFile() {
		// A null file list is reported as failure.
		assertFalse(StdfScanClient.readInSubProcess(null));
		options.setOption(StdfFileManager.YIELD_TOOL_MODE, true);
		assertTrue(StdfScanClient.readInSubProcess(List.of(LOT1, LOT2)));
		options.setOption(StdfFileManager.YIELD_TOOL_MODE, false);
		// One insertion row for LOT1, three test summaries per file, and no part_result rows for
		// LOT1.
		assertEquals(List.of(1, 3, 3, 0), List.of(count("lot_insertion", LOT1), count("stat_summary", LOT1), count("stat_summary", LOT2), count("part_result", LOT1)));
		assertFalse(DatabaseConnectionManager.getInstance().query("SELECT * FROM mir WHERE lot_id = 'LOT2'").isEmpty());
		model.reload();
		options.setOption(AnalysisDashboard.USE_FILE_DASHBOARD, false);
	}

	@Test
	void readJsonFileSavesTheInsertionsWithASourceFile(@TempDir File dir) throws Exception {
		File json = new File(dir, "lot1.json");
		// An empty ActualLotInsertion sits beside a real one, so the MIR count below shows that it
		// adds no MIR.
		Files.writeString(json.toPath(), StdfScanClient.createGson().toJson(new ActualLotInsertion[] { new StdfReader().read(LOT1), new ActualLotInsertion() }));
		int mirs = mirDao.getAll().size();
		StdfScanClient.readJsonFile(new File(dir, "missing.json"), LOT1);
		// A missing JSON file changes nothing.
		assertEquals(mirs, mirDao.getAll().size());
		StdfScanClient.readJsonFile(json, LOT1);
		assertEquals(List.of(1, 3, mirs + 1), List.of(count("lot_insertion", LOT1), count("stat_summary", LOT1), mirDao.getAll().size()));
		assertTrue(manager.getDaoManager().getProgramDao().getAll().stream().anyMatch(p -> p.getName().equals("PROG1")));
	}

	@Test
	void mirDaoSavesGetsAndDeletes() throws Exception {
		MIR mir = new StdfReader().read(LOT2).getMir();
		// Saving the same MIR twice must succeed both times.
		assertTrue(mirDao.save(mir) && mirDao.save(mir));
		assertArrayEquals(mir.getValues(), mirDao.get(mir.getId()).get().getValues());
		mirDao.delete(mir);
		assertFalse(mirDao.get(mir.getId()).isPresent());
	}

	@Test
	void readerTakesByteOrderFailuresBinsAndShortResults() throws Exception {
		StdfLotInsertion little = new StdfReader().read(LOT1);
		StdfLotInsertion big = new StdfReader().read(new File("src/test/resources/lot1_be.stdf"));
		// The same data in little- and big-endian files must give identical parsed results.
		assertEquals(StdfScanClient.createGson().toJson(little.getPartResultHolder()), StdfScanClient.createGson().toJson(big.getPartResultHolder()));
		// 6 parts, 4 good, and hard bins 1, 2 and 3 counted 4, 1 and 1.
		assertEquals(List.of(6, 4, Map.of(1, 4, 2, 1, 3, 1)), List.of(big.getParts(), big.getGood(), big.getBins().getCounts()));
		// Summary values in order: test number, name, units, low and high limit, count, fails,
		// sum, sum of squares, minimum and maximum.
		assertEquals(List.of(100L, "vdd", "V", 1.0, 2.0, 6L, 1L, 9.625, 16.640625, 1.125, 2.5),
				List.of(big.getPartResultHolder().getBasicSummaryList().getCombinedSummaries().get(100L).getValues()));
	}

	int lot1Row() {
		// Column 6 of the model holds the source File.
		for (int row = 0;; row++)
			if (model.getValueAt(row, 6).equals(LOT1))
				return row;
	}

	String shown(int column) {
		int row = table.convertRowIndexToView(lot1Row());
		// Reads the label text that the view actually renders for lot1's row after sorting.
		return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText();
	}

	@Test
	void bothDashboardsShowTheLotsAndSwitch() {
		// Lot dashboard: 13 columns, first sort key on column 1, and a yield of 4 good out of 6
		// parts shown as "66.7%".
		assertEquals(List.of(13, 1, "66.7%"), List.of(table.getColumnCount(), table.getRowSorter().getSortKeys().get(0).getColumn(), shown(12)));
		options.setOption(AnalysisDashboard.USE_FILE_DASHBOARD, true);
		dashboard.redrawFileTable(null);
		// The file dashboard sorts the table's own model directly.
		assertSame(table.getModel(), table.getRowSorter().getModel());
		// Column 4 shows the file name only, and column 13 shows a number under 1000 with no unit
		// prefix.
		assertEquals(List.of(17, "lot1.stdf", "875"), List.of(table.getColumnCount(), shown(4), shown(13)));
		options.setOption(AnalysisDashboard.USE_FILE_DASHBOARD, false);
		// There is no redraw call here, so returning to 13 columns depends on the option listener.
		assertEquals(13, table.getColumnCount());
	}

	@Test
	void filterKeepsMatchingLots() {
		// The column 1 filter "lot2" matches "LOT2" regardless of case.
		dashboard.redrawFileTable(Map.of(1, "lot2"));
		for (int row = 0; row < table.getRowCount(); row++)
			assertEquals("LOT2", model.getValueAt(table.convertRowIndexToModel(row), 1));
		assertTrue(table.getRowCount() > 0);
		dashboard.redrawFileTable(null);
		assertEquals(model.getRowCount(), table.getRowCount());
		options.setOption(StdfFileManager.ONLY_SHOW_FILTERED, true);
		dashboard.redrawFileTable(null);
		options.setOption(StdfFileManager.ONLY_SHOW_FILTERED, false);
		// ONLY_SHOW_FILTERED with no filter hides every row.
		assertEquals(0, table.getRowCount());
	}

	@Test
	void checkedRowsMakeTheFileList() {
		// Column 0 is the check box that selects a lot for the file list; it is cleared again so
		// other tests see no checked rows.
		table.getModel().setValueAt(true, lot1Row(), 0);
		List<DataFile> files = dashboard.makeFileList();
		table.getModel().setValueAt(false, lot1Row(), 0);
		assertEquals(List.of(LOT1), files.stream().map(DataFile::getSourceFile).toList());
	}

	@Test
	void dashboardExportsAsCsv() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TableDataStreamer streamer = FileExportManager.getInstance().getOutputFormatter("CSV");
		streamer.setOutputStream(out);
		streamer.start();
		streamer.outputTabularData(table.getModel());
		streamer.finish(null);
		// One header line plus one line per model row.
		assertEquals(model.getRowCount() + 1, out.toString().split("\n").length);
		// The String[] cell is joined with " / ", and no field here needs quoting.
		assertTrue(out.toString().contains("\nfalse,LOT1,S1 / lot1.stdf,PRODUCT1,25,PROG1 / R1,"));
	}

	@Test
	void statisticsOfFilesAreMergedPerTest() {
		StatSummaryTableModel stats = manager.getStatsModel(List.of(new DataFile(LOT1), new DataFile(LOT2)));
		// Merging both files for test 100 gives 8 results, 1 fail, minimum 1.125 and mean 12.875 /
		// 8 = 1.609375.
		assertEquals(List.of(3, 100L, 8L, 1L, 1.125, 12.875 / 8), List.of(stats.getRowCount(), stats.getValueAt(0, 0), stats.getValueAt(0, 5),
				stats.getValueAt(0, 6), stats.getValueAt(0, 7), stats.getValueAt(0, 9)));
		assertEquals(0.41960, (Double) stats.getValueAt(0, 10), 1e-5);
		// Files with no stored data give no model at all.
		assertNull(manager.getStatsModel(List.of(new DataFile(new File("none.stdf")))));
	}
}
