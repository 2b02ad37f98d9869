// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/**
 * Drops bow, consumable and force, which the server's event exposes through getters.
 */
public class EntityShootBowEvent extends EntityEvent implements Cancellable {
	private final Entity projectile;
	private boolean cancelled;

	public EntityShootBowEvent(LivingEntity shooter, ItemStack bow, ItemStack consumable, Entity projectile, float force) {
		super(shooter);
		this.projectile = projectile;
	}

	public LivingEntity getEntity() {
		return (LivingEntity) entity;
	}

	public Entity getProjectile() {
		return projectile;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
