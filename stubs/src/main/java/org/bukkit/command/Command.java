// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
	private final String name;
	private String usage;

	protected Command(String name) {
		this.name = name;
		this.usage = "/" + name;
	}

	public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

	public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}

	public Command setUsage(String usage) {
		this.usage = usage == null ? "" : usage;
		return this;
	}
}
