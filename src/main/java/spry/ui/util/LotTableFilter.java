package spry.ui.util;

import java.util.Map;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

import spry.filemanager.StdfFileManager;
import spry.util.NewOptionsManager;

/**
 * Decides which table rows stay visible. With no filters, every row is shown unless the
 * ONLY_SHOW_FILTERED option is on, which hides all rows. Otherwise a row passes only if, for every
 * entry, that column's string value contains the filter text ignoring case, e.g. {1: "lot2"} keeps
 * "LOT2".
 */
public class LotTableFilter extends RowFilter<TableModel, Integer> {
	private final Map<Integer, Object> filters;

	public LotTableFilter(Map<Integer, Object> filters, TableModel model) {
		this.filters = filters;
	}

	public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
		if (filters == null || filters.isEmpty())
			return !NewOptionsManager.getInstance().optionIsTrue(StdfFileManager.ONLY_SHOW_FILTERED);
		for (Map.Entry<Integer, Object> filter : filters.entrySet())
			if (!entry.getStringValue(filter.getKey()).toLowerCase().contains(filter.getValue().toString().toLowerCase()))
				return false;
		return true;
	}
}
