/*
 * Tests conveyor belts made of white carpet laid in front of a mover that has a repeater on top.
 * An item advances one carpet every 20 ticks and is delivered into a chest by a mover at the far
 * end. The repeater delay decides whether items fill the left or the right lane, a sneak-click
 * takes an item off, and a side mover can load the line. motorLine builds each test's fixture on
 * its own Z row so tests don't collide, and lanes renders the belt state as text for compact
 * assertions.
 */
package com.MT.xxxtrigger50xxx.Devices;

import static com.MT.xxxtrigger50xxx.Devices.MoverTest.count;
import static com.MT.xxxtrigger50xxx.Devices.MoverTest.inv;
import static com.MT.xxxtrigger50xxx.Devices.MoverTest.placeFacingEast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.ServerTestBase;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class BeltTest extends ServerTestBase {

	/** Chest, motor mover (repeater on top) facing east, white carpets from X+2 to X+LEN+1, at row Z. */
	static void motorLine(int x, int z, int len) {
		block(x, 64, z).setType(Material.CHEST);
		// Carpets start at X+2, because X holds the chest and X+1 the mover.
		for (int i = 2; i <= len + 1; i++) block(x + i, 64, z).setType(Material.WHITE_CARPET);
		placeFacingEast(Mover.getMoverStack(), x + 1, 64, z);
		// The repeater is placed after the mover, on the block directly above it.
		placeFacingEast(new ItemStack(Material.REPEATER), x + 1, 65, z);
	}

	/**
	 * Renders each carpet from X+2 to X+LEN+1 as two characters and a space. A spot with no belt
	 * is "-". Otherwise the first character is L or "." for the left lane and the second is R or
	 * "." for the right, so a belt holding one left-lane item prints "L. ".
	 */
	static String lanes(int x, int z, int len) {
		StringBuilder b = new StringBuilder();
		for (int i = 2; i <= len + 1; i++) {
			Belt belt = Belt.getBelt(block(x + i, 64, z).getLocation());
			b.append(belt == null ? "-" : (belt.getLeftStack() == null ? "." : "L") + (belt.getRightStack() == null ? "." : "R")).append(' ');
		}
		return b.toString();
	}

	@Test
	void itemsRideTheBeltToAMoverThatPutsThemInAChest() {
		motorLine(0, 10, 5);
		placeFacingEast(Mover.getMoverStack(), 7, 64, 10);
		block(8, 64, 10).setType(Material.CHEST);
		inv(0, 64, 10).addItem(new ItemStack(Material.COBBLESTONE));
		// One tick lets the motor pull the cobblestone onto the first carpet. Each loop pass then
		// expects the item one carpet further on: s=0 gives "L. .. .. .. .. " and s=3 gives ".. ..
		// .. L. .. ".
		server.tick(1);
		for (int s = 0; s < 4; s++) {
			assertEquals(".. ".repeat(s) + "L. " + ".. ".repeat(4 - s), lanes(0, 10, 5));
			server.tick(20);
		}
		// Past the fifth carpet, the mover at X=7 puts the item into the chest at X=8, and every
		// lane is empty.
		assertEquals(1, count(inv(8, 64, 10), Material.COBBLESTONE));
		assertEquals(".. ".repeat(5), lanes(0, 10, 5));
	}

	@Test
	void repeaterDelaysTwoAndThreeFillOneLane() {
		motorLine(0, 14, 3);
		// Using the repeater raises its delay from 1 to 2. At delay 2 the three cobblestones land
		// only on left lanes, and after the next use, at delay 3, the next three fill the right
		// lanes.
		player.use(block(1, 65, 14));
		// The tick lets the mover read the new delay before any items arrive.
		server.tick(1);
		inv(0, 64, 14).addItem(new ItemStack(Material.COBBLESTONE, 3));
		server.tick(100);
		assertEquals("L. L. L. ", lanes(0, 14, 3));
		player.use(block(1, 65, 14));
		server.tick(1);
		inv(0, 64, 14).addItem(new ItemStack(Material.COBBLESTONE, 3));
		server.tick(100);
		assertEquals("LR LR LR ", lanes(0, 14, 3));
	}

	@Test
	void sneakClickingABeltShownToNoOneDropsItsItemOnce() {
		motorLine(0, 26, 2);
		// Teleporting far away leaves the belt unseen by any player while the item travels.
		player.teleport(new Location(world, 500, 64, 500));
		inv(0, 64, 26).addItem(new ItemStack(Material.COBBLESTONE));
		server.tick(21);
		// After 21 ticks the item sits on the second carpet's left lane.
		assertEquals(".. L. ", lanes(0, 26, 2));
		player.teleport(new Location(world, 3.5, 64, 28.5));
		// Sneaking while using the carpet takes the item off, and the lane check confirms it is
		// gone. The sneak is toggled back afterwards.
		player.toggleSneak();
		player.use(block(3, 64, 26));
		player.toggleSneak();
		assertEquals(".. .. ", lanes(0, 26, 2));
	}

	@Test
	void aDroppedItemIsTakenOnAndAnAddedCarpetExtendsTheLine() {
		motorLine(0, 18, 2);
		player.getInventory().setItemInMainHand(new ItemStack(Material.WHITE_CARPET));
		// A carpet placed at the end joins the mover's belt, which now counts three carpets.
		assertTrue(player.place(block(4, 64, 18)));
		assertEquals(3, Mover.getMover(block(1, 64, 18).getLocation()).getFullBelt().size());
		player.getInventory().setItemInMainHand(new ItemStack(Material.DIRT));
		// The thrown dirt lands on the first carpet, is taken on, and 100 ticks later waits on the
		// third carpet's left lane.
		player.throwHeld(block(2, 64, 18).getLocation());
		server.tick(100);
		assertEquals(".. .. L. ", lanes(0, 18, 3));
	}

	@Test
	void aSideMoverWithALeverPutsEachItemOnTheBeltOnce() {
		motorLine(0, 22, 4);
		placeFacingEast(Mover.getMoverStack(), 6, 64, 22);
		block(7, 64, 22).setType(Material.CHEST);
		// This chest at Z=20 and the side mover at Z=21 sit beside the third carpet. The player
		// stands south of the row while placing the mover, and the lever on it powers it.
		block(3, 64, 20).setType(Material.CHEST);
		player.teleport(new Location(world, 3.5, 64, 28.5));
		player.getInventory().setItemInMainHand(Mover.getMoverStack());
		assertTrue(player.place(block(3, 64, 21)));
		block(3, 65, 21).setType(Material.LEVER);
		inv(3, 64, 20).addItem(new ItemStack(Material.COBBLESTONE, 3));
		server.tick(300);
		// All three items reach the end chest, so none was lost or put on the belt twice.
		assertEquals(3, count(inv(7, 64, 22), Material.COBBLESTONE));
	}
}
