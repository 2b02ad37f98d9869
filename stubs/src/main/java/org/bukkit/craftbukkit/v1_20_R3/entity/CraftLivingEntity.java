// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

// Health, damage with a short invulnerable time after each hit, death (the entity goes).
public class CraftLivingEntity extends CraftEntity implements LivingEntity {
	protected double health;
	private int noDamageTicks;
	private boolean ai = true, collidable = true, invisible;

	public CraftLivingEntity(World world, Location loc, EntityType type, double width, double height, double health) {
		super(world, loc, type, width, height);
		this.health = health;
	}

	@Override
	public void tick() {
		if (noDamageTicks > 0) noDamageTicks--;
	}

	public Location getEyeLocation() {
		return getLocation().add(0, height * 0.85, 0);
	}

	public void damage(double amount) {
		damage(amount, null);
	}

	public void damage(double amount, Entity source) {
		if (dead || invulnerable) return;
		if (source != null) {
			EntityDamageByEntityEvent e = call(new EntityDamageByEntityEvent(source, this, source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, amount));
			if (e.isCancelled()) return;
			amount = e.getDamage();
		}
		// A hit in the first ten ticks after the last is dropped whole here, while in the game a
		// stronger one still deals the amount above the last.
		if (noDamageTicks > 10) return;
		noDamageTicks = 20;
		health -= amount;
		if (health <= 0) die();
	}

	protected void die() {
		remove();
	}

	public void setNoDamageTicks(int ticks) {
		noDamageTicks = ticks;
	}

	public void setAI(boolean ai) {
		this.ai = ai;
	}

	public void setCollidable(boolean b) {
		collidable = b;
	}

	public void setInvisible(boolean b) {
		invisible = b;
	}

	public static class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
		public CraftArmorStand(World world, Location loc) {
			super(world, loc, EntityType.ARMOR_STAND, 0.5, 1.975, 20);
		}
	}

	public static class CraftZombie extends CraftLivingEntity implements Monster {
		public CraftZombie(World world, Location loc) {
			super(world, loc, EntityType.ZOMBIE, 0.6, 1.95, 20);
		}
	}
}
