/*
 * Tests movers. Each one takes an item from the container behind it and passes it to the container
 * in front, one per 20 ticks. The tests cover the mover's item list and the wire tool's switch to
 * a blocklist, delivery into a crafter whose grid is full, and a double chest feeding a chest
 * minecart. The inv, count and placeFacingEast helpers are also used by BeltTest.
 */
package com.MT.xxxtrigger50xxx.Devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Crafter2;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.ServerTestBase;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MoverTest extends ServerTestBase {

	static Inventory inv(int x, int y, int z) {
		// Reads the inventory of the container block at the spot. The cast throws
		// ClassCastException if the block is not a container.
		return ((Container) block(x, y, z).getState()).getInventory();
	}

	static int count(Inventory inv, Material m) {
		int n = 0;
		// Adds up the amounts of every non-empty slot of type m, so split stacks count together.
		for (ItemStack s : inv.getContents()) if (s != null && s.getType() == m) n += s.getAmount();
		return n;
	}

	/** The player, standing east of B and looking at it, places STACK there (a dropper then faces east). */
	static void placeFacingEast(ItemStack stack, int x, int y, int z) {
		// Standing seven blocks east, level with the block's Z centre, puts the player west-facing
		// toward it, and the placement then faces the block east.
		player.teleport(new Location(world, x + 7, y, z + 0.5));
		player.getInventory().setItemInMainHand(stack);
		assertTrue(player.place(block(x, y, z)));
	}

	@Test
	void moverCarriesOneItemASecondAndItsContentsAreTheList() {
		block(2, 64, 3).setType(Material.CHEST);
		block(4, 64, 3).setType(Material.CHEST);
		placeFacingEast(Mover.getMoverStack(), 3, 64, 3);
		Inventory from = inv(2, 64, 3), to = inv(4, 64, 3);
		from.addItem(new ItemStack(Material.COBBLESTONE, 3));
		// One item moves at once and the next 20 ticks later. The 20 ticks after the second check
		// move the third, so three cobblestone are in the target from here on.
		server.tick(1);
		assertEquals(1, count(to, Material.COBBLESTONE));
		server.tick(20);
		assertEquals(2, count(to, Material.COBBLESTONE));
		server.tick(20);

		// dirt put in the mover's own window (titled after the item it was placed from) is the list
		player.getInventory().setItemInMainHand(null);
		player.use(block(3, 64, 3));
		assertTrue(player.getOpenInventory().getTitle().contains("Mover"));
		// With dirt as the only list entry, only the two dirt move during the 40 ticks, and the
		// two new cobblestone stay behind.
		player.getOpenInventory().getTopInventory().setItem(0, new ItemStack(Material.DIRT));
		player.closeInventory();
		from.addItem(new ItemStack(Material.COBBLESTONE, 2), new ItemStack(Material.DIRT, 2));
		server.tick(40);
		assertEquals(3, count(to, Material.COBBLESTONE));
		assertEquals(2, count(to, Material.DIRT));

		// The wire tool switches the list to a blocklist. Now the two waiting cobblestone move,
		// raising the count to 5, and the new dirt stays in the source chest.
		player.getInventory().setItemInMainHand(MineItems.getWireTool());
		player.use(block(3, 64, 3));
		assertTrue(player.messages.contains("Mover is set to a Blocklist."), player.messages.toString());
		from.addItem(new ItemStack(Material.DIRT));
		server.tick(40);
		assertEquals(5, count(to, Material.COBBLESTONE));
		assertEquals(1, count(from, Material.DIRT));
	}

	@Test
	void moverIntoACrafterWithNoFreeGridSlotLosesNoItem() {
		block(2, 64, 5).setType(Material.CHEST);
		Device crafter = place(new Crafter2(null), 4, 64, 5);
		crafter.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 8));
		// Slot 0 and the eight other grid slots (1, 2, 9, 10, 11, 18, 19, 20) are all taken, so
		// the only home for the incoming cobblestone is slot 0's stack, which grows from 8 to 9.
		for (int s : new int[] {1, 2, 9, 10, 11, 18, 19, 20}) crafter.getInventory().setItem(s, new ItemStack(Material.DIRT));
		placeFacingEast(Mover.getMoverStack(), 3, 64, 5);
		inv(2, 64, 5).addItem(new ItemStack(Material.COBBLESTONE));
		server.tick(21);
		assertEquals(9, crafter.getInventory().getItem(0).getAmount());
		// a tool never stacks, so a second one stays in the chest
		crafter.getInventory().setItem(0, new ItemStack(Material.SHEARS));
		inv(2, 64, 5).addItem(new ItemStack(Material.SHEARS));
		server.tick(20);
		assertEquals(1, count(inv(2, 64, 5), Material.SHEARS));
	}

	@Test
	void moverEmptiesADoubleChestIntoAChestMinecartOnARail() {
		// Chests placed at Z=7 and Z=8 join into a double chest. Slot 40 lies in its second half,
		// so the mover must read the whole double inventory to find the items.
		placeFacingEast(new ItemStack(Material.CHEST), 2, 64, 7);
		placeFacingEast(new ItemStack(Material.CHEST), 2, 64, 8);
		block(4, 64, 7).setType(Material.RAIL);
		StorageMinecart cart = (StorageMinecart) world.spawnEntity(new Location(world, 4.5, 64, 7.5), EntityType.MINECART_CHEST);
		placeFacingEast(Mover.getMoverStack(), 3, 64, 7);
		inv(2, 64, 7).setItem(40, new ItemStack(Material.COBBLESTONE, 2));
		server.tick(21);
		// The cart sits on a rail in front of the mover and receives both cobblestone within 21
		// ticks, one at the first tick and one 20 ticks later.
		assertEquals(2, count(cart.getInventory(), Material.COBBLESTONE));
	}
}
