// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;

/**
 * Drops hitFace, and getEntity gives an Entity rather than the server's Projectile.
 */
public class ProjectileHitEvent extends EntityEvent implements Cancellable {
	private final Entity hitEntity;
	private final Block hitBlock;
	private boolean cancelled;

	public ProjectileHitEvent(Projectile projectile, Entity hitEntity, Block hitBlock, BlockFace hitFace) {
		super(projectile);
		this.hitEntity = hitEntity;
		this.hitBlock = hitBlock;
	}

	public Entity getHitEntity() {
		return hitEntity;
	}

	public Block getHitBlock() {
		return hitBlock;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
