/*
 * Keeps the list of data-store folders in step with the data_store table, and owns the shared file
 * table model that other code reads and reloads. The constructor reads every stored path and then
 * reloads the model. addStores writes each new folder to the table and to the list together.
 */
package spry.filemanager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import spry.model.tables.LotInsertionTableModel;
import spry.output.DatabaseConnectionManager;
import spry.qlc.dao.DaoSingletonManager;

public class DataStoreList {
	private final List<File> stores = new CopyOnWriteArrayList<>();
	private final LotInsertionTableModel fileTableModel = new LotInsertionTableModel();

	public DataStoreList(DaoSingletonManager daoManager) {
		for (Object[] row : DatabaseConnectionManager.getInstance().query("SELECT path FROM data_store"))
			stores.add(new File((String) row[0]));
		fileTableModel.reload();
	}

	public void addStores(List<File> folders) {
		for (File folder : folders) {
			// Compares absolute files, so a relative and an absolute path to the same folder count
			// as one. The folder is stored once, with the row inserted before the in-memory add.
			if (!stores.contains(folder.getAbsoluteFile())) {
				DatabaseConnectionManager.getInstance().update("INSERT INTO data_store (path) VALUES (?)", folder.getAbsolutePath());
				stores.add(folder.getAbsoluteFile());
			}
		}
	}

	public List<File> getStores() {
		return stores;
	}

	public LotInsertionTableModel getFileTableModel() {
		return fileTableModel;
	}

	public void logCounts() {
		Logger.getLogger("spry.filemanager").info(stores.size() + " data stores, " + fileTableModel.getRowCount() + " files");
	}
}
