// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
	List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
