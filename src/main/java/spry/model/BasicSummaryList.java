/*
 * Indexes BasicSummary entries by head-site and then by test number, creating entries on demand.
 * Head-sites keep first-seen order and test numbers are sorted.
 */
package spry.model;

import java.util.*;

import spry.model.equipment.TesterHeadSite;

public class BasicSummaryList {
	private final Map<TesterHeadSite, Map<Long, BasicSummary<TesterHeadSite>>> summaries = new LinkedHashMap<>();

	public BasicSummary<TesterHeadSite> get(TesterHeadSite headSite, long number) {
		return summaries.computeIfAbsent(headSite, k -> new TreeMap<>()).computeIfAbsent(number, n -> new BasicSummary<>(headSite, n));
	}

	/**
	 * Merges into the entry with the same head-site and number, creating that entry if absent.
	 */
	public void add(BasicSummary<TesterHeadSite> summary) {
		get(summary.getKey(), summary.getNumber()).merge(summary);
	}

	public Collection<BasicSummary<TesterHeadSite>> getSummaries() {
		List<BasicSummary<TesterHeadSite>> all = new ArrayList<>();
		summaries.values().forEach(m -> all.addAll(m.values()));
		return all;
	}

	/**
	 * Sums across head-sites per test number under a null key: test 100 counted 5 times on one
	 * site and 3 on another gives count 8.
	 */
	public Map<Long, BasicSummary<TesterHeadSite>> getCombinedSummaries() {
		Map<Long, BasicSummary<TesterHeadSite>> combined = new TreeMap<>();
		for (BasicSummary<TesterHeadSite> summary : getSummaries())
			combined.computeIfAbsent(summary.getNumber(), n -> new BasicSummary<>(null, n)).merge(summary);
		return combined;
	}
}
