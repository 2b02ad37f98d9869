// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.Repeater;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

// The stand-in console: starts the server with the plug-in, joins one op player and reads lines (see README).
public class Console {
	private final CraftServer server;
	private final World world;
	private final CraftPlayer player;

	public Console(CraftServer server) {
		this.server = server;
		world = server.getWorld("world");
		player = new CraftPlayer(server, world, "Player", UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), true);
		server.addPlayer(player);
		PlayerJoinEvent join = new PlayerJoinEvent(player, ChatColor.YELLOW + "Player joined the game");
		server.getPluginManager().callEvent(join);
		out(join.getJoinMessage());
	}

	public static void main(String[] args) throws Exception {
		CraftServer server = new CraftServer(new File("server"));
		Bukkit.setServer(server);
		server.loadPlugins();
		server.enablePlugins();
		Console console = new Console(server);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			try {
				console.run(line);
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				System.out.println("Cannot do \"" + line + "\": " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
		server.stop();
		System.exit(0);
	}

	public void run(String line) {
		if (line.startsWith("/")) {
			// A line with a slash is run as the joined op player here, not as the server's console
			// sender that real console input uses.
			if (!server.dispatchCommand(player, line.substring(1))) out("Unknown command: " + line);
			return;
		}
		String[] a = line.split("\\s+");
		switch (a[0].toLowerCase(Locale.ROOT)) {
			case "give" -> {
				ItemStack stack = new ItemStack(material(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
				for (ItemStack left : player.getInventory().addItem(stack).values()) world.dropItem(player.getLocation(), left);
				out("Gave " + stack);
			}
			case "hold" -> {
				player.getInventory().setHeldItemSlot(Integer.parseInt(a[1]));
				out("Holding " + player.getInventory().getItemInMainHand());
			}
			case "setblock" -> setBlock(block(a, 1), material(a[4]), a.length > 5 ? a[5] : null);
			case "summon" -> out("Summoned " + world.spawnEntity(location(a, 2), EntityType.valueOf(a[1].toUpperCase(Locale.ROOT))));
			case "place" -> report(player.place(block(a, 1)), "Placed", "Nothing placed");
			case "break" -> report(player.breakBlock(block(a, 1)), "Broken", "Nothing broken");
			case "use" -> report(player.use(block(a, 1)), "Used", "Cancelled");
			case "click" -> {
				ClickType type = ClickType.LEFT;
				if (a.length > 2) type = switch (a[2].toLowerCase(Locale.ROOT)) {
					case "right" -> ClickType.RIGHT;
					case "shift" -> ClickType.SHIFT_LEFT;
					case "middle" -> ClickType.MIDDLE;
					default -> ClickType.LEFT;
				};
				report(player.click(Integer.parseInt(a[1]), type), "Clicked, cursor " + (player.getOpenInventory() == null ? null : player.getOpenInventory().getCursor()), "Click cancelled");
			}
			case "close" -> player.closeInventory();
			case "chat" -> player.chat(line.substring(4).trim());
			case "tp" -> {
				Location to = location(a, 1);
				to.setYaw(player.getLocation().getYaw());
				to.setPitch(a.length > 4 ? Float.parseFloat(a[4]) : player.getLocation().getPitch());
				report(player.moveTo(to), "Player at " + player.getLocation(), "Move cancelled");
			}
			case "sneak" -> report(player.toggleSneak(), "Sneaking: " + player.isSneaking(), "Cancelled");
			case "swap" -> report(player.swapHands(), "Swapped hands", "Cancelled");
			case "drop" -> out("Dropped " + player.dropHeld());
			case "throw" -> out("Thrown " + player.throwHeld(location(a, 1)));
			case "time" -> world.setTime(Long.parseLong(a[1]));
			case "weather" -> world.setStorm(a[1].equalsIgnoreCase("rain"));
			case "tick" -> server.tick(Integer.parseInt(a[1]));
			case "look" -> {
				Block b = block(a, 1);
				out(b);
				if (b.getState() instanceof InventoryHolder h) out(h.getInventory());
			}
			case "view" -> printView();
			case "inv" -> out("Held slot " + player.getInventory().getHeldItemSlot() + ", " + player.getInventory());
			default -> out("Unknown line: " + line);
		}
	}

	private void setBlock(Block b, Material m, String extra) {
		b.setType(m);
		BlockData data = b.getBlockData();
		if (extra != null) {
			if (data instanceof Directional d && !extra.matches("\\d+")) d.setFacing(BlockFace.valueOf(extra.toUpperCase(Locale.ROOT)));
			else if (data instanceof Repeater r) r.setDelay(Integer.parseInt(extra));
			else if (data instanceof Ageable ag) ag.setAge(Integer.parseInt(extra));
			else throw new IllegalArgumentException(m + " takes no " + extra);
			b.setBlockData(data);
		}
		out("Set " + b);
	}

	private void printView() {
		InventoryView v = player.getOpenInventory();
		if (v == null) out("No open view");
		else out("View \"" + v.getTitle() + "\", cursor " + v.getCursor() + "\n" + v.getTopInventory());
	}

	private static void report(boolean done, String yes, String no) {
		out(done ? yes : no);
	}

	private static void out(Object o) {
		System.out.println(ChatColor.stripColor(String.valueOf(o)));
	}

	private static Material material(String name) {
		Material m = Material.matchMaterial(name);
		if (m == null) throw new IllegalArgumentException("unknown material " + name);
		return m;
	}

	private Block block(String[] a, int i) {
		return world.getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
	}

	private Location location(String[] a, int i) {
		return new Location(world, Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
	}
}
