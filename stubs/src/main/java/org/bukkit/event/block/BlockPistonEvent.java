// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public abstract class BlockPistonEvent extends BlockEvent implements Cancellable {
	private final List<Block> blocks;
	private boolean cancelled;

	protected BlockPistonEvent(Block piston, List<Block> blocks) {
		super(piston);
		this.blocks = blocks;
	}

	public List<Block> getBlocks() {
		return blocks;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
