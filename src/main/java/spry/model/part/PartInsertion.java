/*
 * Records one tested part: its head-site, hard and soft bins, pass/fail flag and one result per
 * test number. setBins sets all three bin fields together. Results keep insertion order, which the
 * database insert and the JSON output follow.
 */
package spry.model.part;

import java.util.*;

import spry.model.equipment.TesterHeadSite;

public class PartInsertion {
	private final TesterHeadSite headSite;
	private int hardBin;
	private int softBin;
	private boolean failed;
	private final Map<Long, Double> results = new LinkedHashMap<>();

	public PartInsertion(TesterHeadSite headSite) {
		this.headSite = headSite;
	}

	public void setBins(int hardBin, int softBin, boolean failed) {
		this.hardBin = hardBin;
		this.softBin = softBin;
		this.failed = failed;
	}

	public TesterHeadSite getHeadSite() {
		return headSite;
	}

	public int getHardBin() {
		return hardBin;
	}

	public int getSoftBin() {
		return softBin;
	}

	public boolean isFailed() {
		return failed;
	}

	public Map<Long, Double> getResults() {
		return results;
	}
}
