// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
	private final Plugin owner;
	private CommandExecutor executor;
	private TabCompleter completer;

	// stand-in: made by the server from the plug-in's plugin.yml
	public PluginCommand(String name, Plugin owner) {
		super(name);
		this.owner = owner;
	}

	// a false answer from the executor shows the usage from plugin.yml
	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		// Unlike Bukkit, which throws CommandException here and checks permission first, this stub
		// throws IllegalStateException; with no executor it answers false rather than the
		// plug-in's onCommand.
		if (!owner.isEnabled()) throw new IllegalStateException("Cannot execute command '" + commandLabel + "' in plugin " + owner.getName() + " - plugin is disabled.");
		boolean ok = executor != null && executor.onCommand(sender, this, commandLabel, args);
		if (!ok && !getUsage().isEmpty()) {
			for (String line : getUsage().replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
		}
		return ok;
	}

	// without a completer (or when it answers null) the names of online players are offered
	@Override
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		List<String> offered = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
		if (offered != null) return offered;
		List<String> names = new ArrayList<>();
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.getName().toLowerCase().startsWith(args[args.length - 1].toLowerCase())) names.add(p.getName());
		}
		return names;
	}

	public Plugin getPlugin() {
		return owner;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}
}
