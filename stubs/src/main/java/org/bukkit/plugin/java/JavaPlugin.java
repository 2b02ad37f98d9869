// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private String name;
	private File dataFolder, configFile;
	private FileConfiguration config;
	private boolean enabled;

	// stand-in: the server sets these when it loads the plug-in from plugin.yml
	public final void init(Server server, String name, File dataFolder) {
		this.server = server;
		this.name = name;
		this.dataFolder = dataFolder;
		this.configFile = new File(dataFolder, "config.yml");
	}

	// stand-in: enabling calls onEnable, disabling onDisable
	public final void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled) onEnable();
		else onDisable();
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final Server getServer() {
		return server;
	}

	@Override
	public final File getDataFolder() {
		return dataFolder;
	}

	public PluginCommand getCommand(String name) {
		// This stub looks up only the exact name, while Bukkit lower-cases it and then also tries
		// the plug-in's name plus a colon as a prefix.
		PluginCommand command = server.getPluginCommand(name);
		return command != null && command.getPlugin() == this ? command : null;
	}

	public InputStream getResource(String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}

	public void saveResource(String path, boolean replace) {
		File out = new File(dataFolder, path);
		try (InputStream in = getResource(path)) {
			if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
			if (out.exists() && !replace) {
				System.err.println("[WARN] Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
				return;
			}
			out.getParentFile().mkdirs();
			Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			System.err.println("[SEVERE] Could not save " + out.getName() + " to " + out + ": " + e);
		}
	}

	@Override
	public FileConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(configFile);
		InputStream defaults = getResource("config.yml");
		if (defaults != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
	}

	@Override
	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			System.err.println("[SEVERE] Could not save config to " + configFile + ": " + e);
		}
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) saveResource("config.yml", false);
	}

	@Override
	public String toString() {
		// This stub gives only the name, while Bukkit's JavaPlugin gives the full name from
		// plugin.yml, including the version.
		return name;
	}
}
