/*
 * Runs the manufacturing devices: assemblers whose recipe is picked through a selector window, a
 * crafter whose target item sits in slot 22, a crusher, sifter, incinerator, item forge and auto
 * timer. selectRecipe performs the same clicks a player would. Tests then put inputs in slot 0 and
 * read outputs from slots 15, 16 or 18 after a set number of ticks. One test turns the power
 * system on to measure each craft's draw and turns it off again afterwards.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Device.LiquidType;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.ServerTestBase;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.data.Powerable;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ManufacturingTest extends ServerTestBase {

	/** Opens the assembler, clicks slot 22 and picks the recipe whose result is named NAME. */
	static void selectRecipe(Device assembler, String name) {
		player.use(assembler.getLocation().getBlock());
		player.click(22, ClickType.LEFT);
		assertTrue(player.getOpenInventory().getTitle().contains("Recipe Selector"));
		// Scans selector slots 0 to 44 for an item whose display name contains NAME. Clicking it
		// must return the player to the assembler's own inventory, and if nothing matches the
		// helper fails the test instead of returning quietly.
		for (int i = 0; i <= 44; i++) {
			ItemStack s = viewItem(player, i);
			if (s != null && s.hasItemMeta() && s.getItemMeta().getDisplayName().contains(name)) {
				player.click(i, ClickType.LEFT);
				assertEquals(assembler.getInventory(), player.getOpenInventory().getTopInventory());
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	@Test
	void basicAssemblerMakesIronPlate() {
		Device asm = place(new BasicAssembler(null), 10, 64, 0);
		selectRecipe(asm, "Iron Plate");
		// The window is closed before ticking, so the device runs unattended.
		player.closeInventory();
		asm.getInventory().setItem(0, new ItemStack(Material.IRON_INGOT));
		// After 110 ticks the one iron ingot has become an iron plate in slot 15, and slot 0 is
		// empty.
		server.tick(110);
		assertTrue(MineItems.getIndustrialComponent("Iron Plate").isSimilar(asm.getInventory().getItem(15)));
		assertNull(asm.getInventory().getItem(0));
	}

	@Test
	void advancedAssemblerTakesPetrolFromItsTank() {
		AdvancedAssembler asm = (AdvancedAssembler) place(new AdvancedAssembler(null), 20, 64, 0);
		selectRecipe(asm, "Plastic Bar");
		Inventory inv = asm.getInventory();
		inv.setItem(0, new ItemStack(Material.COAL, 2));
		server.tick(110);
		// With no petrol stored, the status item in slot 4 names the missing liquid and nothing is
		// made.
		assertTrue(lore(inv.getItem(4)).contains("Not enough stored PETROL"), lore(inv.getItem(4)));
		assertNull(inv.getItem(15));

		// Adding 15 petrol lets exactly one craft run. It uses 10 petrol, leaving 5, and one of
		// the two coal.
		asm.setStoredLiquid(LiquidType.PETROL, 15);
		server.tick(100);
		assertTrue(MineItems.getIndustrialComponent("Plastic Bar").isSimilar(inv.getItem(15)));
		assertEquals(5, asm.getStoredLiquid(LiquidType.PETROL));
		assertEquals(1, inv.getItem(0).getAmount());
		player.closeInventory();
	}

	@Test
	void advancedAssemblerWhoseRecipeIsWipedOpensWithNoRecipeAndStops() {
		AdvancedAssembler asm = (AdvancedAssembler) place(new AdvancedAssembler(null), 60, 64, 0);
		selectRecipe(asm, "Plastic Bar");
		player.closeInventory();
		asm.setStoredLiquid(LiquidType.PETROL, 20);
		asm.getInventory().setItem(0, new ItemStack(Material.COAL, 2));
		// One craft spends one coal before the recipes are wiped. Afterwards the selector slot 22
		// shows a barrier and 100 more ticks use no coal. Recipes are restored before the
		// assertions, so later tests find them even if an assertion fails.
		server.tick(110);
		assertEquals(1, asm.getInventory().getItem(0).getAmount());
		command(player, "mt wipe recipes");
		player.use(asm.getLocation().getBlock());
		ItemStack target = viewItem(player, 22);
		player.closeInventory();
		server.tick(100);
		command(player, "mt default recipes");
		assertEquals(Material.BARRIER, target.getType());
		assertEquals(1, asm.getInventory().getItem(0).getAmount());
	}

	@Test
	void assemblersAndCrafterTakeTheirActionPowerForEachCraft() {
		config("Use Power System", true);
		Battery2[] batteries = new Battery2[3];
		Device[] crafters = { new AdvancedAssembler(null), new BasicAssembler(null), new Crafter2(null) };
		for (int i = 0; i < 3; i++) {
			// The three setups sit 30 blocks apart on Z=40, each a battery charged to 100 beside
			// one machine, so each battery's loss reflects only its neighbour.
			batteries[i] = (Battery2) place(new Battery2(null), 30 * i, 64, 40);
			batteries[i].setStored(100);
			crafters[i] = place(crafters[i], 30 * i + 1, 64, 40);
		}
		selectRecipe(crafters[0], "Plastic Bar");
		selectRecipe(crafters[1], "Iron Plate");
		player.closeInventory();
		((AdvancedAssembler) crafters[0]).setStoredLiquid(LiquidType.PETROL, 20);
		crafters[0].getInventory().setItem(0, new ItemStack(Material.COAL, 2));
		crafters[1].getInventory().setItem(0, new ItemStack(Material.IRON_INGOT, 2));
		crafters[2].getInventory().setItem(22, new ItemStack(Material.STICK));
		crafters[2].getInventory().setItem(0, new ItemStack(Material.OAK_PLANKS, 4));
		server.tick(200);
		// Power goes back off right after the run, so the remaining tests are unpowered.
		config("Use Power System", false);
		// 10 s of idle draw and the battery's own pulls leave 89; each of the two crafts takes 5 (the crafter 2)
		assertEquals(89 - 2 * 5, batteries[0].getStored());
		assertEquals(89 - 2 * 5, batteries[1].getStored());
		assertEquals(89 - 2 * 2, batteries[2].getStored());
		assertEquals(new ItemStack(Material.STICK, 4), crafters[2].getInventory().getItem(16));
	}

	@Test
	void crafterCraftsTargetFromGrid() {
		Device crafter = place(new Crafter2(null), 30, 64, 0);
		Inventory inv = crafter.getInventory();
		inv.setItem(22, new ItemStack(Material.STICK));
		inv.setItem(0, new ItemStack(Material.OAK_PLANKS, 3));
		// Three planks allow one craft: two become 4 sticks in slot 15 and one stays behind. That
		// is too few for another craft, so the fail reason then names the planks.
		server.tick(70);
		assertEquals(new ItemStack(Material.STICK, 4), inv.getItem(15));
		assertEquals(1, inv.getItem(0).getAmount());
		server.tick(60);
		assertEquals("Missing Ingredient - OAK PLANKS", crafter.getFailReason());
	}

	@Test
	void crusherSifterIncineratorAndForge() {
		Device crusher = place(new Crusher(null), 40, 64, 0);
		Device sifter = place(new Sifter(null), 42, 64, 0);
		Device incinerator = place(new Incinerator(null), 44, 64, 0);
		Device forge = place(new ItemForge(null), 46, 64, 0);
		crusher.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 5));
		sifter.getInventory().setItem(0, new ItemStack(Material.SAND, 5));
		incinerator.getInventory().setItem(0, new ItemStack(Material.DIRT, 5));
		ItemStack target = MineItems.getIndustrialComponent("Iron Plate");
		forge.getInventory().setItem(22, target);
		// In 40 ticks the crusher turns one cobblestone into one gravel in slot 18, the sifter
		// uses one sand for a random loot item or nothing, and the incinerator destroys two dirt.
		// The forge puts copies of its slot-22 target into slots 15 and 16 and keeps the target.
		server.tick(40);
		assertEquals(new ItemStack(Material.GRAVEL), crusher.getInventory().getItem(18));
		assertEquals(4, crusher.getInventory().getItem(0).getAmount());
		assertEquals(4, sifter.getInventory().getItem(0).getAmount());
		ItemStack loot = sifter.getInventory().getItem(18);
		assertTrue(loot == null || List.of(Material.IRON_NUGGET, Material.FEATHER, Material.STICK, Material.BONE, Material.GOLD_NUGGET,
				Material.FLINT, Material.SAND).contains(loot.getType()), String.valueOf(loot));
		assertEquals(3, incinerator.getInventory().getItem(0).getAmount());
		assertTrue(target.isSimilar(forge.getInventory().getItem(15)));
		assertTrue(target.isSimilar(forge.getInventory().getItem(16)));
		assertTrue(TUItems.isValid(forge.getInventory().getItem(22)));
	}

	@Test
	void autoTimerPulsesObserverEveryThreeSeconds() {
		place(new AutoTimer(null), 50, 64, 0);
		block(51, 64, 0).setType(Material.OBSERVER);
		Device.getDevice(block(50, 64, 0).getLocation()).getInventory().setItem(0, new ItemStack(Material.COBBLESTONE, 3));
		// Counts rising edges of the observer's powered state, from off to on, over 200 ticks.
		int pulses = 0;
		boolean was = false;
		for (int t = 0; t < 200; t++) {
			server.tick(1);
			boolean on = ((Powerable) block(51, 64, 0).getBlockData()).isPowered();
			if (on && !was) pulses++;
			was = on;
		}
		// 10 s: the first pulse at once, then one every 3 s
		assertEquals(4, pulses);
		// an observer broken while pulsed is not put back when the pulse ends
		while (!((Powerable) block(51, 64, 0).getBlockData()).isPowered()) server.tick(1);
		// The observer is broken during a pulse, and 10 ticks let that pulse end. The spot must
		// stay air.
		player.breakBlock(block(51, 64, 0));
		server.tick(10);
		assertEquals(Material.AIR, block(51, 64, 0).getType());
	}
}
