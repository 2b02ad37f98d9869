// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public abstract class BlockEvent extends Event {
	protected Block block;

	public BlockEvent(Block block) {
		this.block = block;
	}

	public final Block getBlock() {
		return block;
	}
}
