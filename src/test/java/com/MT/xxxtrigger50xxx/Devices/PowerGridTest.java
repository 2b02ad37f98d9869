/*
 * Checks the power grid with the power system on for the whole class. Devices placed along a row
 * share one grid, and a cold fusion reactor produces 100. A battery stores surplus up to 1000, a
 * battery monitor switches linked devices by charge percent, and holding the wire tool shows power
 * labels. The local place helper stands the player south of the spot and empties their hand
 * afterwards.
 */
package com.MT.xxxtrigger50xxx.Devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.Devices.Generators.ColdFusionReactor;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Crafter2;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.PowerGrid;
import com.MT.xxxtrigger50xxx.ServerTestBase;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PowerGridTest extends ServerTestBase {

	@BeforeAll
	static void powerOn() {
		// Runs once before all tests of this class, not before each test.
		config("Use Power System", true);
	}

	/** The player, a few blocks south of (x, y, z), places the device's stack there. */
	protected static Device place(Device proto, int x, int y, int z) {
		player.teleport(new Location(world, x + 0.5, y, z + 4.5));
		Device device = ServerTestBase.place(proto, x, y, z);
		// The next use or placement starts with nothing held.
		player.getInventory().setItemInMainHand(null);
		return device;
	}

	/** The lore of the item in a slot of the player's open view, without colours. */
	static List<String> lore(int slot) {
		// Throws if the slot is empty or the item has no lore. Colour codes are stripped, so tests
		// compare plain text.
		return viewItem(player, slot).getItemMeta().getLore().stream().map(ChatColor::stripColor).toList();
	}

	@Test
	void pylonShowsTheGridItJoined() {
		Device pylon = place(new PowerPylon(null), 0, 64, 0);
		place(new Battery2(null), 1, 64, 0);
		Device reactor = place(new ColdFusionReactor(null), 3, 64, 0);
		Device crafter = place(new Crafter2(null), 5, 64, 0);
		// After 100 ticks the pylon, battery, reactor and crafter share one grid object. The
		// pylon's window lists production, usage and net power, and its sixth lore line shows four
		// connections.
		server.tick(100);
		PowerGrid grid = pylon.getGrid();
		assertSame(grid, reactor.getGrid());
		assertSame(grid, crafter.getGrid());
		player.use(block(0, 64, 0));
		List<String> info = lore(13);
		assertEquals(100, grid.getLastGenerate());
		assertTrue(grid.getLastConsume() >= 1, "the crafter's idle draw");
		assertEquals("Power Production: 100", info.get(0));
		assertEquals("Power Usage: " + grid.getLastConsume(), info.get(1));
		assertEquals("Net Power: " + (100 - grid.getLastConsume()), info.get(2));
		assertEquals("Grid Connections: 4", info.get(5));
	}

	@Test
	void batteryStoresSurplusAndFeedsConsumersLater() {
		Battery2 battery = (Battery2) place(new Battery2(null), 100, 64, 0);
		place(new ColdFusionReactor(null), 103, 64, 0);
		Device crafter = place(new Crafter2(null), 105, 64, 0);
		server.tick(300);
		// 300 ticks let the reactor's surplus fill the battery to 1000, which its window shows as
		// 1000/1000.
		assertEquals(1000, battery.getStored());
		player.use(block(100, 64, 0));
		assertEquals(List.of("1000/1000"), lore(13));
		player.closeInventory();

		// With the reactor broken, only the battery feeds the crafter. After 200 ticks the battery
		// has given up less than 50, and the crafter is still powered.
		player.breakBlock(block(103, 64, 0));
		server.tick(200);
		assertTrue(battery.getStored() < 1000 && battery.getStored() > 950, "" + battery.getStored());
		assertTrue(crafter.isPowered());
	}

	@Test
	void monitorTurnsLinkedDevicesOffAndOnByBatteryPercent() {
		BatteryMonitor monitor = (BatteryMonitor) place(new BatteryMonitor(null), 200, 64, 0);
		Battery2 battery = (Battery2) place(new Battery2(null), 202, 64, 0);
		Device crafter = place(new Crafter2(null), 204, 64, 0);
		player.getInventory().setItemInMainHand(MineItems.getWireTool());
		player.use(block(200, 64, 0));
		// The wire tool is used on the monitor, then 11 ticks pass, then it is used on the
		// crafter, which links the two.
		server.tick(11);
		player.use(block(204, 64, 0));
		assertTrue(player.messages.contains("Device added! You can select another device if you need to!"), player.messages.toString());
		server.tick(100);
		// The new battery is empty, at 0%, so the monitor turns the crafter off and sets its own
		// fail reason.
		assertFalse(crafter.isTurnedOn(), "0% is below the off percent");
		assertEquals("Turned Off - Battery Monitor", crafter.getFailReason());

		place(new ColdFusionReactor(null), 206, 64, 0);
		// Once the reactor has charged the battery to at least 600, the crafter is on again.
		server.tick(160);
		assertTrue(battery.getStored() >= 600);
		assertTrue(crafter.isTurnedOn());

		player.use(block(200, 64, 0));
		// Left-clicking slot 11 and right-clicking slot 15 give off below 20% and on above 70%.
		// Slot 13 turns inverting on, after which the thresholds read 60 and 30.
		player.click(11, ClickType.LEFT);
		player.click(15, ClickType.RIGHT);
		assertEquals(20, monitor.getOffPercent());
		assertEquals(70, monitor.getOnPercent());
		assertTrue(lore(13).contains("Turning off below 20%, turning on above 70%"), lore(13).toString());
		player.click(13, ClickType.LEFT);
		assertEquals(60, monitor.getOffPercent());
		assertEquals(30, monitor.getOnPercent());
		assertTrue(lore(13).contains("Inverting Signal: true"));
		// Inverted, the charged battery now keeps the crafter off.
		server.tick(40);
		assertFalse(crafter.isTurnedOn(), "inverted: a full battery turns devices off");

		// A second crafter linked after the change starts off, taking the monitor's current state.
		Device late = place(new Crafter2(null), 204, 64, 2);
		player.getInventory().setItemInMainHand(MineItems.getWireTool());
		player.use(block(200, 64, 0));
		server.tick(11);
		player.use(block(204, 64, 2));
		assertFalse(late.isTurnedOn(), "a device added takes the monitor's state");
	}

	@Test
	void wireToolShowsPowerLabelsUntilPutAway() {
		place(new ColdFusionReactor(null), 300, 64, 0);
		place(new Crafter2(null), 303, 64, 0);
		player.getInventory().setItemInMainHand(MineItems.getWireTool());
		// Holding the wire tool for 60 ticks shows one armor stand label per device, 100⚡ for the
		// reactor and 1⚡ for the crafter, all visible to the player. Switching to stone removes
		// them within 20 ticks.
		server.tick(60);
		List<String> labels = world.getEntities().stream().filter(e -> e.getType() == EntityType.ARMOR_STAND).map(e -> ChatColor.stripColor(e.toString())).toList();
		assertEquals(2, labels.size(), labels.toString());
		assertTrue(labels.stream().anyMatch(s -> s.startsWith("ARMOR_STAND \"100⚡\"")), labels.toString());
		assertTrue(labels.stream().anyMatch(s -> s.startsWith("ARMOR_STAND \"1⚡\"")), labels.toString());
		assertTrue(world.getEntities().stream().filter(e -> e.getType() == EntityType.ARMOR_STAND).allMatch(player::canSee));
		player.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
		server.tick(20);
		assertTrue(world.getEntities().stream().noneMatch(e -> e.getType() == EntityType.ARMOR_STAND));
	}
}
