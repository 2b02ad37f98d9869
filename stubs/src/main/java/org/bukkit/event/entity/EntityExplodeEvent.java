// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/**
 * Drops the yield argument, which the server's event keeps behind getYield and setYield.
 */
public class EntityExplodeEvent extends EntityEvent implements Cancellable {
	private final Location location;
	private final List<Block> blocks;
	private boolean cancelled;

	public EntityExplodeEvent(Entity what, Location location, List<Block> blocks, float yield) {
		super(what);
		this.location = location;
		this.blocks = blocks;
	}

	public Location getLocation() {
		return location;
	}

	public List<Block> blockList() {
		return blocks;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
