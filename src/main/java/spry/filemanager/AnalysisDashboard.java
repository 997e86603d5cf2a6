package spry.filemanager;

import com.google.common.collect.ImmutableList;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import spry.input.DataFile;
import spry.model.LotInsertion;
import spry.output.FileExportManager;
import spry.output.TableDataStreamer;
import spry.ui.QuickEditApp;
import spry.ui.QuickEditExceptionHandler;
import spry.ui.util.ColumnResizer;
import spry.ui.util.FileTableCellRenderer;
import spry.ui.util.FilteredTableModel;
import spry.ui.util.LotTableFilter;
import spry.ui.util.MultiLineTableCellRenderer;
import spry.ui.util.NumberRenderer;
import spry.util.NewOptionsManager;

/** Contains objects that relate to the display of analysis on the dashboard (i.e. summary files view) in QL Central.
 */
public class AnalysisDashboard {
	
	public static final String USE_FILE_DASHBOARD="Use File-based Dashboard";
	private static final boolean SHOW_LOT_DETAILS_DASHBOARD=false;
	
	/**
	 * Date cells are shown as "dd-MMM-yy HH:mm", for example 14:30 on 5 March 2024 gives
	 * "05-Mar-24 14:30". Non-Date values go unchanged to the default renderer.
	 */
	private TableCellRenderer dateRenderer=new DefaultTableCellRenderer() {
		DateFormat f=new SimpleDateFormat("dd-MMM-yy HH:mm");
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (value instanceof Date) {
				value=f.format(value);
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	};
	
	//Internal structures--need to be kept in sync
	private DataStoreList storeList;
	
	// Data & GUI components
	private JTable fileTable;
	private JTable detailsTable;
	
	/**
	 * Maps a column index to its maximum preferred width, and redrawFileTable applies it again
	 * after each refilter. The indexes differ between the file and lot dashboards, so each enable
	 * method replaces the map.
	 */
	private Map<Integer, Integer> ftMaxWidths=new HashMap<Integer, Integer>();
	private Map<Integer, Integer> dtMaxWidths=new HashMap<Integer, Integer>();

	public AnalysisDashboard(DataStoreList storeList, JTable fileTable, JTable detailsTable) {
		this.storeList=storeList;
		this.fileTable=fileTable;
		this.detailsTable=detailsTable;
		
		// The option is registered with a default of false before it is read, so optionIsTrue has
		// a value on the first run.
		NewOptionsManager.getInstance().createOption(USE_FILE_DASHBOARD, Boolean.FALSE, null);
		if (NewOptionsManager.getInstance().optionIsTrue(USE_FILE_DASHBOARD)) {
			enableFileDashboard();
		} else {
			enableLotDashboard();
		}
		
		// Each change to the option rebuilds the table's model and renderers. Changes to any other
		// option are ignored here.
		NewOptionsManager.getInstance()
				.addListener(
						(String optionName, Object newValue)->{
							if (optionName.equals(USE_FILE_DASHBOARD)) {
								// Only Boolean.TRUE selects the file dashboard, so any other value
								// switches to the lot dashboard.
								if (newValue.equals(Boolean.TRUE)) {
									enableFileDashboard();
								} else {
									enableLotDashboard();
								}
							}
						});
		
	}
	
	
	private void enableFileDashboard() {
		// The column indexes used later in this method (the renderers and setWidths) refer to
		// columns of filteredModel, not of the underlying file table model.
		FilteredTableModel filteredModel=new FilteredTableModel(storeList.getFileTableModel());
		filteredModel.clearColumns();
		filteredModel.showColumn(0);
		filteredModel.showColumn(1);
		filteredModel.showColumn(2);
		filteredModel.showColumn(3);
		filteredModel.showColumn(6);
		filteredModel.showColumn(33);
		filteredModel.showColumn(9);
		filteredModel.showColumn(7);
		filteredModel.showColumn(8);
		filteredModel.showColumn(11);
		filteredModel.showColumn(12);
		filteredModel.showColumn(13);
		filteredModel.showColumn(10);
		filteredModel.showColumn(16);
		filteredModel.showColumn(15);
		filteredModel.showColumn(34);
		filteredModel.showColumn(14);
		fileTable.setModel(filteredModel);
		// Resizing is off, so the preferred widths from setWidths are kept instead of being
		// stretched to fill the table.
		fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fileTable.getColumnModel().getColumn(13).setCellRenderer(NumberRenderer.getMetricUnitRenderer());
		fileTable.getColumnModel().getColumn(12).setCellRenderer(getYieldRenderer());
		FileTableCellRenderer ftcr=new FileTableCellRenderer();
		ftcr.setShowPath(false);
		fileTable.setDefaultRenderer(File.class, ftcr);
		fileTable.setDefaultRenderer(Date.class, dateRenderer);
		storeList.getFileTableModel().removeTableModelListener(fileTable);
		storeList.getFileTableModel().addTableModelListener(fileTable);
		
		// Sub-lot is 2, lot 1, file 4, program 7, program revision 8 and product 6. There is no
		// test step column.
		ftMaxWidths=setWidths(fileTable, 2, 1,
				4,
				7,
				8,
				6,
				null);
	}
	
	private void enableLotDashboard() {
		// getLotDashboardTable always returns fileTable, so the widths below always go to
		// ftMaxWidths.
		JTable table=getLotDashboardTable();
		
		//Should probably refresh the model completely at this point...
		LotDashboardTableModel model=new LotDashboardTableModel(storeList.getFileTableModel());
		table.setModel(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getColumnModel().getColumn(12).setCellRenderer(getYieldRenderer());
		table.getColumnModel().getColumn(2).setCellRenderer(getMultiLineRenderer());
		table.getColumnModel().getColumn(9).setCellRenderer(getMultiLineRenderer());
		table.getColumnModel().getColumn(7).setCellRenderer(getMultiLineRenderer());
		table.getColumnModel().getColumn(5).setCellRenderer(getMultiLineRenderer());
		table.getColumnModel().getColumn(8).setCellRenderer(getMultiLineRenderer());
		table.setDefaultRenderer(Date.class, dateRenderer);
		storeList.getFileTableModel().removeTableModelListener(table);
		storeList.getFileTableModel().addTableModelListener(table);
		
		Map<Integer, Integer> widths=setLotDashboardWidths(table);
		
		if (table==fileTable) {
			ftMaxWidths=widths;
		} else {
			dtMaxWidths=widths;
		}
		
		//Set up sorting
		TableRowSorter sorter=new TableRowSorter();
		sorter.setModel(model);
		for (int i=0; i<model.getColumnCount(); i++) {
			// Without this comparator, TableRowSorter would compare String[] cells through
			// toString, which gives an array identity rather than its contents.
			if (model.getColumnClass(i)==String[].class) {
				sorter.setComparator(i, (left, right)->
					compareStringArrays((String[])left, (String[])right));
			}
		}
		List<SortKey> sortKeyList=new ArrayList<SortKey>();
		// The initial sort is on columns 1, then 2, then 3, all ascending.
		ImmutableList<Integer> sortKeys=ImmutableList.of(1, 2, 3);
		for (Integer key : sortKeys) {
			sortKeyList.add(new SortKey(key, SortOrder.ASCENDING));
			// Only String columns among the sort keys get this case-insensitive comparator with
			// nulls last. Other String columns keep the default comparator.
			if (model.getColumnClass(key)==String.class) {
				sorter.setComparator(key, (left, right)->{
					if (left==null) {
						if (right==null) {
							return 0;
						}
						return 1;
					}
					if (right==null) {
						return -1;
					}
					return left.toString().compareToIgnoreCase(right.toString());
				});
			}
		}
		sorter.setSortKeys(sortKeyList);
		table.setRowSorter(sorter);
	}
	
	/**
	 * Compares element by element and treats a missing element as null, which sorts last. So {"a"}
	 * sorts after {"a","b"}, and a null array sorts after any non-null array.
	 */
	private int compareStringArrays(String[] a, String[] b) {
		if (a==b) {
			return 0;
		}
		if (a==null) {
			return 1;
		}
		if (b==null) {
			return -1;
		}
		int length=Math.max(a.length, b.length);
		for (int i=0; i<length; i++) {
			String av=i<a.length ? a[i] : null;
			String bv=i<b.length ? b[i] : null;
			int cmp=compareNullableStrings(av, bv);
			if (cmp!=0) {
				return cmp;
			}
		}
		
		//No differences found, return 0
		return 0;
	}
	
	/**
	 * Nulls sort after any string, and case is ignored, so "abc" and "ABC" compare equal.
	 */
	private int compareNullableStrings(String a, String b) {
		if (a==b) {
			return 0;
		}
		if (a==null) {
			return 1;
		}
		if (b==null) {
			return -1;
		}
		return a.compareToIgnoreCase(b);
	}
	
	private JTable getLotDashboardTable() {
		return fileTable;
	}
	
	
	
	/**
	 * A null optional column gets no cap. If two arguments share an index, the later put wins.
	 */
	private Map<Integer, Integer> setWidths(JTable table, Integer subLotCol, Integer lotCol, Integer fileCol, Integer programCol, 
			Integer progRevCol, Integer productCol, Integer testStepCol) {
		Map<Integer, Integer> maxWidths=new HashMap<Integer, Integer>();
		maxWidths.put(subLotCol, 50);
		if (testStepCol!=null) {
			maxWidths.put(testStepCol, 50);
		}
		maxWidths.put(lotCol, 90);
		if (fileCol!=null) {
			maxWidths.put(fileCol, 120);
		}
		maxWidths.put(programCol, 90);
		if (progRevCol!=null) {
			maxWidths.put(progRevCol, 50);
		}
		maxWidths.put(productCol, 80);
		ColumnResizer.adjustColumnPreferredWidths(table, maxWidths);
		return maxWidths;
	}

	/**
	 * The indexes are columns of LotDashboardTableModel. Column 0 and any column above 9 get no
	 * cap.
	 */
	private Map<Integer, Integer> setLotDashboardWidths(JTable table) {
		Map<Integer, Integer> maxWidths=new HashMap<Integer, Integer>();
		//Column index -> maximum preferred width
		maxWidths.put(1, 80);
		maxWidths.put(2, 200);
		maxWidths.put(3, 90);
		maxWidths.put(4, 50);
		maxWidths.put(5, 90);
		maxWidths.put(6, 50);
		maxWidths.put(7, 105);
		maxWidths.put(8, 115);
		maxWidths.put(9, 160);
		ColumnResizer.adjustColumnPreferredWidths(table, maxWidths);
		return maxWidths;
	}
	
	private NumberRenderer getYieldRenderer() {
		return NumberRenderer.getYieldRenderer();
	}
	
	//Renders multiple values on different lines in a cell
	private MultiLineTableCellRenderer getMultiLineRenderer() {
		return new MultiLineTableCellRenderer();
	}
	
	//Should probably pass up an action or something, rather than allow the user to do whatever they want with this table
	public void exportDashboard() {
		Preferences prefs=Preferences.userNodeForPackage(QuickEditApp.class);
		JFileChooser chooser=new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
	    chooser.setDialogTitle("Export Dashboard");
	    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	    chooser.setFileFilter(FileExportManager.getInstance().getFormat("CSV"));
		String dirName=prefs.get("SaveDirectory", "");
		if (dirName!=null) {
			chooser.setCurrentDirectory(new File(dirName));
		}
		
		//Show save dialog
		int i=chooser.showSaveDialog(null);
		// On cancel or error, the method returns before anything is written or the directory is
		// remembered.
		if(i!=JFileChooser.APPROVE_OPTION) {
		    return;
		}
		
		//OK chosen
		try (BufferedOutputStream output=new BufferedOutputStream(new FileOutputStream(chooser.getSelectedFile()))) {
			//Save file
			TableDataStreamer streamer=FileExportManager.getInstance().getOutputFormatter("CSV");
			// The streamer needs its output stream before start(). It writes fileTable.getModel(),
			// which holds every model row, not only the rows the sorter currently shows.
			streamer.setOutputStream(output);
			streamer.start();
			streamer.outputTabularData(fileTable.getModel());
			streamer.finish(chooser.getSelectedFile());
			//Tell the user we did so
			JOptionPane.showMessageDialog(null, "Exported dashboard to "+chooser.getSelectedFile().getAbsolutePath(), "Export Complete", JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException ioe) {
			StringBuffer message=new StringBuffer("Error saving file: ");
			message.append(ioe.getMessage());
			JOptionPane.showMessageDialog(null, message.toString());
			System.out.println(message.toString());
		} catch (Exception e) {
			QuickEditExceptionHandler.getInstance().handleException(e);
		}
		//store directory name for use next time
		prefs.put("SaveDirectory", chooser.getSelectedFile().getParentFile().getAbsolutePath());
	}
	
	/**
	 * Rows are visited from the bottom up, so the list is in reverse view order. Rows with no
	 * insertion are skipped.
	 */
	public List<DataFile> makeFileList() {
		List<DataFile> fileList=new LinkedList<DataFile>();
		changeSelectedFiles(row->{
			LotInsertion insertion=storeList.getFileTableModel().getRowUnit(row);
			if (insertion!=null) {
				fileList.add(insertion.getSourceFile());
			}
		}, false);
		return fileList;
	}
	
	/** Invokes the change action on every row of the table that is checked or selected, from the bottom up.
	 * 
	 * @param  change  Action to perform with the model index of each selected row
	 * @param redrawAfterwards whether to redraw the file table after all changes are done
	 */
	public void changeSelectedFiles(Consumer<Integer> change, boolean redrawAfterwards) {
		// This is the view row count after filtering. An empty table gives -1, and the loop is
		// skipped.
		int rowCount=fileTable.getRowCount();
		rowCount--;//switch to max index
		if (rowCount>=0) {
			//Iterate backwards so we remove from the bottom up
			for (int i=rowCount; i>=0; i--) {
				//We have a sorted table, so the rows that we see are the view indexes
				//We will retrieve data from the model which has a different mapping
				int modelRow=fileTable.convertRowIndexToModel(i);
				//Get the value of the check box column
				Object o=fileTable.getModel().getValueAt(modelRow, 0);
				//If box is checked or row is selected, do thing
				if (o.equals(Boolean.TRUE) || fileTable.isRowSelected(i)) {
					change.accept(modelRow);
				}
			}
		}
		if (redrawAfterwards) {
			redrawFileTable(null);
		}
	}
	
	/**
	 * Sets the new filters on the table's sorter and keeps the previous sort keys. A table without
	 * a row sorter is left untouched.
	 */
	public void redrawFileTable(Map<Integer, Object> filters) {
		Consumer<JTable> filterChange=(table)->{
			List<? extends SortKey> keys=table.getRowSorter().getSortKeys();
			@SuppressWarnings("rawtypes")
			RowFilter<TableModel, Integer> rowFilter=new LotTableFilter(filters, storeList.getFileTableModel());
			TableRowSorter<?> sorter=(TableRowSorter<?>)table.getRowSorter();
			if (sorter.getModel()!=table.getModel()) {
				sorter=new TableRowSorter<TableModel>(table.getModel());
			}
			sorter.setSortKeys(keys);
			sorter.setRowFilter(rowFilter);
			table.setRowSorter(sorter);
		};
		if (fileTable!=null && fileTable.getRowSorter()!=null) {
			filterChange.accept(fileTable);
			ColumnResizer.adjustColumnPreferredWidths(fileTable, ftMaxWidths);
		}
		if (detailsTable!=null && detailsTable.getRowSorter()!=null) {
			filterChange.accept(detailsTable);
			ColumnResizer.adjustColumnPreferredWidths(detailsTable, dtMaxWidths);
		}
	}

	/** Deletes all reports for the lots of the selected rows, then redraws the table
	 */
	public void recreateReports() {
		changeSelectedFiles((row)->{
			// Column 1 must hold a String, or the cast throws.
			ReportRunner.getReportRunner().deleteLotReports((String)storeList.getFileTableModel().getValueAt(row, 1));
		}, true);
	}
	
	public DataStoreList getStoreList() {
		return storeList;
	}

}
