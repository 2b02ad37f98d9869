/*
 * Covers the automatic producer devices (breeder, butcher, collector, harvester, logger, milker,
 * miner, planter, plucker, shearer and deep drill). Each test builds at its own x offset, puts its
 * tool, feed or buckets into slot 0, spawns animals or sets blocks nearby, and ticks the server.
 * It then checks output from slot 18 upward, the device's fail reason, or tool damage. The place
 * helper stands the player close by and lays a stone floor, so devices are placed as a player
 * would place them.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Device.LiquidType;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
import com.MT.xxxtrigger50xxx.ResourceZone;
import com.MT.xxxtrigger50xxx.ServerTestBase;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftAnimal;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Sheep;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.Test;

class ProducersTest extends ServerTestBase {

	/** Moves the player next to (x, y, z) and places the device stack there, as a player does. */
	protected static Device place(Device proto, int x, int y, int z) {
		// The player stands two blocks east of the spot, close enough to place there.
		player.teleport(new Location(world, x + 2.5, y, z + 0.5));
		// A stone block under the spot keeps the device from resting on air.
		block(x, y - 1, z).setType(Material.STONE);
		return ServerTestBase.place(proto, x, y, z);
	}

	static Entity spawn(EntityType type, double x, double y, double z) {
		return world.spawnEntity(new Location(world, x, y, z), type);
	}

	/**
	 * Counts entities of the type across the whole world, not just near one device.
	 */
	static long count(EntityType type) {
		return world.getEntities().stream().filter(e -> e.getType() == type).count();
	}

	@Test
	void breederFeedsAdultAnimalsInRangeOnce() {
		Device d = place(new AutoBreeder(null), 0, 64, 0);
		d.getInventory().setItem(0, new ItemStack(Material.WHEAT, 5));
		// Both cows are within six blocks of the breeder, one to the east and one to the west.
		Animals a = (Animals) spawn(EntityType.COW, 5, 64, 0), b = (Animals) spawn(EntityType.COW, -6, 64, 0);
		CraftAnimal baby = (CraftAnimal) spawn(EntityType.COW, 0, 64, 5);
		// An age of -24000 makes this cow a baby, which the breeder must skip.
		baby.setAge(-24000);
		// Twenty blocks out is beyond the breeder's range.
		Animals far = (Animals) spawn(EntityType.COW, 20, 64, 0);
		server.tick(100);
		assertTrue(a.isLoveMode() && b.isLoveMode());
		assertFalse(baby.isLoveMode() || far.isLoveMode());
		// 5 wheat minus one for each of the two adults leaves 3.
		assertEquals(3, d.getInventory().getItem(0).getAmount());
		server.tick(100);
		assertEquals(3, d.getInventory().getItem(0).getAmount(), "fed animals wait for their cooldown");
		assertEquals("Animals feeding on cooldown", d.getFailReason());
	}

	@Test
	void butcherCullsOnlyHerdsAboveSeven() {
		Device d = place(new AutoButcher(null), 100, 64, 0);
		ItemStack sword = new ItemStack(Material.IRON_SWORD);
		d.getInventory().setItem(0, sword);
		// Eight cows is one more than the butcher leaves alone.
		for (int i = 0; i < 8; i++) spawn(EntityType.COW, 102 + i, 64, 3);
		server.tick(100);
		assertEquals(7, world.getNearbyEntities(d.getLocation(), 16, 16, 16).stream().filter(e -> e.getType() == EntityType.COW).count());
		// One kill wears the sword by 2.
		assertEquals(2, ((Damageable) d.getInventory().getItem(0).getItemMeta()).getDamage());
		server.tick(100);
		assertEquals(7, world.getNearbyEntities(d.getLocation(), 16, 16, 16).stream().filter(e -> e.getType() == EntityType.COW).count());
		// Once seven are left, the butcher waits and reports that it needs eight.
		assertEquals("Need 8 adults nearby", d.getFailReason());
	}

	@Test
	void butcherAndPluckerDrawActionPowerForEachKillAndFeather() {
		config("Use Power System", true);
		// Each device gets its own battery, so the two draws can be measured apart.
		Battery2 butcherPower = (Battery2) place(new Battery2(null), 1400, 64, 3), pluckerPower = (Battery2) place(new Battery2(null), 1430, 64, 3);
		butcherPower.setStored(500);
		pluckerPower.setStored(500);
		Device butcher = place(new AutoButcher(null), 1400, 64, 0);
		butcher.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
		place(new AutoPlucker(null), 1430, 64, 0);
		server.tick(100);
		// The first 100 ticks settle the devices, and the next 100 measure idle draw alone (b0 -
		// b1, p0 - p1).
		int b0 = butcherPower.getStored(), p0 = pluckerPower.getStored();
		server.tick(100);
		int b1 = butcherPower.getStored(), p1 = pluckerPower.getStored();
		for (int i = 0; i < 8; i++) spawn(EntityType.COW, 1402 + i, 64, 3);
		spawn(EntityType.CHICKEN, 1433, 64, 3);
		server.tick(100);
		assertEquals(7, world.getNearbyEntities(butcher.getLocation(), 16, 16, 16).stream().filter(e -> e.getType() == EntityType.COW).count());
		// During the kill round, the drop equals the idle draw plus 5 for the single kill.
		assertEquals(b0 - b1 + 5, b1 - butcherPower.getStored(), "idle draw plus 5 for the kill");
		assertEquals(p0 - p1 + 5, p1 - pluckerPower.getStored(), "idle draw plus 5 for the feather");
		// Switches power off again so later tests in this class run without it.
		config("Use Power System", false);
	}

	@Test
	void collectorTakesNearbyDropsThatPassItsFilter() {
		Device d = place(new AutoCollector(null), 200, 64, 0);
		// The cobblestone in slot 0 acts as the filter.
		d.getInventory().setItem(0, new ItemStack(Material.COBBLESTONE));
		Item dirt = world.dropItem(new Location(world, 205.5, 64, 5.5), new ItemStack(Material.DIRT, 3));
		world.dropItem(new Location(world, 195.5, 64, 5.5), new ItemStack(Material.COBBLESTONE, 2));
		server.tick(100);
		// Both cobblestone land as one stack in the first output slot, and nothing else is
		// collected.
		assertEquals(new ItemStack(Material.COBBLESTONE, 2), d.getInventory().getItem(18));
		assertFalse(dirt.isDead(), "an item outside the filter stays");
		assertNull(d.getInventory().getItem(19));
	}

	@Test
	void harvesterTakesRipeCropsOnly() {
		Device d = place(new AutoHarvester(null), 300, 64, 0);
		// Both crops sit on farmland: the one at x 302 is at age 7, which is ripe for wheat, and
		// the one at x 303 is at age 3.
		for (int x = 302; x <= 303; x++) {
			block(x, 63, 2).setType(Material.FARMLAND);
			Block crop = block(x, 64, 2);
			crop.setType(Material.WHEAT);
			Ageable age = (Ageable) crop.getBlockData();
			age.setAge(x == 302 ? 7 : 3);
			crop.setBlockData(age);
		}
		server.tick(100);
		assertEquals(Material.WHEAT, block(302, 64, 2).getType(), "no hoe, no harvest");
		assertEquals("Missing hoes", d.getFailReason());
		d.getInventory().setItem(0, new ItemStack(Material.WOODEN_HOE));
		server.tick(100);
		assertEquals(Material.AIR, block(302, 64, 2).getType());
		assertEquals(Material.WHEAT, block(303, 64, 2).getType());
		// A ripe harvest yields wheat first and seeds in the next slot.
		assertEquals(Material.WHEAT, d.getInventory().getItem(18).getType());
		assertEquals(Material.WHEAT_SEEDS, d.getInventory().getItem(19).getType());
	}

	@Test
	void loggerBreaksLogsWithinTen() {
		Device d = place(new AutoLogger(null), 400, 64, 0);
		d.getInventory().setItem(0, new ItemStack(Material.STONE_AXE));
		// The birch log is 5, 6 and 5 blocks away on each axis; the oak log is 11 blocks east,
		// outside range.
		block(405, 70, 5).setType(Material.BIRCH_LOG);
		block(411, 64, 0).setType(Material.OAK_LOG);
		server.tick(60);
		assertEquals(Material.AIR, block(405, 70, 5).getType());
		assertEquals(new ItemStack(Material.BIRCH_LOG), d.getInventory().getItem(18));
		assertEquals(Material.OAK_LOG, block(411, 64, 0).getType());
		assertNull(d.getInventory().getItem(19));
	}

	@Test
	void milkerFillsABucketPerCow() {
		Device d = place(new AutoMilker(null), 500, 64, 0);
		// There are three buckets; the sheep to the west must not be milked.
		d.getInventory().setItem(0, new ItemStack(Material.BUCKET, 3));
		spawn(EntityType.COW, 503, 64, 3);
		spawn(EntityType.SHEEP, 497, 64, 3);
		server.tick(100);
		assertEquals(new ItemStack(Material.MILK_BUCKET), d.getInventory().getItem(18));
		assertNull(d.getInventory().getItem(19));
		assertEquals(2, d.getInventory().getItem(0).getAmount());
	}

	@Test
	void minerMinesTheLayerBelowOrRollsTheOreTable() {
		// In mode 1 the miner breaks real blocks on the layer two below, here y 62.
		config("Miner Mode", 1);
		config("Pickaxe Damage Amount", 0.99);
		Device d = place(new AutoMiner(null), 600, 64, 0);
		d.getInventory().setItem(0, new ItemStack(Material.WOODEN_PICKAXE));
		block(603, 62, 3).setType(Material.IRON_ORE);
		block(597, 62, 3).setType(Material.COAL_ORE);
		// Ten blocks east is outside the 15x15 layer, which reaches 7 each way.
		block(610, 62, 0).setType(Material.STONE);
		server.tick(80);
		assertEquals(Material.AIR, block(597, 62, 3).getType());
		assertEquals(Material.IRON_ORE, block(603, 62, 3).getType(), "a wooden pickaxe cannot break iron ore");
		assertEquals(Material.STONE, block(610, 62, 0).getType(), "outside the 15x15 layer");
		assertEquals(Material.COAL, d.getInventory().getItem(18).getType());
		assertEquals(1, ((Damageable) d.getInventory().getItem(0).getItemMeta()).getDamage(), "a damage of 0.99 wears 1 whenever its roll passes, here always");
		config("Pickaxe Damage Amount", 1);
		// Mode 0 with damage 1 is expected to wear 2 per item dug.
		config("Miner Mode", 0);
		Device v = place(new AutoMiner(null), 700, 64, 0);
		v.getInventory().setItem(0, new ItemStack(Material.IRON_PICKAXE));
		server.tick(60);
		int dug = v.getOutputItems().size();
		assertTrue(dug >= 2);
		assertEquals(2 * dug, ((Damageable) v.getInventory().getItem(0).getItemMeta()).getDamage());
		config("Miner Mode", 2);
	}

	@Test
	void planterPlantsSaplingsThenSeedsOnFarmland() {
		Device d = place(new AutoPlanter(null), 800, 64, 0);
		// The dirt takes a sapling, and the farmland (which needs the hoe) takes seeds.
		block(804, 63, 0).setType(Material.DIRT);
		block(802, 63, 2).setType(Material.FARMLAND);
		Inventory inv = d.getInventory();
		inv.setItem(0, new ItemStack(Material.OAK_SAPLING, 2));
		inv.setItem(1, new ItemStack(Material.WHEAT_SEEDS, 3));
		inv.setItem(2, new ItemStack(Material.IRON_HOE));
		server.tick(100);
		assertEquals(Material.OAK_SAPLING, block(804, 64, 0).getType());
		assertEquals(Material.AIR, block(802, 64, 2).getType(), "a sapling planted takes the whole action");
		server.tick(100);
		assertEquals(Material.WHEAT, block(802, 64, 2).getType());
		// Exactly one seed and one sapling have been used.
		assertEquals(2, inv.getItem(1).getAmount());
		assertEquals(1, inv.getItem(0).getAmount());
	}

	@Test
	void pluckerAndShearerTakeFromTheirAnimals() {
		// The plucker needs no tool in slot 0.
		Device p = place(new AutoPlucker(null), 900, 64, 0);
		spawn(EntityType.CHICKEN, 903, 64, 3);
		server.tick(40);
		assertEquals(new ItemStack(Material.FEATHER), p.getInventory().getItem(18));
		server.tick(40);
		// The same chicken cannot be plucked again until its cooldown ends.
		assertEquals("Chickens on cooldown", p.getFailReason());
		assertNull(p.getInventory().getItem(19));

		Device s = place(new AutoShearer(null), 1000, 64, 0);
		// The shearer needs shears in slot 0.
		s.getInventory().setItem(0, new ItemStack(Material.SHEARS));
		Sheep sheep = (Sheep) spawn(EntityType.SHEEP, 1003, 64, 3);
		// A red sheep makes the output red wool, so it shows the wool is the sheep's own colour.
		sheep.setColor(DyeColor.RED);
		server.tick(100);
		assertEquals(Material.RED_WOOL, s.getInventory().getItem(18).getType());
		assertTrue(sheep.isSheared());
		server.tick(100);
		assertNull(s.getInventory().getItem(19), "a sheared sheep gives no more wool");
	}

	@Test
	void deepDrillExtractsFromItsZone() {
		player.teleport(new Location(world, 1100.5, 64, 0.5));
		// Creates a resource zone at the player's position holding 500 raw iron.
		command(player, "mt create rz RAW_IRON 500 20");
		assertEquals("New resource zone created", player.messages.get(0));
		Device d = place(new DeepDrill(null), 1100, 64, 0);
		d.getInventory().setItem(0, new ItemStack(Material.IRON_PICKAXE));
		server.tick(60);
		// Without lubricant, the drill refuses and names the amount it needs.
		assertEquals("Need 10 lubricant", d.getFailReason());
		d.addLiquid(LiquidType.LUBRICANT, 10);
		server.tick(60);
		assertEquals(new ItemStack(Material.RAW_IRON), d.getInventory().getItem(18));
		// One raw iron was extracted: 500 - 1 = 499.
		assertEquals(499, ResourceZone.getNearResourceZone(d.getLocation()).getStoredResource());
		// All 10 lubricant was used up for this one extraction.
		assertEquals(0, d.getStoredLiquid(LiquidType.LUBRICANT));
	}

	@Test
	void oilZoneFillsTheDrillTankAndThePumpPumpsOil() {
		player.teleport(new Location(world, 1300.5, 64, 0.5));
		command(player, "mt create rz OIL 500 20");
		Device oil = place(new DeepDrill(null), 1300, 64, 0);
		oil.getInventory().setItem(0, new ItemStack(Material.DIAMOND_PICKAXE));
		oil.addLiquid(LiquidType.LUBRICANT, 20);
		// The pump sits five blocks east, and its wall pipe rises to the polished diorite below
		// the second drill.
		Device pump = place(new Pump(null), 1305, 64, 0);
		block(1305, 65, 0).setType(Material.DIORITE_WALL);
		block(1305, 66, 0).setType(Material.POLISHED_DIORITE);
		// The second drill here only serves as a tank that the pump fills with oil.
		Device tank = place(new DeepDrill(null), 1306, 66, 0);
		server.tick(60);
		assertEquals(100, oil.getStoredLiquid(LiquidType.OIL));
		// The oil zone drops by 100, from 500 to 400.
		assertEquals(400, ResourceZone.getNearResourceZone(oil.getLocation()).getStoredResource());
		// An oil zone gives liquid, not items, so no output item appears.
		assertNull(oil.getInventory().getItem(18));
		assertEquals(100, tank.getStoredLiquid(LiquidType.OIL));
		// A fail reason of "None" means the pump ran without a problem.
		assertEquals("None", pump.getFailReason());
	}
}
