/*
 * Checks that a bow turret fires at a monster only while its line of sight is clear, spending one
 * arrow and one point of bow durability per shot. arrow() returns the first arrow entity in the
 * world, or null, so the test can tell whether a shot was fired.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.ServerTestBase;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class TurretTest extends ServerTestBase {

	static Entity arrow() {
		return world.getEntities().stream().filter(e -> e.getType() == EntityType.ARROW).findFirst().orElse(null);
	}

	@Test
	void bowTurretShootsAMonsterInSightWithOneArrow() {
		player.teleport(new Location(world, 0.5, 64, -3.5));
		player.getInventory().setItemInMainHand(new BowTurret(null).getDeviceStack());
		player.place(block(0, 64, 0));
		Device turret = Device.getDevice(block(0, 64, 0).getLocation());
		// Slot 0 holds the bow and slot 1 the ammunition.
		turret.getInventory().setItem(0, new ItemStack(Material.BOW));
		turret.getInventory().setItem(1, new ItemStack(Material.ARROW, 5));
		Entity zombie = world.spawnEntity(new Location(world, 8.5, 64, 0.5), EntityType.ZOMBIE);
		// The stone blocks the view between the turret and the zombie, so for 20 ticks the turret
		// reports No Target and fires nothing.
		block(4, 65, 0).setType(Material.STONE);
		server.tick(20);
		assertEquals("No Target", turret.getFailReason());
		assertEquals(null, arrow());
		block(4, 65, 0).setType(Material.AIR);
		server.tick(1);
		Entity arrow = arrow();
		// The arrow must travel fast eastward, toward the zombie at X=8.5.
		assertTrue(arrow != null && arrow.getVelocity().getX() > 2.5, String.valueOf(arrow));
		assertEquals(4, turret.getInventory().getItem(1).getAmount());
		assertEquals(1, ((org.bukkit.inventory.meta.Damageable) turret.getInventory().getItem(0).getItemMeta()).getDamage());
		server.tick(400);
		assertTrue(zombie.isDead(), "four arrows kill the zombie");
		// Over the next 400 ticks four arrows in all are spent (5 down to 1) and the zombie dies.
		// After that the turret fires no more.
		assertEquals(1, turret.getInventory().getItem(1).getAmount());
	}
}
