// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	UUID getUniqueId();

	String getName();
}
