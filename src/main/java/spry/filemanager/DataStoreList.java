package spry.filemanager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import spry.model.tables.LotInsertionTableModel;
import spry.output.DatabaseConnectionManager;
import spry.qlc.dao.DaoSingletonManager;

/**
 * The folders watched for STDF files, and the lot insertions.
 */
public class DataStoreList {
	private final List<File> stores;
	private final LotInsertionTableModel fileTableModel = new LotInsertionTableModel();

	public DataStoreList(DaoSingletonManager daoManager) {
		stores = DatabaseConnectionManager.getInstance().query("SELECT path FROM data_store").stream().map(row -> new File((String) row[0]))
				.collect(Collectors.toCollection(CopyOnWriteArrayList::new));
		fileTableModel.reload();
	}

	public void addStores(List<File> folders) {
		for (File folder : folders) {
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
