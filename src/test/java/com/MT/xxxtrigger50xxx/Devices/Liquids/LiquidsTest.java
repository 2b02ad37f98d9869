/*
 * Covers the liquid chain on one shared world, with each test on its own X range. A pump draws
 * water, or oil inside a zone made with the mt create rz command. Pipes of diorite wall ending in
 * polished diorite deliver the liquid to devices. A barrel pump moves liquid between its tank and
 * barrel items, and an oil refinery's recipe follows the delay of a repeater above it. The oil
 * test moves the player back to the origin when it finishes.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Device.LiquidType;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.ServerTestBase;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Repeater;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LiquidsTest extends ServerTestBase {

	@Test
	void pumpOnWaterFillsBoilerThroughDioriteWall() {
		// The water below the pump is its source. The wall pipe starts above the pump and ends in
		// polished diorite over the boiler.
		block(10, 63, 0).setType(Material.WATER);
		Device pump = place(new Pump(null), 10, 64, 0);
		block(10, 65, 0).setType(Material.DIORITE_WALL);
		block(11, 65, 0).setType(Material.DIORITE_WALL);
		block(12, 65, 0).setType(Material.POLISHED_DIORITE);
		Device boiler = place(new Boiler(null), 12, 64, 0);
		server.tick(80);
		assertEquals(100, boiler.getStoredLiquid(LiquidType.WATER));

		// Once the boiler is emptied and the water replaced with stone, nothing more arrives. The
		// pump's window item in slot 13 then states the cause.
		boiler.setStoredLiquid(LiquidType.WATER, 0);
		block(10, 63, 0).setType(Material.STONE);
		server.tick(80);
		assertEquals(0, boiler.getStoredLiquid(LiquidType.WATER));
		player.use(pump.getLocation().getBlock());
		assertTrue(lore(viewItem(player, 13)).contains("No water beneath pump"), lore(viewItem(player, 13)));
		player.closeInventory();
	}

	@Test
	void pumpWithoutPipeAboveSaysSo() {
		block(20, 63, 0).setType(Material.WATER);
		// No pipe is built, so the fail reason names the missing diorite wall above.
		Device pump = place(new Pump(null), 20, 64, 0);
		server.tick(80);
		assertEquals("No connected pipe (Diorite Wall) above", pump.getFailReason());
	}

	@Test
	void pumpInOilZoneFeedsOilRefineriesSetToOil() {
		player.teleport(new Location(world, 100.5, 64, 0.5));
		// The zone command runs while the player stands at X=100. With stone rather than water
		// under the pump, the pump still yields oil there.
		command(player, "mt create rz OIL 1000 5");
		block(102, 63, 0).setType(Material.STONE);
		place(new Pump(null), 102, 64, 0);
		block(102, 65, 0).setType(Material.DIORITE_WALL);
		block(102, 65, 1).setType(Material.POLISHED_DIORITE);
		OilRefinery ref = (OilRefinery) place(new OilRefinery(null), 103, 65, 1);
		Device boiler = place(new Boiler(null), 101, 65, 1);
		server.tick(60);
		// The refinery receives oil and turns some into petrol, while the boiler on the same pipe
		// end gets no water, so the pipe carries only what the pump produces.
		assertTrue(ref.getStoredLiquid(LiquidType.OIL) > 0 && ref.getStoredLiquid(LiquidType.PETROL) > 0);
		assertEquals(0, boiler.getStoredLiquid(LiquidType.WATER));

		// Delay 2 selects Heavy Oil Cracking, following the recipe cycle in the refinery test. It
		// fails with Not enough water and takes no oil.
		Block rep = block(103, 66, 1);
		rep.setType(Material.REPEATER);
		Repeater delay = (Repeater) rep.getBlockData();
		delay.setDelay(2);
		rep.setBlockData(delay);
		ref.setStoredLiquid(LiquidType.OIL, 0);
		server.tick(80);
		assertEquals(0, ref.getStoredLiquid(LiquidType.OIL));
		assertEquals("Not enough water", ref.getFailReason());
		// The player is moved back so later tests do not run from inside the zone.
		player.teleport(new Location(world, 0.5, 64, 0.5));
	}

	@Test
	void barrelPumpEmptiesAndFillsBarrelsAgain() {
		Device bp = place(new BarrelPump(null), 30, 64, 0);
		Inventory inv = bp.getInventory();
		bp.setStoredLiquid(LiquidType.OIL, 200);
		// Barrels go in at slot 0 and results come out at slot 18. With 200 oil stored, one empty
		// barrel is filled and 100 oil leaves the tank, so each barrel carries 100.
		inv.setItem(0, MineItems.getBarrelStack());
		server.tick(40);
		ItemStack full = inv.getItem(18);
		assertTrue(TUItems.hasLoreLineNoColor(full, "Stored: OIL"), lore(full));
		assertEquals(100, bp.getStoredLiquid(LiquidType.OIL));

		inv.setItem(18, null);
		// Feeding the full barrel back empties it into the tank, raising it from 100 to 200, and a
		// plain barrel comes out.
		inv.setItem(0, full);
		server.tick(40);
		assertEquals(200, bp.getStoredLiquid(LiquidType.OIL));
		ItemStack empty = inv.getItem(18);
		assertTrue(MineItems.isBarrelStack(empty), lore(empty));

		inv.setItem(18, null);
		inv.setItem(0, empty);
		server.tick(40);
		assertTrue(TUItems.hasLoreLineNoColor(inv.getItem(18), "Stored: OIL"));
		assertEquals(100, bp.getStoredLiquid(LiquidType.OIL));

		// Slot 18 still holds the last filled barrel and slots 19 to 25 are blocked with stone, so
		// the next filled barrel goes to slot 26. The second barrel stays in slot 1, and only 100
		// oil is spent.
		for (int slot = 19; slot <= 25; slot++) inv.setItem(slot, new ItemStack(Material.STONE));
		bp.setStoredLiquid(LiquidType.OIL, 200);
		inv.setItem(0, MineItems.getBarrelStack());
		inv.setItem(1, MineItems.getBarrelStack());
		server.tick(40);
		assertTrue(TUItems.hasLoreLineNoColor(inv.getItem(26), "Stored: OIL"));
		assertTrue(MineItems.isBarrelStack(inv.getItem(1)), "the second barrel waits for a free output slot");
		assertEquals(100, bp.getStoredLiquid(LiquidType.OIL));
	}

	@Test
	void barrelPumpPipesOnlyTheLiquidItHolds() {
		Device bp = place(new BarrelPump(null), 50, 64, 0);
		block(51, 64, 0).setType(Material.DIORITE_WALL);
		block(52, 64, 0).setType(Material.POLISHED_DIORITE);
		Device boiler = place(new Boiler(null), 53, 64, 0);
		// All 30 water pass from the barrel pump through the pipe into the boiler, leaving the
		// pump empty.
		bp.setStoredLiquid(LiquidType.WATER, 30);
		server.tick(40);
		assertEquals(30, boiler.getStoredLiquid(LiquidType.WATER));
		assertEquals(0, bp.getStoredLiquid(LiquidType.WATER));
	}

	@Test
	void oilRefineryRecipeFollowsRepeaterAndConverts() {
		OilRefinery ref = (OilRefinery) place(new OilRefinery(null), 40, 64, 0);
		Block rep = block(40, 65, 0);
		rep.setType(Material.REPEATER);
		// Each use of the repeater raises its delay and the refinery announces the new recipe.
		// Four uses from the default delay of 1 run through 2, 3, 4 and back to 1, so 2 is Heavy
		// Oil Cracking, 3 Light Oil Cracking, 4 Lubricant Processing and 1 Oil Cracking.
		String[] names = { "Heavy Oil Cracking", "Light Oil Cracking", "Lubricant Processing", "Oil Cracking" };
		for (String name : names) {
			player.messages.clear();
			player.use(rep);
			server.tick(1);
			assertEquals("Oil Refinery recipe is now set to " + name + ".", player.messages.get(0));
		}
		assertEquals(1, ((Repeater) rep.getBlockData()).getDelay());
		// Oil Cracking turns 30 oil into 10 each of petrol, heavy oil and light oil within 40
		// ticks.
		ref.setStoredLiquid(LiquidType.OIL, 30);
		server.tick(40);
		assertEquals(0, ref.getStoredLiquid(LiquidType.OIL));
		assertEquals(10, ref.getStoredLiquid(LiquidType.PETROL));
		assertEquals(10, ref.getStoredLiquid(LiquidType.HEAVYOIL));
		assertEquals(10, ref.getStoredLiquid(LiquidType.LIGHTOIL));

		// Delay 4 switches to Lubricant Processing, which yields 10 lubricant in the next 40
		// ticks.
		Repeater lubricant = (Repeater) rep.getBlockData();
		lubricant.setDelay(4);
		rep.setBlockData(lubricant);
		server.tick(40);
		assertEquals(10, ref.getStoredLiquid(LiquidType.LUBRICANT));
		player.use(ref.getLocation().getBlock());
		// The status item in slot 13 must name the recipe and must not complain about water.
		String lamp = ChatColor.stripColor(lore(viewItem(player, 13)));
		assertTrue(lamp.contains("Recipe: Lubricant Processing") && !lamp.contains("Not enough water"), lamp);
		player.closeInventory();

		// an output without room for what a recipe makes stops it, and nothing is taken
		ref.setStoredLiquid(LiquidType.HEAVYOIL, 10);
		// With lubricant at 95 there is no room for a batch, so the heavy oil is left untouched.
		// The same happens for Oil Cracking once petrol is at 95.
		ref.setStoredLiquid(LiquidType.LUBRICANT, 95);
		server.tick(40);
		assertEquals(10, ref.getStoredLiquid(LiquidType.HEAVYOIL));
		assertEquals("No space for lubricant output.", ref.getFailReason());
		lubricant.setDelay(1);
		rep.setBlockData(lubricant);
		ref.setStoredLiquid(LiquidType.OIL, 30);
		ref.setStoredLiquid(LiquidType.PETROL, 95);
		server.tick(40);
		assertEquals(30, ref.getStoredLiquid(LiquidType.OIL));
		assertEquals("No space for oil cracking output.", ref.getFailReason());
	}
}
