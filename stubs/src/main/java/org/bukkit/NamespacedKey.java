// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/**
 * fromString returns null for a null or empty string here, where Bukkit throws; the constructors
 * also skip Bukkit's limit on total key length.
 */
public final class NamespacedKey {
	private final String namespace;
	private final String key;

	public NamespacedKey(String namespace, String key) {
		if (!namespace.matches("[a-z0-9._-]+")) throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
		if (!key.matches("[a-z0-9/._-]+")) throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
		this.namespace = namespace;
		this.key = key;
	}

	public NamespacedKey(Plugin plugin, String key) {
		this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
	}

	public static NamespacedKey minecraft(String key) {
		return new NamespacedKey("minecraft", key);
	}

	public static NamespacedKey fromString(String string) {
		if (string == null || string.isEmpty()) return null;
		String[] parts = string.split(":", -1);
		try {
			if (parts.length == 1) return minecraft(parts[0]);
			if (parts.length == 2) return new NamespacedKey(parts[0].isEmpty() ? "minecraft" : parts[0], parts[1]);
		} catch (IllegalArgumentException e) {
		}
		return null;
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NamespacedKey && ((NamespacedKey) o).namespace.equals(namespace) && ((NamespacedKey) o).key.equals(key);
	}

	@Override
	public int hashCode() {
		return namespace.hashCode() * 31 + key.hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + key;
	}
}
