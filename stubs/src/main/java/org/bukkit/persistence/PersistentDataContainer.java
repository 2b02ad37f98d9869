// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
	private final Map<NamespacedKey, Object> values = new HashMap<>();

	public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
		values.put(key, type.getComplexType().cast(value));
	}

	public boolean has(NamespacedKey key) {
		return values.containsKey(key);
	}

	// stand-in: the stored values themselves, as the world file writes and reads them
	public Map<NamespacedKey, Object> contents() {
		return values;
	}
}
