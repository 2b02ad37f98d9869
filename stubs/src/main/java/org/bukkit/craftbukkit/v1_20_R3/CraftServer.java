// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftRecipes;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

// the stand-in server: one world "world", plug-ins from the plugin.yml files on the class path, data in root/plugins/<name>/,
// the world in root/world/world.yml (WorldFile)
public class CraftServer implements Server {
	private final File root;
	private final World world = new World("world");
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<UUID, Player> players = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private long currentTick;

	public CraftServer(File root) {
		this.root = root;
		Bukkit.setServer(this);
		CraftRecipes.resetRecipes();
		try {
			if (worldFile().exists()) WorldFile.load(world, worldFile());
		} catch (IOException | RuntimeException e) {
			throw new IllegalStateException("Cannot read " + worldFile(), e);
		}
	}

	// the saved world, written at stop and read by the next start on this folder
	private File worldFile() {
		return new File(root, "world/world.yml");
	}

	public void loadPlugins() {
		try {
			// Plug-ins come from each plugin.yml on the class path, in the order the class loader
			// lists them. Bukkit reads jars in the plugins folder and orders loading by depend,
			// softdepend and loadbefore, which are not read here.
			Enumeration<URL> found = CraftServer.class.getClassLoader().getResources("plugin.yml");
			while (found.hasMoreElements()) loadPlugin(found.nextElement());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void loadPlugin(URL url) {
		try (InputStream in = url.openStream()) {
			Map<?, ?> desc = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
			String name = String.valueOf(desc.get("name"));
			System.out.println("[INFO] [" + name + "] Loading " + name + " v" + desc.get("version"));
			JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(desc.get("main"))).getDeclaredConstructor().newInstance();
			plugin.init(this, name, new File(root, "plugins/" + name));
			pluginManager.addPlugin(plugin);
			Map<?, ?> cmds = desc.get("commands") instanceof Map ? (Map<?, ?>) desc.get("commands") : Map.of();
			for (Map.Entry<?, ?> e : cmds.entrySet()) {
				PluginCommand command = new PluginCommand(String.valueOf(e.getKey()), plugin);
				Map<?, ?> o = e.getValue() instanceof Map ? (Map<?, ?>) e.getValue() : Map.of();
				// Only the command name and usage are read. Aliases, description and permission in
				// plugin.yml are dropped, and no plugin:command fallback label is registered as
				// Bukkit does, so getPluginCommand and dispatchCommand match the bare name only.
				if (o.get("usage") != null) command.setUsage(String.valueOf(o.get("usage")));
				commands.put(command.getName().toLowerCase(), command);
			}
		} catch (Exception e) {
			System.err.println("[SEVERE] Could not load plug-in from " + url);
			e.printStackTrace();
		}
	}

	public void enablePlugins() {
		for (Plugin p : pluginManager.getPlugins()) pluginManager.enablePlugin(p);
	}

	public void stop() {
		List<Plugin> plugins = Arrays.asList(pluginManager.getPlugins());
		Collections.reverse(plugins);
		for (Plugin p : plugins) pluginManager.disablePlugin(p);
		try {
			WorldFile.save(world, worldFile());
		} catch (IOException e) {
			System.err.println("[SEVERE] Cannot save the world to " + worldFile());
			e.printStackTrace();
		}
	}

	// each tick: due tasks, then the world (time, entities, furnaces)
	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			currentTick++;
			scheduler.tick(currentTick);
			world.tick();
		}
	}

	public void addPlayer(Player p) {
		players.put(p.getUniqueId(), p);
		p.getWorld().addEntity(p);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		// This returns a snapshot copy, while CraftServer returns an unmodifiable live view of its
		// player list.
		return Collections.unmodifiableList(new ArrayList<>(players.values()));
	}

	@Override
	public Player getPlayer(UUID id) {
		return players.get(id);
	}

	// exact name first, else the shortest name that starts with it
	@Override
	public Player getPlayer(String name) {
		Player best = null;
		for (Player p : players.values()) {
			if (p.getName().equalsIgnoreCase(name)) return p;
			if (p.getName().toLowerCase().startsWith(name.toLowerCase()) && (best == null || p.getName().length() < best.getName().length())) best = p;
		}
		return best;
	}

	@Override
	public OfflinePlayer getOfflinePlayer(UUID id) {
		Player online = players.get(id);
		if (online instanceof OfflinePlayer) return (OfflinePlayer) online;
		String name = online == null ? null : online.getName();
		return new OfflinePlayer() {
			public UUID getUniqueId() {
				return id;
			}

			public String getName() {
				return name;
			}
		};
	}

	@Override
	public World getWorld(String name) {
		// This is an exact, case-sensitive match, while CraftServer looks worlds up by their
		// lower-cased name.
		return world.getName().equals(name) ? world : null;
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	// LINE is the command without its slash, e.g. "mt menu"
	@Override
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] parts = line.split(" ");
		PluginCommand command = parts.length == 0 ? null : commands.get(parts[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			command.execute(sender, parts[0].toLowerCase(), Arrays.copyOfRange(parts, 1, parts.length));
		} catch (Throwable e) {
			// In Bukkit the command map wraps a thrown exception in a CommandException, and that
			// exception reaches the caller of dispatchCommand. Here the exception is logged, the
			// sender gets the red message and true is returned.
			System.err.println("[SEVERE] Unhandled exception executing command '" + line + "' in plugin " + command.getPlugin().getName());
			e.printStackTrace();
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
		}
		return true;
	}

	// what the tab key offers for LINE (without the slash); a line without a space completes command names
	public List<String> tabComplete(CommandSender sender, String line) {
		int space = line.indexOf(' ');
		List<String> offered = new ArrayList<>();
		if (space < 0) {
			for (String label : commands.keySet()) {
				if (label.startsWith(line.toLowerCase())) offered.add(label);
			}
			Collections.sort(offered);
			return offered;
		}
		String label = line.substring(0, space).toLowerCase();
		PluginCommand command = commands.get(label);
		return command == null ? offered : command.tabComplete(sender, label, line.substring(space + 1).split(" ", -1));
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, InventoryType type) {
		return CraftInventory.create(owner, type, null);
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
		return CraftInventory.create(owner, type, title);
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, int size) {
		return new CraftInventory(owner, size, null);
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		return new CraftInventory(owner, size, title);
	}

	@Override
	public boolean addRecipe(Recipe recipe) {
		return CraftRecipes.addRecipe(recipe);
	}

	@Override
	public Recipe getRecipe(NamespacedKey key) {
		return CraftRecipes.getRecipe(key);
	}

	@Override
	public boolean removeRecipe(NamespacedKey key) {
		return CraftRecipes.removeRecipe(key);
	}

	@Override
	public List<Recipe> getRecipesFor(ItemStack result) {
		return CraftRecipes.getRecipesFor(result);
	}

	@Override
	public Iterator<Recipe> recipeIterator() {
		return CraftRecipes.recipeIterator();
	}
}
