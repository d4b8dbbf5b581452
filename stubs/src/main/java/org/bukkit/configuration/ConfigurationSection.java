// Stand-in for the Bukkit server API: a map of values by dotted path, each dot one level of nested maps.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

	private final Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	/** The keys of this level; the plug-in asks for no deeper ones. */
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<>(map.keySet());
	}

	/** The section at path, or null where there is none. */
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	/** The value stored at path, or null. */
	public Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	/** Stores value at path, making the levels on the way; null removes the entry. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> level = map;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(level.get(keys[i]) instanceof Map)) {
				if (value == null) {
					return;
				}
				level.put(keys[i], new LinkedHashMap<String, Object>());
			}
			level = (Map<String, Object>) level.get(keys[i]);
		}
		if (value == null) {
			level.remove(keys[keys.length - 1]);
		} else {
			level.put(keys[keys.length - 1], value);
		}
	}

	protected Map<String, Object> getMap() {
		return map;
	}
}
