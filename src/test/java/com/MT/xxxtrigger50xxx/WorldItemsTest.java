/*
 * Tests world items against the shared server: seismic charges that scan chunks for resource
 * zones, the cliff explosive, the grenade, two custom bows and the Explosive Crossbow. It also
 * tests the speed bonus from standing on smooth stone or concrete. server.tick advances the
 * plugin's scheduled work between actions, and results are read from blocks, entities, chat
 * messages and recorded world effects.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class WorldItemsTest extends ServerTestBase {

	/**
	 * Gives a fresh seismic charge stack of n items, so tests can see one being used per scan.
	 */
	private static ItemStack charges(int n) {
		ItemStack stack = MineItems.getSeismicCharge();
		stack.setAmount(n);
		return stack;
	}

	private static Entity spawn(EntityType type, double x, double y, double z) {
		return world.spawnEntity(new Location(world, x, y, z), type);
	}

	@Test
	void seismicChargeNamesTheZoneItFindsIncludingOilAndShowsTheGrid() {
		boolean oil = false;
		// Probes up to 200 chunks at x = 300, 600, … until one holds an OIL zone. Each probe is a
		// stone block at y 63 in a desert biome.
		for (int i = 1; i <= 200 && !oil; i++) {
			Block b = block(i * 300, 63, 0);
			b.setType(Material.STONE);
			world.setBiome(b.getX(), 63, 0, Biome.DESERT);
			player.getInventory().setItemInMainHand(charges(2));
			player.messages.clear();
			int zones = ResourceZone.getAllResourceZones().size();
			// use returns false yet the scan still happens: the chunk is marked scanned and one of
			// the two charges is used.
			assertFalse(player.use(b));
			assertTrue(ResourceZone.isScannedChunk(b.getChunk()));
			assertEquals(1, player.getInventory().getItemInMainHand().getAmount());
			ResourceZone rz = ResourceZone.getNearResourceZone(b.getLocation());
			// With no zone near the block, the message is Nothing found and no zone is added.
			// Otherwise the message names the zone's resource type.
			if (rz == null) {
				assertEquals(List.of("Nothing found in this chunk.."), player.messages);
				assertEquals(zones, ResourceZone.getAllResourceZones().size());
			} else {
				assertEquals(List.of(rz.getResourceType() + " is in this chunk!"), player.messages);
				oil = rz.getResourceType().equals("OIL");
			}
			server.tick(20);
		}
		assertTrue(oil);

		// Clearing effects first means only particles emitted in the next 20 ticks count.
		world.effects.clear();
		server.tick(20);
		assertTrue(world.effects.stream().anyMatch(e -> e.startsWith("REDSTONE")));
	}

	@Test
	void seismicChargeNeedsResearchAndNamesTheZoneAPlayerStandsIn() {
		// Without Seismic Reading the charge is refused, none is used and the chunk stays
		// unscanned.
		CraftPlayer novice = join("Novice", false);
		Block b = block(-5000, 63, 0);
		b.setType(Material.STONE);
		novice.getInventory().setItemInMainHand(charges(3));
		novice.use(b);
		assertEquals(List.of("You need to research Seismic Reading to use this."), novice.messages);
		assertEquals(3, novice.getInventory().getItemInMainHand().getAmount());
		assertFalse(ResourceZone.isScannedChunk(b.getChunk()));

		// Both players stand at the centre of block (-5000, 64, 0), and the op's command creates a
		// RAW_IRON zone there.
		novice.teleport(new Location(world, -5000.5, 64, 0.5));
		player.teleport(new Location(world, -5000.5, 64, 0.5));
		command(player, "mt create rz RAW_IRON 500 20");
		PlayerData.getPlayerData(novice.getUniqueId().toString()).unlockTech("Seismic Reading");
		server.tick(20);
		novice.messages.clear();
		// Inside a known zone the charge reports that zone and is not used, so the amount stays 3.
		novice.use(b);
		assertEquals(List.of("This resource zone contains RAW_IRON."), novice.messages);
		assertEquals(3, novice.getInventory().getItemInMainHand().getAmount());
	}

	@Test
	void cliffExplosiveBecomesPrimedTntWhoseBlastClearsTheCliff() {
		// Fills a 9×9×9 stone cube centred on (200, 70, 0). It then empties the centre for the
		// placement and puts bedrock two blocks below it.
		for (int x = 196; x <= 204; x++)
			for (int y = 66; y <= 74; y++)
				for (int z = -4; z <= 4; z++)
					block(x, y, z).setType(Material.STONE);
		block(200, 70, 0).setType(Material.AIR);
		block(200, 68, 0).setType(Material.BEDROCK);
		player.getInventory().setItemInMainHand(MineItems.getCliffExplosive());
		assertTrue(player.place(block(200, 70, 0)));
		// One tick turns the placed explosive into primed TNT tagged MT-CLIFF and leaves the block
		// as air.
		server.tick(1);
		assertEquals(Material.AIR, block(200, 70, 0).getType());
		Entity tnt = world.getEntities().stream().filter(e -> e.getType() == EntityType.PRIMED_TNT).findFirst().get();
		assertTrue(tnt.hasMetadata("MT-CLIFF"));
		// After 80 more ticks the TNT must be dead. Every block within 4 of where it was must be
		// air, except the bedrock, and no items may be dropped.
		server.tick(80);
		assertTrue(tnt.isDead());
		Location centre = tnt.getLocation();
		for (int x = 196; x <= 204; x++)
			for (int y = 66; y <= 74; y++)
				for (int z = -4; z <= 4; z++)
					if (block(x, y, z).getLocation().distance(centre) <= 4 && !(x == 200 && y == 68 && z == 0))
						assertEquals(Material.AIR, block(x, y, z).getType(), x + " " + y + " " + z);
		assertEquals(Material.BEDROCK, block(200, 68, 0).getType());
		assertTrue(world.getEntities().stream().noneMatch(e -> e.getType() == EntityType.DROPPED_ITEM));

		// A non-op needs Cliff Explosives. Placement is refused with a message, then allowed once
		// the tech is unlocked.
		CraftPlayer novice = join("Digger", false);
		novice.getInventory().setItemInMainHand(MineItems.getCliffExplosive());
		assertFalse(novice.place(block(210, 64, 0)));
		assertEquals(List.of("You need to research Cliff Explosives to use this."), novice.messages);
		PlayerData.getPlayerData(novice.getUniqueId().toString()).unlockTech("Cliff Explosives");
		assertTrue(novice.place(block(210, 64, 0)));
	}

	@Test
	void grenadeHurtsLivingThingsAndBreaksWoodNearWhereItLands() {
		// The log, the stone at (301, 64, -1) and the near chicken all sit √3 ≈ 1.73 from the aim
		// point, so only material decides what breaks. The far chicken is about 30 away.
		block(300, 63, 0).setType(Material.STONE);
		block(299, 64, -1).setType(Material.OAK_LOG);
		block(299, 65, -1).setType(Material.OAK_LEAVES);
		block(301, 64, -1).setType(Material.STONE);
		Entity near = spawn(EntityType.CHICKEN, 301, 64, 1);
		Entity far = spawn(EntityType.CHICKEN, 330, 64, 0);
		player.teleport(new Location(world, 290.5, 64, 0.5));
		player.getInventory().setItemInMainHand(MineItems.getGrenadeStack());
		// The grenade is expected to fly as a snowball aimed at (300, 63, 0).
		assertEquals(EntityType.SNOWBALL, player.throwHeld(new Location(world, 300, 63, 0)).getType());
		server.tick(40);
		assertTrue(near.isDead());
		assertFalse(far.isDead());
		assertEquals(Material.AIR, block(299, 64, -1).getType());
		assertEquals(Material.AIR, block(299, 65, -1).getType());
		assertEquals(Material.STONE, block(301, 64, -1).getType());
	}

	/**
	 * Resets the inventory to the bow, 10 arrows and one grenade, then fires at stone 10 blocks
	 * ahead with sneaking as asked. After two seconds it returns the arrows left.
	 */
	private static int shoot(ItemStack bow, boolean sneak, int x) {
		player.getInventory().clear();
		player.getInventory().setItemInMainHand(bow);
		player.getInventory().addItem(new ItemStack(Material.ARROW, 10), MineItems.getGrenadeStack());
		block(x, 63, 0).setType(Material.STONE);
		player.teleport(new Location(world, x - 10.5, 64, 0.5));
		// toggleSneak flips the state, so it is called only when the current state differs.
		if (player.isSneaking() != sneak)
			player.toggleSneak();
		player.throwHeld(new Location(world, x, 63, 0));
		server.tick(40);
		int arrows = 0;
		for (ItemStack s : player.getInventory().getContents())
			if (s != null && s.getType() == Material.ARROW)
				arrows += s.getAmount();
		return arrows;
	}

	@Test
	void customBowsShootTheirExtraArrowsOrAGrenade() {
		// Arrows used: Auto Bow 3 sneaking and 1 standing, Burst Bow 6 sneaking. The crossbow uses
		// 1 arrow plus the grenade, whose blast kills a chicken 3 blocks from the aim point.
		assertEquals(7, shoot(MineItems.getIndustrialComponent("Auto Bow"), true, 400));
		assertEquals(9, shoot(MineItems.getIndustrialComponent("Auto Bow"), false, 450));
		assertEquals(4, shoot(MineItems.getIndustrialComponent("Burst Bow"), true, 500));

		Entity chicken = spawn(EntityType.CHICKEN, 602, 64, 2);
		assertEquals(9, shoot(MineItems.getIndustrialComponent("Explosive Crossbow"), false, 600));
		assertFalse(player.getInventory().containsAtLeast(MineItems.getGrenadeStack(), 1));
		assertTrue(chicken.isDead());
	}

	@Test
	void smoothStoneAndConcreteAddSpeedOncePerSecondWithoutStacking() {
		double base = player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue();
		player.teleport(new Location(world, 700.5, 64, 0.5));
		block(700, 63, 0).setType(Material.SMOOTH_STONE);
		// Three seconds on smooth stone still give only +0.01 through one modifier, so the bonus
		// is renewed rather than stacked.
		server.tick(60);
		assertEquals(base + 0.01, player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue(), 1e-9);
		assertEquals(1, player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getModifiers().size());
		// Concrete's +0.02 replaces the stone bonus within one second.
		block(700, 63, 0).setType(Material.LIME_CONCRETE);
		server.tick(20);
		assertEquals(base + 0.02, player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue(), 1e-9);
		// On plain stone the modifier is gone within a second and speed returns to base.
		block(700, 63, 0).setType(Material.STONE);
		server.tick(20);
		assertEquals(base, player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue(), 1e-9);
	}
}
