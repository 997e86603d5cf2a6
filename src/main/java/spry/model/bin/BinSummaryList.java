/*
 * Counts parts per bin number, sorted by bin. Adding to an existing bin sums the counts, and
 * missing bins read as zero.
 */
package spry.model.bin;

import java.util.*;

public class BinSummaryList {
	private final Map<Integer, Integer> counts = new TreeMap<>();

	public void add(int bin, int parts) {
		counts.merge(bin, parts, Integer::sum);
	}

	public int getCount(int bin) {
		return counts.getOrDefault(bin, 0);
	}

	public Map<Integer, Integer> getCounts() {
		return counts;
	}
}
