/*
 * Accumulates running statistics for one test number (count, fails, sum, sum of squares, min, max)
 * plus its name, units and limits, keyed by T such as a head-site. Single values and pre-summed
 * totals both go through addStats, and merge folds one summary into another.
 */
package spry.model;

public class BasicSummary<T> {
	private T key;
	private long number;
	private String name;
	private String units;
	private Double lowLimit;
	private Double highLimit;
	private long count;
	private long fails;
	private double sum;
	private double sumOfSquares;
	/**
	 * Infinite starting extremes let the first value become both min and max.
	 */
	private double min = Double.POSITIVE_INFINITY;
	private double max = Double.NEGATIVE_INFINITY;

	public BasicSummary(T key, long number) {
		this.key = key;
		this.number = number;
	}

	/**
	 * Only non-null arguments replace stored values, so a merge keeps the earlier description
	 * where the other summary lacks one.
	 */
	public void describe(String name, String units, Double lowLimit, Double highLimit) {
		if (name != null)
			this.name = name;
		if (units != null)
			this.units = units;
		if (lowLimit != null)
			this.lowLimit = lowLimit;
		if (highLimit != null)
			this.highLimit = highLimit;
	}

	public void add(double value, boolean failed) {
		addStats(1, failed ? 1 : 0, value, value * value, value, value);
	}

	public void addStats(long count, long fails, double sum, double sumOfSquares, double min, double max) {
		this.count += count;
		this.fails += fails;
		this.sum += sum;
		this.sumOfSquares += sumOfSquares;
		this.min = Math.min(this.min, min);
		this.max = Math.max(this.max, max);
	}

	public void merge(BasicSummary<?> other) {
		describe(other.name, other.units, other.lowLimit, other.highLimit);
		addStats(other.count, other.fails, other.sum, other.sumOfSquares, other.min, other.max);
	}

	public double getMean() {
		return sum / count;
	}

	/**
	 * Sample standard deviation from the sums. Values 1, 2, 3 give count 3, sum 6 and squares 14,
	 * so (14 - 36 / 3) / 2 = 1 and the result is 1.0. The max with 0 keeps rounding error from
	 * going negative.
	 */
	public double getStdDev() {
		return count < 2 ? 0 : Math.sqrt(Math.max(0, (sumOfSquares - sum * sum / count) / (count - 1)));
	}

	public T getKey() {
		return key;
	}

	public long getNumber() {
		return number;
	}

	/**
	 * The order matches the columns that StatSummaryTableModel stores and reads.
	 */
	public Object[] getValues() {
		return new Object[] { number, name, units, lowLimit, highLimit, count, fails, sum, sumOfSquares, min, max };
	}
}
