/*
 * Builds right-aligned renderers that format Number values through a function and leave other
 * values as they are.
 */
package spry.ui.util;

import java.util.function.Function;

import javax.swing.table.DefaultTableCellRenderer;

public class NumberRenderer extends DefaultTableCellRenderer {
	private final Function<Double, String> format;

	private NumberRenderer(Function<Double, String> format) {
		this.format = format;
		setHorizontalAlignment(RIGHT);
	}

	protected void setValue(Object value) {
		super.setValue(value instanceof Number ? format.apply(((Number) value).doubleValue()) : value);
	}

	public static NumberRenderer getYieldRenderer() {
		// E.g. 0.667 shows as "66.7%".
		return new NumberRenderer(v -> String.format("%.1f%%", v * 100));
	}

	public static NumberRenderer getMetricUnitRenderer() {
		return new NumberRenderer(v -> {
			int prefix = 0;
			// Divides by 1000 at most three times: 875 gives "875", 1500 gives "1.5k", 2500000
			// gives "2.5M", and anything from a billion up uses G.
			for (; v >= 1000 && prefix < 3; prefix++)
				v /= 1000;
			return prefix == 0 ? String.format("%.0f", v) : String.format("%.1f%s", v, "kMG".charAt(prefix - 1));
		});
	}
}
