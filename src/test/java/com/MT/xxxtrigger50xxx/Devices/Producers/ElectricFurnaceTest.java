/*
 * Runs an electric furnace as a player would: it is placed from its device stack, loaded through
 * its menu, and left first without power and then with a cold fusion reactor beside it. The test
 * also checks that raw iron taken out before the player walks away is not smelted again while the
 * player is far off.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.Devices.Generators.ColdFusionReactor;
import com.MT.xxxtrigger50xxx.ServerTestBase;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Furnace;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ElectricFurnaceTest extends ServerTestBase {

	/**
	 * Places whatever stack is given from the main hand without checking the result; a failed
	 * placement only shows up in later asserts.
	 */
	static void place(ItemStack stack, int x, int y, int z) {
		player.getInventory().setItemInMainHand(stack);
		player.place(block(x, y, z));
	}

	@Test
	void smeltsOnGridPowerAndStopsWithout() {
		config("Use Power System", true);
		player.teleport(new Location(world, 2.5, 64, 2.5));
		place(new ElectricFurnace(null).getDeviceStack(), 0, 64, 0);
		FurnaceInventory inv = ((Furnace) block(0, 64, 0).getState()).getInventory();
		player.getInventory().setItem(1, new ItemStack(Material.RAW_IRON, 2));
		player.use(block(0, 64, 0));
		// In the open furnace view, raw slots 0 to 2 are the furnace and the next 27 are the main
		// inventory, so 3 + 27 + 1 is hotbar slot 1, where the raw iron is; picking it up and
		// clicking slot 0 puts it into the smelting slot.
		assertTrue(player.click(3 + 27 + 1, ClickType.LEFT) && player.click(0, ClickType.LEFT));
		server.tick(100);
		assertEquals("Not Enough Power", ChatColor.stripColor(inv.getFuel().getItemMeta().getDisplayName()));
		// The fuel slot holds the status item, and clicking it is refused.
		assertFalse(player.click(1, ClickType.LEFT), "the status slot is locked");
		assertNull(inv.getResult());
		player.closeInventory();
		place(new ColdFusionReactor(null).getDeviceStack(), 1, 64, 0);
		server.tick(300);
		// With the reactor in place, one of the two raw iron is smelted within 300 ticks, and one
		// is left.
		assertEquals(new ItemStack(Material.IRON_INGOT), inv.getResult());
		assertEquals(1, inv.getSmelting().getAmount());
		assertEquals(Material.GREEN_CONCRETE, inv.getFuel().getType());

		player.use(block(0, 64, 0));
		// Moves the last raw iron back to hotbar slot 1.
		assertTrue(player.click(0, ClickType.LEFT) && player.click(3 + 27 + 1, ClickType.LEFT));
		player.closeInventory();
		// The player goes 1000 blocks away for 300 ticks, then comes back before the result is
		// checked.
		player.teleport(new Location(world, 1000.5, 64, 0.5));
		server.tick(300);
		player.teleport(new Location(world, 2.5, 64, 2.5));
		server.tick(40);
		assertNull(inv.getSmelting());
		assertEquals(new ItemStack(Material.IRON_INGOT), inv.getResult(), "the raw iron taken out before leaving is not smelted again");
	}
}
