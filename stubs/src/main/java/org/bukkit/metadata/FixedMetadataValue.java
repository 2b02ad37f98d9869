// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
	private final Object value;

	public FixedMetadataValue(Plugin owningPlugin, Object value) {
		if (owningPlugin == null) throw new IllegalArgumentException("owningPlugin cannot be null");
		this.value = value;
	}

	@Override
	public Object value() {
		return value;
	}
}
