// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
