package spry.ui.util;

import java.util.function.Function;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned numbers in a given format.
 */
public class NumberRenderer extends DefaultTableCellRenderer {
	private final Function<Double, String> format;

	private NumberRenderer(Function<Double, String> format) {
		this.format = format;
		setHorizontalAlignment(RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		super.setValue(value instanceof Number ? format.apply(((Number) value).doubleValue()) : value);
	}

	public static NumberRenderer getYieldRenderer() {
		return new NumberRenderer(v -> String.format("%.1f%%", v * 100));
	}

	public static NumberRenderer getMetricUnitRenderer() {
		return new NumberRenderer(NumberRenderer::formatMetric);
	}

	/**
	 * The value in k, M or G, such as 1.5k for 1500.
	 */
	public static String formatMetric(double value) {
		int prefix = 0;
		for (; Math.abs(value) >= 1000 && prefix < 3; prefix++)
			value /= 1000;
		return prefix == 0 ? String.format("%.0f", value) : String.format("%.1f%s", value, "kMG".charAt(prefix - 1));
	}
}
