/*
 * Checks generators, a pump-to-boiler-to-steam-engine chain, battery drain and the overdriver on
 * the simulated server, with the power system switched on once for the whole class. Each test
 * builds at its own x range (0, 100, 200 and so on) so that grids from different tests never
 * touch. A test then ticks the server and reads a device's lastGen, its grid's total, a battery's
 * stored amount or how many items a chest has left. Devices are placed through PowerGridTest's
 * helper, so every power test sets them up the same way.
 */
package com.MT.xxxtrigger50xxx.Devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.Devices.Device.LiquidType;
import com.MT.xxxtrigger50xxx.Devices.Generators.ColdFusionReactor;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.PetroleumEngine;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Devices.Generators.SteamEngine;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Boiler;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
import com.MT.xxxtrigger50xxx.ServerTestBase;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.block.Furnace;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PowerTest extends ServerTestBase {

	/**
	 * Runs once before any test here, so every test sees the power system on; nothing in this
	 * class switches it off again.
	 */
	@BeforeAll
	static void powerOn() {
		config("Use Power System", true);
	}

	/**
	 * Lets the tests call place without qualifying it while still sharing PowerGridTest's
	 * placement steps.
	 */
	protected static Device place(Device proto, int x, int y, int z) {
		return PowerGridTest.place(proto, x, y, z);
	}

	/**
	 * Reads the inventory from the block's current state on each call, which is why the tests
	 * fetch it again after ticking instead of reusing the earlier one.
	 */
	static FurnaceInventory furnace(int x, int y, int z) {
		return ((Furnace) block(x, y, z).getState()).getInventory();
	}

	@Test
	void solarPanelFollowsTheSunAndWeather() {
		// With cloud coverage off, the panel's output depends only on the time of day and the
		// storm flag.
		config("Use Cloud Coverage", false);
		// 6000 ticks is noon in game time.
		world.setTime(6000);
		Device solar = place(new SolarPanel(null), 0, 64, 0);
		server.tick(60);
		assertTrue(solar.isProducingPower());
		// A clear noon gives 3 per generation step.
		assertEquals(3, solar.lastGen);
		world.setStorm(true);
		server.tick(40);
		// Integer halving turns 3 into 1 under a storm.
		assertEquals(1, solar.lastGen, "3 halved");
		// 13000 ticks is after sunset, so the panel produces nothing.
		world.setTime(13000);
		server.tick(40);
		assertFalse(solar.isProducingPower());
		world.setStorm(false);

		config("Use Cloud Coverage", true);
		// With cloud coverage on, right-clicking the panel reports the sky; the test accepts any
		// last message that mentions sky, cloud or overcast.
		player.use(block(0, 64, 0));
		assertTrue(player.messages.get(player.messages.size() - 1).matches(".*(sky|cloud|overcast).*"), player.messages.toString());
	}

	@Test
	void combustionGeneratorBurnsOneCoal() {
		CombustionGenerator gen = (CombustionGenerator) place(new CombustionGenerator(null), 100, 64, 0);
		furnace(100, 64, 0).setFuel(new ItemStack(Material.COAL));
		server.tick(60);
		FurnaceInventory inv = furnace(100, 64, 0);
		// The coal has left the fuel slot, and the smelting slot now holds a named status item
		// instead.
		assertNull(inv.getFuel());
		assertEquals("Producing Power", ChatColor.stripColor(inv.getSmelting().getItemMeta().getDisplayName()));
		assertEquals(15, gen.lastGen);
		// The generator is alone on its grid, so the grid's total equals its own 15.
		assertEquals(15, gen.getGrid().getLastGenerate());
		// 20 * 160 = 3200 ticks, 160 seconds, which the test expects to be long enough for one
		// coal to burn out.
		server.tick(20 * 160);
		assertEquals("No Fuel", ChatColor.stripColor(furnace(100, 64, 0).getSmelting().getItemMeta().getDisplayName()), "coal burnt out");
	}

	@Test
	void pumpBoilerAndSteamEngineMakePower() {
		// A water source sits under the pump for it to draw from.
		block(200, 63, 0).setType(Material.WATER);
		Device pump = place(new Pump(null), 200, 64, 0);
		// The wall blocks from the pump over to the polished diorite at x 203 lay the path the
		// water takes to the boiler below.
		for (int x = 200; x <= 202; x++) block(x, 65, 0).setType(Material.DIORITE_WALL);
		block(203, 65, 0).setType(Material.POLISHED_DIORITE);
		Boiler boiler = (Boiler) place(new Boiler(null), 203, 64, 0);
		block(203, 64, 1).setType(Material.DIORITE_WALL);
		block(203, 64, 2).setType(Material.POLISHED_DIORITE);
		Device engine = place(new SteamEngine(null), 203, 64, 3);
		// This generator and its coal power the pump, while the coal in the boiler's own furnace
		// heats it.
		place(new CombustionGenerator(null), 198, 64, 3);
		furnace(198, 64, 3).setFuel(new ItemStack(Material.COAL));
		furnace(203, 64, 0).setFuel(new ItemStack(Material.COAL));
		server.tick(200);
		assertEquals(Material.BARRIER, furnace(203, 64, 0).getSmelting().getType());
		assertTrue(pump.isPowered());
		// Either form proves water arrived: still stored as water, or already turned into steam.
		assertTrue(boiler.getStoredLiquid(LiquidType.WATER) > 0 || boiler.steam > 0);
		assertTrue(engine.isProducingPower());
		// 15 * 0.34 = 5.1, which is kept as 5.
		assertEquals(5, engine.lastGen, "15 at 0.34 without grindstones");
	}

	@Test
	void pumpAwayFromPlayersStillDrawsPowerForEachDelivery() {
		block(600, 63, 0).setType(Material.WATER);
		place(new Pump(null), 600, 64, 0);
		block(600, 65, 0).setType(Material.DIORITE_WALL);
		block(601, 65, 0).setType(Material.DIORITE_WALL);
		block(602, 65, 0).setType(Material.POLISHED_DIORITE);
		Device boiler = place(new Boiler(null), 602, 64, 0);
		// The battery is the only power source on the pump's grid, so every draw shows up in its
		// stored amount.
		Battery2 battery = (Battery2) place(new Battery2(null), 600, 64, 3);
		battery.setStored(1000);
		server.tick(80);
		// The boiler is expected to be full at 100 within 80 ticks.
		assertEquals(100, boiler.getStoredLiquid(LiquidType.WATER));
		// Moving the player 300 blocks away checks that the pump keeps drawing power with nobody
		// near it.
		player.teleport(new Location(world, 600.5, 64, 300.5));
		int before = battery.getStored();
		server.tick(300);
		// 300 ticks is 15 s: the pump's idle draw of 15, plus 5 deliveries at 3 each, plus the
		// battery's own 3, gives 15 + 15 + 3 = 33.
		assertEquals(before - 33, battery.getStored(), "15 s: pump idle 15 + 5 actions of 3, battery's own 3");
	}

	@Test
	void petroleumEngineBurnsPetrol() {
		Device engine = place(new PetroleumEngine(null), 300, 64, 0);
		engine.setStoredLiquid(LiquidType.PETROL, 100);
		server.tick(50);
		assertEquals(10, engine.lastGen);
		// At least 20 petrol is used in 50 ticks.
		assertTrue(engine.getStoredLiquid(LiquidType.PETROL) <= 80);
		// Grindstones on both sides raise the output from 10 to 30.
		block(299, 64, 0).setType(Material.GRINDSTONE);
		block(301, 64, 0).setType(Material.GRINDSTONE);
		server.tick(20);
		assertEquals(30, engine.lastGen);
		// With only 9 petrol left, the engine stops producing.
		engine.setStoredLiquid(LiquidType.PETROL, 9);
		server.tick(40);
		assertFalse(engine.isProducingPower());
	}

	@Test
	void coldFusionReactorAddsAHundred() {
		Device reactor = place(new ColdFusionReactor(null), 400, 64, 0);
		server.tick(60);
		// The reactor needs no fuel and adds 100, and as the only generator on its grid it sets
		// the grid's total too.
		assertEquals(100, reactor.lastGen);
		assertEquals(100, reactor.getGrid().getLastGenerate());
	}

	@Test
	void overdriverTakesItsLevelBackFromAMoverThatTurnsInvalid() {
		// Chests on both sides of the mover's spot serve as its source (west) and its target
		// (east).
		block(519, 64, 0).setType(Material.CHEST);
		block(521, 64, 0).setType(Material.CHEST);
		// The reactor four blocks south powers the overdriver placed at z 1, next to the mover.
		place(new ColdFusionReactor(null), 520, 64, 4);
		player.teleport(new Location(world, 520.5, 64, -6));
		player.getInventory().setItemInMainHand(new OverDriver(null).getDeviceStack());
		assertTrue(player.place(block(520, 64, 1)));
		server.tick(10);
		player.teleport(new Location(world, 527, 64, 0.5));
		player.getInventory().setItemInMainHand(Mover.getMoverStack());
		assertTrue(player.place(block(520, 64, 0)));
		Inventory from = ((Container) block(519, 64, 0).getState()).getInventory();
		from.addItem(new ItemStack(Material.COBBLESTONE, 64));
		// Lets the overdriver take hold of the mover before the mover's block is swapped out.
		server.tick(30);
		// the dropper is gone while the overdriver acts, and back before the mover checks itself
		block(520, 64, 0).setType(Material.STONE);
		server.tick(1);
		block(520, 64, 0).setType(Material.DROPPER);
		// Waits for both devices to settle before the 40-tick sample.
		server.tick(40);
		int before = from.getItem(0).getAmount();
		server.tick(40);
		// Four items in 40 ticks means two moves a second, which is the doubled rate.
		assertEquals(before - 4, from.getItem(0).getAmount(), "still twice a second");
	}

	@Test
	void overdriverDoublesAMoverWhilePowered() {
		block(499, 64, 0).setType(Material.CHEST);
		block(501, 64, 0).setType(Material.CHEST);
		place(new ColdFusionReactor(null), 500, 64, 4);
		player.teleport(new Location(world, 507, 64, 0.5));
		player.getInventory().setItemInMainHand(Mover.getMoverStack());
		assertTrue(player.place(block(500, 64, 0)));
		// The player stands south of the mover to place the overdriver right next to it.
		player.teleport(new Location(world, 500.5, 64, -6));
		player.getInventory().setItemInMainHand(new OverDriver(null).getDeviceStack());
		assertTrue(player.place(block(500, 64, 1)));
		Inventory from = ((Container) block(499, 64, 0).getState()).getInventory();
		from.addItem(new ItemStack(Material.COBBLESTONE, 64));
		// 60 ticks let the overdriver start boosting before the sample begins.
		server.tick(60);
		int before = from.getItem(0).getAmount();
		server.tick(40);
		assertEquals(before - 4, from.getItem(0).getAmount(), "powered: twice a second");

		// Breaking the reactor takes away the overdriver's only power.
		player.breakBlock(block(500, 64, 4));
		server.tick(40);
		before = from.getItem(0).getAmount();
		server.tick(40);
		// Two items in 40 ticks is the mover's unboosted rate of one a second.
		assertEquals(before - 2, from.getItem(0).getAmount(), "without power: once");
	}
}
