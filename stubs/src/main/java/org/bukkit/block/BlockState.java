// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface BlockState {
	Block getBlock();

	Material getType();

	BlockData getBlockData();

	Location getLocation();

	World getWorld();

	boolean update();
}
