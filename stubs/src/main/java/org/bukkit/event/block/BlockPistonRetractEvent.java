// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonRetractEvent extends BlockPistonEvent {
	public BlockPistonRetractEvent(Block piston, List<Block> blocks, BlockFace direction) {
		// The direction is dropped, unlike Bukkit, which keeps it.
		super(piston, blocks);
	}
}
