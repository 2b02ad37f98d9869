package com.MT.xxxtrigger50xxx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes /mt with the words MineCommand handles. The words of the op only block of MineCommand
 * are offered to ops only.
 */
public class CommandTabCompleter implements TabCompleter {

	/**
	 * These words must match what MineCommand handles for every player.
	 */
	private static final List<String> PLAYER_WORDS = Arrays.asList("menu", "items", "research", "guide", "recipes", "commands", "device");
	/**
	 * These words are offered only to ops.
	 */
	private static final List<String> ADMIN_WORDS = Arrays.asList("config", "default", "reset", "wipe", "create");
	// Resource types a zone can hold, for "create rz TYPE".
	private static final List<String> ZONE_TYPES = Arrays.asList("RAW_IRON", "RAW_COPPER", "RAW_GOLD", "REDSTONE", "COAL", "OIL");

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		List<String> words = new ArrayList<String>();
		// MineCommand only answers players.
		if(!(sender instanceof Player) || args.length == 0) {
			return words;
		}
		boolean isOp = ((Player) sender).isOp();
		if(args.length == 1) {
			words.addAll(PLAYER_WORDS);
			if(isOp) {
				words.addAll(ADMIN_WORDS);
			}
		}else if(args.length == 2) {
			if(args[0].equalsIgnoreCase("device")) {
				words.add("count");
			}
			if(isOp && (args[0].equalsIgnoreCase("default") || args[0].equalsIgnoreCase("reset") || args[0].equalsIgnoreCase("wipe"))) {
				words.add("recipes");
			}
			if(isOp && args[0].equalsIgnoreCase("create")) {
				words.add("rz");
			}
		}else if(args.length == 3 && isOp && args[0].equalsIgnoreCase("create") && args[1].equalsIgnoreCase("rz")) {
			words.addAll(ZONE_TYPES);
		}
		// Keeps the words that start with what has been typed so far.
		String typed = args[args.length - 1].toLowerCase();
		List<String> matches = new ArrayList<String>();
		for(String word : words) {
			if(word.toLowerCase().startsWith(typed)) {
				matches.add(word);
			}
		}
		return matches;
	}
}
