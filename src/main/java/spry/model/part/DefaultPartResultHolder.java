/*
 * Holds a file's per-part results and per-site test summaries; the getters return the live
 * collections, which the adapters fill in place.
 */
package spry.model.part;

import java.util.*;

import spry.model.BasicSummaryList;

public class DefaultPartResultHolder {
	private final List<PartInsertion> parts = new ArrayList<>();
	private final BasicSummaryList basicSummaryList = new BasicSummaryList();

	public List<PartInsertion> getParts() {
		return parts;
	}

	public BasicSummaryList getBasicSummaryList() {
		return basicSummaryList;
	}
}
