/*
 * Builds train stations and drives their menus with three helpers. click ticks after each click;
 * answer clicks a button and then replies in chat; pick finds a station in the open list by name.
 * The tests check that a station finds another across 10000 blocks of rail, that a full pickup
 * station loads its parked locomotive, and that a locomotive carries only full stacks from pickup
 * to drop-off.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import static com.MT.xxxtrigger50xxx.Devices.Transport.ItemTeleporterTest.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.ServerTestBase;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class TrainTest extends ServerTestBase {

	static void click(int slot) {
		player.click(slot, ClickType.LEFT);
		// The one-tick pause lets the menu update before the next click reads it.
		server.tick(1);
	}

	static void answer(int slot, String text) {
		click(slot);
		player.chat(text);
		server.tick(1);
	}

	/** Picks the station named NAME in the open station list. */
	static void pick(int button, String name) {
		click(button);
		// Scans the 45 list slots and matches by the end of the display name, so any prefix on the
		// name does not matter.
		for (int s = 0; s < 45; s++) {
			ItemStack i = viewItem(player, s);
			if (i != null && i.getItemMeta().getDisplayName().endsWith(name)) {
				click(s);
				return;
			}
		}
		throw new AssertionError("no station " + name);
	}

	@Test
	void aStationFindsAnotherAtTheEndOfALongRailLine() {
		TrainStation a = (TrainStation) place(new TrainStation(null), 0, 64, 70);
		TrainStation b = (TrainStation) place(new TrainStation(null), 10001, 64, 70);
		// Lays 10000 rails between the stations, which are 10001 blocks apart.
		for (int x = 1; x <= 10000; x++) block(x, 64, 70).setType(Material.RAIL);
		server.tick(20);
		assertTrue(a.connectedStations.contains(b.getID()), a.connectedStations.toString());
		// Removes the rails again after the check.
		for (int x = 1; x <= 10000; x++) block(x, 64, 70).setType(Material.AIR);
	}

	@Test
	void aPickupStationWithEveryOutputSlotFullLoadsItsLocomotive() {
		TrainStation a = (TrainStation) place(new TrainStation(null), 0, 64, 60);
		player.getInventory().setItemInMainHand(null);
		server.tick(20);
		player.use(block(0, 64, 60));
		player.getOpenInventory().setCursor(Locomotive.getLocomotiveStack());
		// Clicking slot 0 with a locomotive on the cursor parks it, and clicking slot 0 again
		// opens its settings.
		click(0);
		click(0);
		pick(4, "Unnamed Station");
		player.closeInventory();
		// Fills all 36 output slots (18 to 53) with full stacks.
		for (int s = 18; s <= 53; s++) a.getInventory().setItem(s, new ItemStack(Material.COBBLESTONE, 64));
		server.tick(20);
		Locomotive loco = Locomotive.getLocomotive(a.parkedLocomotives.get(0));
		assertEquals(new ItemStack(Material.COBBLESTONE, 64), loco.getInv().getItem(0));
	}

	@Test
	void aLocomotiveCarriesFullStacksFromPickupToDropOff() {
		TrainStation a = (TrainStation) place(new TrainStation(null), 0, 64, 50);
		TrainStation b = (TrainStation) place(new TrainStation(null), 30, 64, 50);
		for (int x = 1; x < 30; x++) block(x, 64, 50).setType(Material.RAIL);
		player.getInventory().setItemInMainHand(null);
		server.tick(20);

		player.use(block(0, 64, 50));
		answer(13, "North");
		assertEquals("North", a.getStationName());
		player.getOpenInventory().setCursor(Locomotive.getLocomotiveStack());
		click(0);
		assertEquals(1, a.parkedLocomotives.size());
		click(0);
		pick(4, "North");
		pick(6, "Unnamed Station");
		// Sets the two timing answers; the second check below confirms that the pickup time became
		// 2.
		answer(13, "2");
		answer(15, "2");
		Locomotive loco = Locomotive.getLocomotive(a.parkedLocomotives.get(0));
		assertEquals(b, loco.getDropOffStation());
		assertEquals(2, loco.getPickupTime());

		a.getInventory().setItem(18, new ItemStack(Material.COBBLESTONE, 64));
		a.getInventory().setItem(19, new ItemStack(Material.DIRT, 10));
		// After 60 ticks the locomotive has left and is heading for b, but has not arrived yet.
		server.tick(60);
		assertEquals(1, b.incomingLocomotives.size());
		assertEquals(null, b.getInventory().getItem(18));
		server.tick(200);
		assertEquals(new ItemStack(Material.COBBLESTONE, 64), b.getInventory().getItem(18));
		// Only the full stack of 64 travelled; the 10 dirt stay at a.
		assertEquals(10, a.getInventory().getItem(19).getAmount());
	}
}
