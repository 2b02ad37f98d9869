/*
 * Carries items along chains of same-coloured carpet blocks, each belt holding one stack in a left
 * lane and one in a right lane. Every constructed belt registers itself in a static list, which
 * isBelt, getBelt and isValid scan by exact Location equality; remove takes it out. attemptMove
 * pushes both lanes to a neighbouring belt with the same Mover and carpet type. It tries the last
 * receiver first, then forward and the two sides, each also checked one block down and then up.
 * The stacks are the real contents; the Item entities showing them exist only while a player is
 * within 128 blocks and carry NO PICKUP metadata.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.AnaloguePowerable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class Belt {
	/**
	 * Item entities that show each lane's stack; null while no player is near or the lane is
	 * empty.
	 */
	private Item			leftDisplay;
	private Item			rightDisplay;
	private ItemStack		leftStack;
	private ItemStack		rightStack;
	/**
	 * Block location of the carpet; getLoc hands out clones, so callers cannot move it.
	 */
	private Location		loc;
	private BlockFace		direction;
	private Mover			mover;
	/**
	 * The belt that last accepted items from this one, tried first by attemptMove before it
	 * searches the neighbours.
	 */
	private Belt			lastReceiver;

	/**
	 * Each display item spawned by spawnLeftItem or spawnRightItem is added here, alongside its NO
	 * PICKUP metadata.
	 */
	public static ArrayList<Item>	noPickups	= new ArrayList<Item>();

	/**
	 * Registry of live belts: the constructor adds to it and remove takes out; isBelt and getBelt
	 * search it linearly.
	 */
	private static ArrayList<Belt>	belts		= new ArrayList<Belt>();

	public Belt(Location loc, BlockFace direction, Mover mover) {
		this.loc = loc;
		this.direction = direction;
		this.mover = mover;
		belts.add(this);
	}

	public ItemStack getLeftStack() {
		// Returns a clone, so changing the result leaves the lane untouched; moveItems relies on
		// this to give the receiving belt a separate copy.
		if(leftStack != null) {
			return leftStack.clone();
		} else {
			return null;
		}
	}

	public void setLeftStack(ItemStack leftItem) {
		this.leftStack = leftItem;
		// Clearing a lane also removes its display entity, so an empty lane shows no item.
		if(leftStack == null) {
			this.setLeftDisplay(null);
		}
	}

	public ItemStack getRightStack() {
		if(rightStack != null) {
			return rightStack.clone();
		} else {
			return null;
		}
	}

	public void setRightStack(ItemStack rightItem) {
		this.rightStack = rightItem;
		if(rightStack == null) {
			this.setRightDisplay(null);
		}
	}

	public Location getLoc() {
		return loc.clone();
	}

	public BlockFace getDirection() {
		return direction;
	}

	public void setDirection(BlockFace direction) {
		this.direction = direction;
	}

	public boolean updateBelt() {
		boolean changed = false;

		this.updateDisplay();

		return changed;
	}

	public Location getLeftLocation() {
		// Lanes sit 0.25 to either side across the travel direction. Facing NORTH, left is toward
		// negative X and right toward positive X. Any face other than the four horizontal ones
		// leaves both lanes at the centre.
		Location loc = TUMaths.centerLocation(this.getLoc().clone(), 0.3);
		if(this.getDirection().equals(BlockFace.NORTH)) {
			loc.setX(loc.getX() - 0.25);
		}
		if(this.getDirection().equals(BlockFace.EAST)) {
			loc.setZ(loc.getZ() - 0.25);
		}
		if(this.getDirection().equals(BlockFace.SOUTH)) {
			loc.setX(loc.getX() + 0.25);
		}
		if(this.getDirection().equals(BlockFace.WEST)) {
			loc.setZ(loc.getZ() + 0.25);
		}

		return loc;
	}

	public Location getRightLocation() {
		Location loc = TUMaths.centerLocation(this.getLoc().clone(), 0.3);
		if(this.getDirection().equals(BlockFace.NORTH)) {
			loc.setX(loc.getX() + 0.25);
		}
		if(this.getDirection().equals(BlockFace.EAST)) {
			loc.setZ(loc.getZ() + 0.25);
		}
		if(this.getDirection().equals(BlockFace.SOUTH)) {
			loc.setX(loc.getX() - 0.25);
		}
		if(this.getDirection().equals(BlockFace.WEST)) {
			loc.setZ(loc.getZ() - 0.25);
		}

		return loc;
	}

	public void validateBelt() {

	}

	public void attemptMove() {
		this.validateBelt();

		// Simple movement
		if(this.getLastReceiver() != null) {
			Belt belt = this.getLastReceiver();
			if(belt.isValid()) {
				boolean simpleMove = this.moveItems(belt);
				if(simpleMove) {
					this.getLoc().getWorld().playSound(this.getLoc(), Sound.ENTITY_GUARDIAN_ATTACK, 0.03f, 1.0f);
					return;
				}
			}
		}

		// Check Forward
		Block forward = this.getLoc().getBlock().getRelative(this.getDirection());
		// Search order is forward, then the face rotated 90, then the face rotated 270; the first
		// neighbour that accepts anything wins and the rest are skipped.
		boolean moved = moveDirection(forward, true, null);

		if(!moved) {
			Block right = this.getLoc().getBlock().getRelative(TUMaths.rotateBlockFace(this.getDirection(), 90));
			moved = moveDirection(right, true, null);
		}

		if(!moved) {
			Block left = this.getLoc().getBlock().getRelative(TUMaths.rotateBlockFace(this.getDirection(), 270));
			moved = moveDirection(left, true, null);
		}

		if(moved) {
			this.getLoc().getWorld().playSound(this.getLoc(), Sound.ENTITY_GUARDIAN_ATTACK, 0.03f, 1.0f);
		}
	}

	public void remove() {
		belts.remove(this);
	}

	// updownface is whatever face it should check for up or down

	@SuppressWarnings("deprecation")
	private boolean moveDirection(Block block, boolean root, BlockFace updownface) {
		boolean moved = false;
		// The target must be a carpet of exactly this belt's block type, so differently coloured
		// carpets form separate lines.
		if(block.getType().toString().contains("CARPET") && block.getType().equals(this.getColor())) {
			Belt belt = null;
			if(isBelt(block.getLocation())) {
				if(updownface == null) {
					belt = getBelt(block.getLocation());
				} else {
					// Going up needs air above this belt. Going down needs air above the lower
					// belt, which means the neighbouring block itself must be air.
					if(updownface.equals(BlockFace.UP)) {
						if(this.getLoc().getBlock().getRelative(BlockFace.UP).getType().equals(Material.AIR)) {
							belt = getBelt(block.getLocation());
						}
					}
					if(updownface.equals(BlockFace.DOWN)) {
						if(block.getRelative(BlockFace.UP).getType().equals(Material.AIR)) {
							belt = getBelt(block.getLocation());
						}
					}
				}
			}

			if(belt != null) {
				moved = moveItems(belt);
			}
		}
		// Try above or below
		if(!moved && root) {
			moved = moveDirection(block.getRelative(BlockFace.DOWN), false, BlockFace.DOWN);
			if(!moved) {
				moved = moveDirection(block.getRelative(BlockFace.UP), false, BlockFace.UP);
			}
		}
		return moved;
	}

	@SuppressWarnings("deprecation")
	private boolean moveItems(Belt belt) {
		boolean moved = false;

		// Items pass only between belts with the same Mover. Each lane moves on its own and only
		// into an empty lane, so one call can move left, right, both or neither.
		if(this.getMover().equals(belt.getMover())) {
			if(this.getLeftStack() != null && belt.getLeftStack() == null) {
				// The receiving belt gets a clone from getLeftStack before this lane is cleared,
				// so the two belts never share the same stack object.
				belt.setLeftStack(this.getLeftStack());
				this.setLeftStack(null);
				this.setLeftDisplay(null);
				moved = true;
				this.setLastReceiver(belt);
				this.updateDisplay();
				belt.updateDisplay();

			}
			if(this.getRightStack() != null && belt.getRightStack() == null) {
				belt.setRightStack(this.getRightStack());
				this.setRightStack(null);
				this.setRightDisplay(null);
				moved = true;
				this.setLastReceiver(belt);
				this.updateDisplay();
				belt.updateDisplay();
			}
		}
		return moved;
	}

	public static ArrayList<Belt> getBelts() {
		return new ArrayList<Belt>(belts);
	}

	public static boolean isBelt(Location loc) {
		for(Belt belt : getBelts()) {
			if(belt.getLoc().equals(loc)) {
				return true;
			}
		}
		return false;
	}

	public static Belt getBelt(Location loc) {
		for(Belt belt : getBelts()) {
			if(belt.getLoc().equals(loc)) {
				return belt;
			}
		}
		return null;
	}

	/**
	 * Gives the horizontal face from `from` to an adjacent block, checked in the order north,
	 * south, west, east. It returns null when soonToBeBelt is not one of those four neighbours,
	 * e.g. a diagonal block or the block above.
	 */
	public static BlockFace createDirection(Location from, Location soonToBeBelt) {
		Block block = from.getBlock();
		if(block.getRelative(BlockFace.NORTH).getLocation().equals(soonToBeBelt)) {
			return BlockFace.NORTH;
		}
		if(block.getRelative(BlockFace.SOUTH).getLocation().equals(soonToBeBelt)) {
			return BlockFace.SOUTH;
		}
		if(block.getRelative(BlockFace.WEST).getLocation().equals(soonToBeBelt)) {
			return BlockFace.WEST;
		}
		if(block.getRelative(BlockFace.EAST).getLocation().equals(soonToBeBelt)) {
			return BlockFace.EAST;
		}
		return null;
	}

	public static boolean isDetachedBelt(Location loc) {
		if(isBelt(loc)) {
			Belt belt = getBelt(loc);
			// A belt with no Mover counts as detached.
			if(belt.getMover() == null) {
				return true;
			}
		}
		return false;
	}

	public Material getColor() {
		return this.getLoc().getBlock().getType();
	}

	// Sets the belt block to full power if it can hold a power level
	@SuppressWarnings("deprecation")
	public void applyPower() {
		Block block = this.getLoc().getBlock();

		BlockData data = block.getBlockData();
		if(!(data instanceof AnaloguePowerable)) {
			return;
		}
		AnaloguePowerable powerable = (AnaloguePowerable) data;

		// 15 is the highest redstone power level.
		powerable.setPower(15);
		block.setBlockData(powerable);
	}

	public Mover getMover() {
		return mover;
	}

	public void setMover(Mover mover) {
		this.mover = mover;
	}

	public static boolean isCarpet(Location loc) {
		if(loc.getBlock().getType().toString().contains("CARPET")) {
			return true;
		}
		return false;
	}

	public static boolean isCarpet(Block block) {
		if(block.getType().toString().contains("CARPET")) {
			return true;
		}
		return false;
	}

	public Belt getLastReceiver() {
		return lastReceiver;
	}

	public void setLastReceiver(Belt lastReceiver) {
		this.lastReceiver = lastReceiver;
	}

	/**
	 * False once remove has run, so cached references such as lastReceiver are ignored after the
	 * belt is gone.
	 */
	public boolean isValid() {
		return belts.contains(this);
	}

	public void releaseItems(boolean popEffect) {
		if(this.getLeftDisplay() != null) {
			// The dropped copy is a new entity; the old display loses its metadata and is then
			// removed by setLeftDisplay(null). With popEffect false the copy gets zero velocity so
			// it stays in place.
			this.getLeftDisplay().removeMetadata("NO PICKUP", MineMain.getPlugin());
			ItemStack stack = this.getLeftDisplay().getItemStack();
			Item item = loc.getWorld().dropItem(this.getLeftDisplay().getLocation(), stack);
			if(!popEffect) {
				item.setVelocity(new Vector());
			}
			this.setLeftStack(null);
			this.setLeftDisplay(null);
		}
		// No display entity, drop the stored stack directly
		else if(this.getLeftStack() != null) {
			Item item = loc.getWorld().dropItem(this.getLeftLocation(), this.getLeftStack());
			item.setVelocity(new Vector());
			this.setLeftStack(null);
		}

		if(this.getRightDisplay() != null) {
			this.getRightDisplay().removeMetadata("NO PICKUP", MineMain.getPlugin());
			ItemStack stack = this.getRightDisplay().getItemStack();
			Item item = loc.getWorld().dropItem(this.getRightDisplay().getLocation(), stack);
			if(!popEffect) {
				item.setVelocity(new Vector());
			}
			this.setRightStack(null);
			this.setRightDisplay(null);
		}
		// No display entity, drop the stored stack directly
		else if(this.getRightStack() != null) {
			Item item = loc.getWorld().dropItem(this.getRightLocation(), this.getRightStack());
			item.setVelocity(new Vector());
			this.setRightStack(null);
		}
	}

	public Item getLeftDisplay() {
		return leftDisplay;
	}

	/**
	 * Only clearing to null removes the current entity from the world; spawnLeftItem sets a new
	 * one only when none is present.
	 */
	public void setLeftDisplay(Item leftDisplay) {
		if(leftDisplay == null && this.leftDisplay != null) {
			this.leftDisplay.remove();
		}
		this.leftDisplay = leftDisplay;
	}

	public Item getRightDisplay() {
		return rightDisplay;
	}

	public void setRightDisplay(Item rightDisplay) {
		if(rightDisplay == null && this.rightDisplay != null) {
			this.rightDisplay.remove();
		}
		this.rightDisplay = rightDisplay;
	}

	public void spawnLeftItem() {
		if(this.getLeftStack() != null && this.getLeftDisplay() == null) {
			Location loc = this.getLeftLocation();
			ItemStack convStack = this.getLeftStack();
			Item item = loc.getWorld().dropItem(loc, convStack);
			item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
			item.setVelocity(new Vector());
			this.setLeftDisplay(item);
			noPickups.add(item);
		}
	}

	public void spawnRightItem() {
		if(this.getRightStack() != null && this.getRightDisplay() == null) {
			Location loc = this.getRightLocation();
			ItemStack convStack = this.getRightStack();
			Item item = loc.getWorld().dropItem(loc, convStack);
			item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
			item.setVelocity(new Vector());
			this.setRightDisplay(item);
			noPickups.add(item);
		}
	}

	public void updateDisplay() {
		// When no player is within 128 blocks, the display entities are removed but the stacks
		// stay, and the items are spawned again the next time this runs with a player nearby.
		if(TUMaths.isPlayerNearby(this.getLoc(), 128.0)) {
			this.spawnLeftItem();
			this.spawnRightItem();
		} else {
			this.setLeftDisplay(null);
			this.setRightDisplay(null);
		}
	}
}
