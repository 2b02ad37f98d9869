// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.inventory.ItemStack;

// Carries the block data that was at its spawn block (or DATA when set); falls and sets it where it lands.
public class CraftFallingBlock extends CraftEntity implements FallingBlock {
	public BlockData data;
	private boolean dropItem = true;

	public CraftFallingBlock(World world, Location loc) {
		super(world, loc, EntityType.FALLING_BLOCK, 0.98, 0.98);
		data = loc.getBlock().getBlockData();
	}

	@Override
	public void tick() {
		if (dead) return;
		if (loc.getY() < -64) {
			remove();
			return;
		}
		if (!move(0.04)) return;
		Block b = loc.getBlock();
		// This sets the block only into air. The server also replaces replaceable blocks.
		if (b.getType().isAir()) b.setBlockData(data);
		else if (dropItem) dropItem(world, loc, new ItemStack(data.getMaterial()));
		remove();
	}

	public void setDropItem(boolean drop) {
		dropItem = drop;
	}
}
