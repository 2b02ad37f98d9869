// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.block.data;

import java.util.Set;

import org.bukkit.block.BlockFace;

public interface Directional extends BlockData {
	BlockFace getFacing();

	void setFacing(BlockFace facing);

	Set<BlockFace> getFaces();
}
