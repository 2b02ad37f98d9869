// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.configuration.InvalidConfigurationException;

// values by path ("a.b" is key b of section a); a missing value falls back to the defaults
public abstract class FileConfiguration {
	protected final Map<String, Object> map = new LinkedHashMap<>();
	private FileConfiguration defaults;

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	/**
	 * A section comes back as a plain Map here, not a ConfigurationSection as in Bukkit, and an
	 * empty path finds nothing instead of the root section.
	 */
	private Object find(String path) {
		Object at = map;
		for (String key : path.split("\\.")) {
			if (!(at instanceof Map)) return null;
			at = ((Map<?, ?>) at).get(key);
		}
		return at;
	}

	private Object dflt(String path) {
		return defaults == null ? null : defaults.get(path);
	}

	public Object get(String path) {
		return get(path, dflt(path));
	}

	public Object get(String path, Object def) {
		Object v = find(path);
		return v == null ? def : v;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> at = map;
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = at.get(keys[i]);
			if (!(next instanceof Map)) {
				if (value == null) return;
				at.put(keys[i], next = new LinkedHashMap<String, Object>());
			}
			at = (Map<String, Object>) next;
		}
		if (value == null) at.remove(keys[keys.length - 1]);
		else at.put(keys[keys.length - 1], value);
	}

	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		addKeys(map, "", deep, keys);
		return keys;
	}

	private static void addKeys(Map<?, ?> section, String prefix, boolean deep, Set<String> keys) {
		for (Map.Entry<?, ?> e : section.entrySet()) {
			keys.add(prefix + e.getKey());
			if (deep && e.getValue() instanceof Map) addKeys((Map<?, ?>) e.getValue(), prefix + e.getKey() + ".", true, keys);
		}
	}

	public String getString(String path) {
		Object d = dflt(path);
		return getString(path, d == null ? null : d.toString());
	}

	public String getString(String path, String def) {
		Object v = get(path, def);
		return v == null ? null : v.toString();
	}

	public int getInt(String path) {
		return getInt(path, dflt(path) instanceof Number ? ((Number) dflt(path)).intValue() : 0);
	}

	public int getInt(String path, int def) {
		Object v = get(path, def);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	public double getDouble(String path) {
		return getDouble(path, dflt(path) instanceof Number ? ((Number) dflt(path)).doubleValue() : 0);
	}

	public double getDouble(String path, double def) {
		Object v = get(path, def);
		return v instanceof Number ? ((Number) v).doubleValue() : def;
	}

	public boolean getBoolean(String path) {
		return getBoolean(path, dflt(path) instanceof Boolean && (Boolean) dflt(path));
	}

	public boolean getBoolean(String path, boolean def) {
		Object v = get(path, def);
		return v instanceof Boolean ? (Boolean) v : def;
	}

	public List<?> getList(String path) {
		Object v = get(path);
		return v instanceof List ? (List<?>) v : null;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (getList(path) == null) return list;
		for (Object o : getList(path)) {
			if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) list.add(String.valueOf(o));
		}
		return list;
	}

	public void save(File file) throws IOException {
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	public void load(File file) throws IOException, InvalidConfigurationException {
		load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
	}

	public void load(Reader reader) throws IOException, InvalidConfigurationException {
		try (BufferedReader in = new BufferedReader(reader)) {
			loadFromString(in.lines().collect(Collectors.joining("\n")));
		}
	}

	public abstract String saveToString();

	public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
