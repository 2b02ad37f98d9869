// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	String getName();

	boolean isOp();

	boolean hasPermission(String name);
}
