// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;

public class BlockPistonRetractEvent extends BlockEvent implements Cancellable {
	private final List<Block> blocks;
	private boolean cancelled;

	public BlockPistonRetractEvent(Block piston, List<Block> blocks, BlockFace direction) {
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
