/*
 * Holds a list of records and saves the MIR records among them through a new MirDao; other record
 * types are skipped.
 */
package spry.model.tables;

import java.util.*;

import spry.qlc.dao.MirDao;
import spry.reader.stdf.MIR;

public class RecordTypeTableModel<T> {
	private List<T> records = new ArrayList<>();

	public void setExplicitRecords(List<T> records) {
		this.records = records;
	}

	public void saveToDb() {
		MirDao mirDao = new MirDao();
		for (T record : records)
			if (record instanceof MIR)
				mirDao.save((MIR) record);
	}
}
