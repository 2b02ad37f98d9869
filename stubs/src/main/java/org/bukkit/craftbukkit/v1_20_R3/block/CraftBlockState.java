// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlastFurnace;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.Dropper;
import org.bukkit.block.Furnace;
import org.bukkit.block.Smoker;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftDoubleChestInventory;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;

// a snapshot of a block: type and data as they were; update() writes them (and a furnace's times) back.
// The contents of a container are not copied: getInventory() is the block's one live inventory.
public class CraftBlockState implements BlockState {
	final Block block;
	final boolean live;
	private final BlockData data;

	CraftBlockState(Block block, boolean live) {
		this.block = block;
		this.live = live;
		this.data = block.getBlockData();
	}

	public static BlockState of(Block block) {
		return make(block, false);
	}

	// the holder of a container's inventory: reads the block as it is now
	static BlockState live(Block block) {
		return make(block, true);
	}

	private static BlockState make(Block block, boolean live) {
		switch (block.getType()) {
		case CHEST: case TRAPPED_CHEST:
			return new CraftChest(block, live);
		case DROPPER:
			return new CraftDropper(block, live);
		case FURNACE:
			return new CraftFurnace(block, live);
		case BLAST_FURNACE:
			return new CraftBlastFurnace(block, live);
		case SMOKER:
			return new CraftSmoker(block, live);
		case BARREL: case DISPENSER: case HOPPER:
			return new CraftContainer(block, live);
		// Every other type gets a plain state here. The server gives other block entities, such as
		// signs, their own state classes.
		default:
			return new CraftBlockState(block, live);
		}
	}

	@Override
	public Block getBlock() {
		return block;
	}

	@Override
	public Material getType() {
		return live ? block.getType() : data.getMaterial();
	}

	@Override
	public BlockData getBlockData() {
		return live ? block.getBlockData() : data.clone();
	}

	@Override
	public Location getLocation() {
		return block.getLocation();
	}

	@Override
	public World getWorld() {
		return block.getWorld();
	}

	// false (and nothing written) when the block has changed type since the snapshot
	@Override
	public boolean update() {
		if (block.getType() != getType()) return false;
		if (!live) block.setBlockData(data);
		return true;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + block + "}";
	}

	public static class CraftContainer extends CraftBlockState implements Container {
		CraftContainer(Block block, boolean live) {
			super(block, live);
		}

		@Override
		public Inventory getInventory() {
			return block.getTile().getInventory();
		}
	}

	public static class CraftDropper extends CraftContainer implements Dropper {
		CraftDropper(Block block, boolean live) {
			super(block, live);
		}
	}

	// two chests of one kind side by side, facing the same way, share one double inventory (west or north half first)
	public static class CraftChest extends CraftContainer implements Chest {
		CraftChest(Block block, boolean live) {
			super(block, live);
		}

		@Override
		public Inventory getInventory() {
			BlockFace facing = ((Directional) block.getBlockData()).getFacing();
			boolean alongX = facing == BlockFace.NORTH || facing == BlockFace.SOUTH;
			for (BlockFace side : alongX ? new BlockFace[] {BlockFace.WEST, BlockFace.EAST} : new BlockFace[] {BlockFace.NORTH, BlockFace.SOUTH}) {
				Block other = block.getRelative(side);
				if (other.getType() == block.getType() && ((Directional) other.getBlockData()).getFacing() == facing) {
					Inventory mine = super.getInventory(), theirs = other.getTile().getInventory();
					boolean first = side == BlockFace.EAST || side == BlockFace.SOUTH;
					return first ? new CraftDoubleChestInventory(mine, theirs) : new CraftDoubleChestInventory(theirs, mine);
				}
			}
			return super.getInventory();
		}
	}

	public static class CraftFurnace extends CraftContainer implements Furnace {
		private short burnTime;

		CraftFurnace(Block block, boolean live) {
			super(block, live);
			if (!live) burnTime = block.getTile().burnTime;
		}

		@Override
		public FurnaceInventory getInventory() {
			return (FurnaceInventory) super.getInventory();
		}

		@Override
		public void setBurnTime(short burnTime) {
			if (live) block.getTile().burnTime = burnTime;
			this.burnTime = burnTime;
		}

		@Override
		public boolean update() {
			if (!super.update()) return false;
			if (!live) block.getTile().burnTime = burnTime;
			return true;
		}
	}

	public static class CraftBlastFurnace extends CraftFurnace implements BlastFurnace {
		CraftBlastFurnace(Block block, boolean live) {
			super(block, live);
		}
	}

	public static class CraftSmoker extends CraftFurnace implements Smoker {
		CraftSmoker(Block block, boolean live) {
			super(block, live);
		}
	}
}
