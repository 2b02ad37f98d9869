// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
	String getName();

	Server getServer();

	File getDataFolder();

	FileConfiguration getConfig();

	void saveConfig();

	boolean isEnabled();
}
