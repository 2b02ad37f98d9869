// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

// Flies along its velocity under gravity (no drag) until it meets a living entity or a solid block:
// ProjectileHitEvent, then an arrow hurts the entity by twice its speed, and the projectile is gone.
public class CraftProjectile extends CraftEntity implements Projectile {
	public static final double GRAVITY = 0.05;
	private ProjectileSource shooter;
	private int age;

	public CraftProjectile(World world, Location loc, EntityType type) {
		super(world, loc, type, 0.25, 0.25);
	}

	@Override
	public void tick() {
		if (dead) return;
		if (++age > 1200 || loc.getY() < -64) {
			remove();
			return;
		}
		int steps = (int) Math.ceil(velocity.length() / 0.25);
		Vector step = velocity.clone().multiply(1.0 / Math.max(1, steps));
		for (int i = 0; i < steps; i++) {
			loc.add(step);
			for (Entity e : world.getEntities()) {
				if (e != this && e != shooter && e instanceof LivingEntity le && !le.isDead() && ((CraftEntity) e).inBox(loc, 0.15, 0.15, 0.15)) {
					hit(le, null);
					return;
				}
			}
			Block b = loc.getBlock();
			if (loc.getY() - loc.getBlockY() < floorHeight(b)) {
				hit(null, b);
				return;
			}
		}
		// Every type falls 0.05 a tick here; a real snowball falls 0.03.
		if (gravity) velocity.setY(velocity.getY() - GRAVITY);
	}

	private void hit(LivingEntity target, Block block) {
		double speed = velocity.length();
		if (!call(new ProjectileHitEvent(this, target, block, null)).isCancelled() && target != null && this instanceof Arrow)
			target.damage(Math.ceil(speed * 2), this);
		remove();
	}

	public ProjectileSource getShooter() {
		return shooter;
	}

	public void setShooter(ProjectileSource source) {
		shooter = source;
	}

	public static class CraftArrow extends CraftProjectile implements Arrow {
		public CraftArrow(World world, Location loc) {
			super(world, loc, EntityType.ARROW);
		}
	}
}
