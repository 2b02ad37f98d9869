package com.MT.xxxtrigger50xxx;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import com.MT.xxxtrigger50xxx.Devices.Device;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the stand-in server with the plug-in loaded from plugin.yml, as the console does, and joins
 * one op player. Each test class runs in its own JVM (see pom.xml), so the plug-in's statics start fresh.
 */
public abstract class ServerTestBase {
	protected static File root;
	protected static CraftServer server;
	protected static World world;
	protected static CraftPlayer player;

	@BeforeAll
	static void startServer() throws IOException {
		// Each class gets a new temp folder, so no saved data carries over from another run.
		root = Files.createTempDirectory("mt-server").toFile();
		server = new CraftServer(root);
		// The server is set before loading plug-ins, so the plug-in's static Bukkit calls reach
		// this server.
		Bukkit.setServer(server);
		server.loadPlugins();
		server.enablePlugins();
		world = server.getWorld("world");
		player = join("Player", true);
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	protected static CraftPlayer join(String name, boolean op) {
		// The UUID is derived from the name, so the same name always gives the same UUID. This
		// lets a rejoin find that player's saved data.
		CraftPlayer p = new CraftPlayer(server, world, name, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), op);
		server.addPlayer(p);
		// The join event fires as on a real join, so the plug-in's join handlers run for test
		// players too.
		server.getPluginManager().callEvent(new PlayerJoinEvent(p, name + " joined the game"));
		return p;
	}

	/** Sets a config.yml value and lets the plug-in re-read its settings. */
	protected static void config(String key, Object value) {
		MineMain.getPlugin().getConfig().set(key, value);
		// initConfig re-reads the settings so the set value takes effect at once.
		MineMain.initConfig();
	}

	protected static void command(CraftPlayer p, String line) {
		// Old messages are cleared, so assertions see only this command's replies.
		p.messages.clear();
		server.dispatchCommand(p, line);
	}

	protected static Block block(int x, int y, int z) {
		return world.getBlockAt(x, y, z);
	}

	/** Places a device item as the player (items hidden by the free gate are built in code) and returns the device. */
	protected static Device place(Device kind, int x, int y, int z) {
		player.getInventory().setItemInMainHand(kind.getDeviceStack());
		assertTrue(player.place(block(x, y, z)));
		return Device.getDevice(block(x, y, z).getLocation());
	}

	protected static String lore(ItemStack stack) {
		return String.valueOf(stack.getItemMeta().getLore());
	}

	/** The stack in a slot of the player's open view (top inventory first). */
	protected static ItemStack viewItem(CraftPlayer p, int rawSlot) {
		// Raw slots count the top inventory first and then the player's own inventory.
		return p.getOpenInventory().getItem(rawSlot);
	}
}
