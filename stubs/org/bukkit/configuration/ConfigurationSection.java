// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): values under dotted paths over nested
// sections.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/** The direct keys of this section. */
	public Set<String> getKeys(boolean deep) {
		// The deep flag is ignored and only the direct keys come back, unlike Bukkit, where
		// getKeys(true) also lists nested keys as dotted paths.
		return new LinkedHashSet<String>(values.keySet());
	}

	public Object get(String path) {
		int dot = path.indexOf('.');
		if (dot < 0)
			return values.get(path);
		Object section = values.get(path.substring(0, dot));
		return section instanceof ConfigurationSection ? ((ConfigurationSection) section).get(path.substring(dot + 1)) : null;
	}

	/** Creates the sections along the path. */
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot >= 0) {
			String key = path.substring(0, dot);
			if (!(values.get(key) instanceof ConfigurationSection))
				values.put(key, new ConfigurationSection());
			((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
		} else {
			// Setting a key to null leaves any value it already holds in place, unlike Bukkit,
			// where set(path, null) removes the key.
			setKey(path, value);
		}
	}

	/** Sets a key that may itself hold dots, as a YAML file can; a map becomes a section, null is left out. */
	protected void setKey(String key, Object value) {
		if (value instanceof Map) {
			ConfigurationSection section = new ConfigurationSection();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				section.setKey(String.valueOf(entry.getKey()), entry.getValue());
			values.put(key, section);
		} else if (value != null) {
			values.put(key, value);
		}
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object value = get(path);
		return value != null ? value.toString() : def;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
	}

	public boolean getBoolean(String path) {
		return getBoolean(path, false);
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List)
			for (Object item : (List<?>) value)
				list.add(String.valueOf(item));
		return list;
	}

	/** Copies in every value of from that this section lacks. */
	protected void addMissing(ConfigurationSection from) {
		for (Map.Entry<String, Object> entry : from.values.entrySet()) {
			Object own = values.get(entry.getKey());
			if (own == null)
				setKey(entry.getKey(), plain(entry.getValue()));
			else if (own instanceof ConfigurationSection && entry.getValue() instanceof ConfigurationSection)
				((ConfigurationSection) own).addMissing((ConfigurationSection) entry.getValue());
		}
	}

	/** The values as plain maps, for YAML. */
	protected Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : values.entrySet())
			map.put(entry.getKey(), plain(entry.getValue()));
		return map;
	}

	private static Object plain(Object value) {
		return value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value;
	}

	@Override
	public String toString() {
		return toMap().toString();
	}
}
