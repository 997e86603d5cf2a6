/*
 * Keeps named boolean options in user preferences, shared by the whole process, with defaults
 * registered by createOption and listeners told of each change. A stored value always wins over
 * the default, so createOption never overrides an earlier setOption.
 */
package spry.util;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.prefs.Preferences;

public class NewOptionsManager {
	private static final NewOptionsManager instance = new NewOptionsManager();
	private final Preferences prefs = Preferences.userNodeForPackage(NewOptionsManager.class);
	private final Map<String, Boolean> defaults = new LinkedHashMap<>();
	private final List<BiConsumer<String, Object>> listeners = new CopyOnWriteArrayList<>();

	public static NewOptionsManager getInstance() {
		return instance;
	}

	public void createOption(String name, Boolean defaultValue, String description) {
		defaults.put(name, defaultValue);
	}

	public List<String> getOptionNames() {
		return new ArrayList<>(defaults.keySet());
	}

	public boolean optionIsTrue(String name) {
		// Unknown names, and names with a null or FALSE default, read as false until set.
		return prefs.getBoolean(name, Boolean.TRUE.equals(defaults.get(name)));
	}

	public void setOption(String name, Object value) {
		// Stored as text, so true becomes "true" and reads back as a boolean. Listeners run
		// synchronously on the caller's thread, and the copy-on-write list lets listeners be added
		// while a notification is running.
		prefs.put(name, value.toString());
		for (BiConsumer<String, Object> listener : listeners)
			listener.accept(name, value);
	}

	public void addListener(BiConsumer<String, Object> listener) {
		listeners.add(listener);
	}
}
