/*
 * Checks who may place a device and what breaking one leaves behind. It covers the permission and
 * research gates on placement, undoing a refused placement, breaks that another plugin has already
 * cancelled, and the drops of normal, creative and unresearched breaks. Each placement goes
 * through the place helper, which empties the player's message list first, so message assertions
 * see only that attempt. Each drop check first sweeps item entities away with takeDrops, so it
 * counts only what the break in question produced.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Furnace;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Crafter2;

class DevicePlacingTest extends ServerTestBase {

	/**
	 * Clears the messages before selecting the stack, so a later equality check on messages holds
	 * only this placement's output. Returns what the player's place call reports, which is false
	 * when the placement was refused.
	 */
	private static boolean place(CraftPlayer p, ItemStack stack, Block b) {
		p.messages.clear();
		p.getInventory().setItemInMainHand(stack);
		return p.place(b);
	}

	/** The stacks lying loose in the world, taken away. */
	private static List<ItemStack> takeDrops() {
		List<ItemStack> drops = new ArrayList<>();
		for (Entity e : world.getEntities())
			if (e instanceof Item item) {
				drops.add(item.getItemStack());
				// Removing each item entity keeps these stacks from being counted again by the
				// next sweep.
				item.remove();
			}
		return drops;
	}

	@Test
	void deniedPlacementIsUndoneAndABrokenDeviceDropsItsItemAndContents() {
		// With place permissions switched on, a player joined without permissions is refused. The
		// spot must stay air, and no device may be recorded there.
		config("Use Place Permissions", true);
		CraftPlayer builder = join("Builder", false);
		ItemStack generator = new CombustionGenerator(null).getDeviceStack();
		assertFalse(place(builder, generator, block(10, 64, 10)));
		assertEquals(List.of("You need the permission MT.CombustionGenerator to place a Combustion Generator."), builder.messages);
		assertEquals(Material.AIR, block(10, 64, 10).getType());
		assertFalse(Device.isDevice(block(10, 64, 10).getLocation()));
		// The mover's stack comes from a static factory, and its refusal names its own permission,
		// MT.Mover.
		assertFalse(place(builder, Mover.getMoverStack(), block(10, 64, 12)));
		assertEquals(List.of("You need the permission MT.Mover to place a Mover."), builder.messages);

		// The base player succeeds at a fresh spot. The five coal set as furnace fuel are what the
		// later break must drop alongside the device item.
		assertTrue(place(player, generator, block(12, 64, 10)));
		assertTrue(Device.isDevice(block(12, 64, 10).getLocation()));
		((Furnace) block(12, 64, 10).getState()).getInventory().setFuel(new ItemStack(Material.COAL, 5));
		// Sweeping here makes the empty-list check after the cancelled break meaningful.
		takeDrops();
		// a break another plugin has already cancelled, as region protection does
		BlockBreakEvent denied = new BlockBreakEvent(block(12, 64, 10), player);
		denied.setCancelled(true);
		server.getPluginManager().callEvent(denied);
		// A break cancelled before it reaches the device must leave the device registered and drop
		// nothing.
		assertTrue(Device.isDevice(block(12, 64, 10).getLocation()));
		assertEquals(List.of(), takeDrops());
		assertTrue(player.breakBlock(block(12, 64, 10)));
		assertFalse(Device.isDevice(block(12, 64, 10).getLocation()));
		List<ItemStack> drops = takeDrops();
		// A real break yields exactly two stacks: one device item similar to the placed stack, and
		// the five coal from the fuel slot.
		assertEquals(2, drops.size(), drops.toString());
		assertTrue(drops.stream().anyMatch(s -> s.isSimilar(generator) && s.getAmount() == 1), drops.toString());
		assertTrue(drops.contains(new ItemStack(Material.COAL, 5)), drops.toString());
	}

	@Test
	void theMtPermissionPlaceAllAndTechDecideWhoMayPlace() {
		config("Use Place Permissions", true);
		CraftPlayer granted = join("Granted", false);
		// Holding the exact MT.CombustionGenerator permission is enough for the generator. The
		// crafter also needs its research, which this player lacks.
		granted.permissions.add("MT.CombustionGenerator");
		assertTrue(place(granted, new CombustionGenerator(null).getDeviceStack(), block(20, 64, 10)));
		assertTrue(Device.isDevice(block(20, 64, 10).getLocation()));

		ItemStack crafter = new Crafter2(null).getDeviceStack();
		assertFalse(place(granted, crafter, block(22, 64, 10)));
		assertEquals(List.of("You need to research Crafting Automation before being able to place this!"), granted.messages);

		CraftPlayer all = join("All", false);
		// MT.PlaceAll lets a player place the crafter past the research requirement that stopped
		// the previous player.
		all.permissions.add("MT.PlaceAll");
		assertTrue(place(all, crafter, block(22, 64, 10)));
		assertTrue(Device.isDevice(block(22, 64, 10).getLocation()));

		// With the option off again, any freshly joined player may place.
		config("Use Place Permissions", false);
		assertTrue(place(join("Anyone", false), new CombustionGenerator(null).getDeviceStack(), block(24, 64, 10)));
	}

	@Test
	void breakingWithoutTheTechOrInCreativeGivesNoDeviceItem() {
		ItemStack crafter = new Crafter2(null).getDeviceStack();
		assertTrue(place(player, crafter, block(30, 64, 10)));
		takeDrops();
		// Cleared by hand, because breakBlock does not pass through the place helper.
		player.messages.clear();
		player.breakBlock(block(30, 64, 10));
		// Without Crafting Automation researched, the break gives this message and no crafter
		// item.
		assertEquals(List.of("You need to research Crafting Automation to get the drop for this device!"), player.messages);
		assertFalse(takeDrops().stream().anyMatch(s -> s.isSimilar(crafter)));

		// After the tech is unlocked, a creative-mode break still drops no device item while a
		// survival break does. The mode is set back to survival before the next break, so that
		// break is in survival.
		PlayerData.getPlayerData(player.getUniqueId().toString()).unlockTech("Crafting Automation");
		assertTrue(place(player, crafter, block(32, 64, 10)));
		player.setGameMode(GameMode.CREATIVE);
		player.breakBlock(block(32, 64, 10));
		player.setGameMode(GameMode.SURVIVAL);
		assertFalse(takeDrops().stream().anyMatch(s -> s.isSimilar(crafter)));
		assertTrue(place(player, crafter, block(34, 64, 10)));
		player.breakBlock(block(34, 64, 10));
		assertTrue(takeDrops().stream().anyMatch(s -> s.isSimilar(crafter)));
	}
}
