/*
 * Puts items from a mover into whatever lies at the mover's output location: one of the two sides
 * of a belt, or an inventory that getInventory finds. The output type is fixed at construction
 * through MoverIOCenter.determineIOType, and a lever on top of the mover turns on the place-both
 * override. hasSpace checks for room using the same belt side rules and the same
 * MoverIOCenter.getDynamicSlots list that addStack then fills. Once an inventory is found it is
 * cached, so later calls reuse it without looking at the world again.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MoverOutput {

	private Mover mover;
	/**
	 * Output category, set once in the constructor; it picks the lookup path in getInventory and
	 * the belt or slot logic in hasSpace and addStack.
	 */
	private MoverIOCenter.DeviceIOType type;
	/**
	 * Inventory found by the first successful getInventory call. A null result is stored as null,
	 * so the lookup runs again on the next call.
	 */
	private Inventory cachedInv = null;
	// TODO: get the cached slots to clear if contents change?
	private ArrayList<Integer> cachedDynamicSlots = null;
	
	// whether or not a belt mover should place items on both sides, behavior normally depends on mover type
	// this is always set to true if a lever is on top of the mover
	private boolean placeBothOverride = false;
	
	public MoverOutput(Mover mover) {
		this.mover = mover;
		// The type is decided once here; if the block at the output changes later, the stored type
		// stays the same.
		setType(MoverIOCenter.determineIOType(mover, mover.getOutputLocation()));
		
		// determine the place both override here
		if (mover.getLocation().getBlock().getRelative(BlockFace.UP).getType().equals(Material.LEVER)) {
			setPlaceBothOverride(true);
		}
	}
	
	public Mover getMover() {
		return mover;
	}

	public void setMover(Mover mover) {
		this.mover = mover;
	}

	public Inventory getInventory() {
		
		// try to get the cached inventory
		if (cachedInv != null) {
			return cachedInv;
		}		
		
		Inventory inv = null;
		BlockState state = mover.getOutputLocation().getBlock().getState();
		
		// Plain block containers supply their own inventory here; the device types below may
		// replace it.
		if (state instanceof BlockInventoryHolder) {
			BlockInventoryHolder holder = (BlockInventoryHolder) state;
			inv = holder.getInventory();
		}
		
		// getting crafter inventories
		if (type.equals(MoverIOCenter.DeviceIOType.CRAFTER)) {
			inv = Device.getDevice(mover.getOutputLocation()).getInventory();
		}
		
		// getting auto device inventories
		if (type.equals(MoverIOCenter.DeviceIOType.AUTODEVICE)) {
			inv = Device.getDevice(mover.getOutputLocation()).getInventory();
		}
		
		// getting assembler inventories
		if (type.equals(MoverIOCenter.DeviceIOType.ASSEMBLER)) {
			inv = Device.getDevice(mover.getOutputLocation()).getInventory();
		}
		
		// getting train station inventories
		if (type.equals(MoverIOCenter.DeviceIOType.TRAIN_STATION)) {
			// Train stations return right away, which skips the furnace check below.
			TrainStation station = (TrainStation) Device.getDevice(mover.getOutputLocation());
			cachedInv = station.getInventory();
			return cachedInv;
		}
		
		// getting storage cart inventory
		if (type.equals(MoverIOCenter.DeviceIOType.STORAGE_CART)) {
			// Searches a box reaching one block each way around the output location and takes the
			// first chest minecart. When none is there the method returns null without caching, so
			// a cart that arrives later is found on the next call.
			for (Entity entity : mover.getOutputLocation().getWorld().getNearbyEntities(mover.getOutputLocation(), 1, 1, 1)) {
				if (!entity.getType().equals(EntityType.MINECART_CHEST)) {
					continue;
				}
				
				StorageMinecart cart = (StorageMinecart) entity;
				cachedInv = cart.getInventory();
				return cachedInv;
			}
			
			// no chest minecart found
			return null;
		}
		
		// getting electric furnace active inventories
		Device device = Device.getDevice(mover.getOutputLocation());
		// An electric furnace gives its active inventory rather than any block inventory found
		// above.
		if (device instanceof ElectricFurnace) {
			ElectricFurnace furnace = (ElectricFurnace) device;
			cachedInv = furnace.getActiveInventory();
			return cachedInv;
		}		
		
		cachedInv = inv;
		return inv;
	}
	
	/**
	 * Tells whether amount more of itemToAdd fit at the output. For belts it first returns true
	 * when a side that addStack could fill is empty. Otherwise it adds up free room over the
	 * dynamic slots and returns true once the sum reaches amount. Example for a chest: amount 5,
	 * slot 0 holding 60 of a 64-stack item gives 4, an empty slot 1 adds 64, so the result is
	 * true.
	 */
	public boolean hasSpace(ItemStack itemToAdd, int amount) {

		if (getType().equals(MoverIOCenter.DeviceIOType.BELT)) {
			Belt belt = null;

			// get belt
			if (Belt.isBelt(mover.getOutputLocation())) {
				belt = Belt.getBelt(mover.getOutputLocation());
				
				// belt has space
				if (belt.getLeftStack() == null || belt.getRightStack() == null) {

					// mover faces along the belt
					if (!isInserter(belt)) {

						// Alternating motor: mover.beltToggle picks the side, right when set and
						// left otherwise. If that side is full, the motor type checks below still
						// run.
						if (mover.hasBeltMotor() && mover.isAlternateMotor()) {
							if (mover.beltToggle) {
								if (belt.getRightStack() == null) {
									return true;
								}
							}
							else {
								if (belt.getLeftStack() == null) {
									return true;
								}
							}
						}

						// upgraded motor
						if (mover.hasBeltMotor() && mover.getMotorType().equals(Mover.MotorType.LEFT)) {
							if (belt.getLeftStack() == null) {
								return true;
							}
							else {
								return false;
							}
						}

						else if (mover.hasBeltMotor() && mover.getMotorType().equals(Mover.MotorType.RIGHT)) {
							if (belt.getRightStack() == null) {
								return true;
							}
							else {
								return false;
							}
						}

						// no upgrade behavior
						else if (!(belt.getRightStack() == null || belt.getLeftStack() == null)) {
							return false;
						}

						return true;
					}

					// check if inserters
					Location center = TUMaths.centerLocation(mover.getLocation(), 0.0);

					// Side inserters pick the belt side whose location is nearer the mover's
					// center, and a tie goes to the right side. With the place-both override, the
					// far side is also accepted when the near one is full.
					if (center.distanceSquared(belt.getLeftLocation()) < center.distanceSquared(belt.getRightLocation())) {
						if (belt.getLeftStack() == null) {
							return true;
						}
						else if (isPlaceBothOverride()) {
							if (belt.getRightStack() == null) {
								return true;
							}
						}
					}
					else {
						if (belt.getRightStack() == null) {
							return true;
						}
						else if (isPlaceBothOverride()) {
							if (belt.getLeftStack() == null) {
								return true;
							}
						}
					}
				}
			}
		}

		// get slots for space
		ArrayList<Integer> slots = MoverIOCenter.getDynamicSlots(itemToAdd, this);

		// check for space in slots
		int stackSize = itemToAdd.getType().getMaxStackSize();
		Inventory inv = getInventory();
		ItemStack checkStack = itemToAdd.clone();
		
		// not a normal container get (crafter, auto device, etc)
		if (!MoverIOCenter.isContainer(getType())) {
			// Devices that are not plain containers hold less of each item: integer max stack / 8,
			// plus one, raised to at least 3. For example 64 gives 9, 16 gives 3 and 1 gives 3.
			// Once the matching items in the slots reach that cap, there is no room.
			stackSize = (int) Math.floor(stackSize/8);
			if (++stackSize <= 3) {
				stackSize = 3;
			}

			// count how many of item type is in slots
			int amountStored = 0;
			for (Integer slot : slots) {
				ItemStack stack = inv.getItem(slot);
				if (TUItems.isValid(stack)) {
					if (stack.isSimilar(checkStack)) {
						amountStored += stack.getAmount();
					}
				}
			}

			if (amountStored >= stackSize) {
				return false;
			}
		}

		int freeSpace = 0;
		int requiredSpace = amount;

		for (Integer slot : slots) {
			ItemStack slotStack = inv.getItem(slot);
			if (slotStack == null) {
				freeSpace += stackSize;

				if (freeSpace >= requiredSpace) {
					return true;
				}

			} else if (slotStack.isSimilar(checkStack)) {
				// Room in a partial stack is the cap minus what it already holds, so a
				// non-container slot with 5 of a 64-stack item adds 9 − 5 = 4.
				freeSpace += (Math.min(stackSize, checkStack.getType().getMaxStackSize()) - slotStack.getAmount());

				if (freeSpace >= requiredSpace) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The mover counts as an inserter when its block faces a different way than the belt runs, so
	 * it feeds the belt from the side. The cast expects the mover block to carry directional data.
	 */
	private boolean isInserter(Belt belt) {
		boolean isInserter = false;

		Directional facing = (Directional) mover.getLocation().getBlock().getBlockData();

		// check if inserters
		if (!belt.getDirection().equals(facing.getFacing())) {
			isInserter = true;
		}

		return isInserter;
	}

	// mover will add a single item of the stack to the output
	public void addStack(ItemStack stack, boolean toggle) {


		// Adds exactly one item per call. Belt outputs take a one-item clone on a free side and
		// then call updateBelt; when the chosen side is taken, nothing is placed.
		if (getType().equals(MoverIOCenter.DeviceIOType.BELT)) {
			Belt belt = null;

			// get belt
			if (Belt.isBelt(mover.getOutputLocation())) {
				belt = Belt.getBelt(mover.getOutputLocation());
			}

			// create stack 1 version
			ItemStack beltStack = stack.clone();
			beltStack.setAmount(1);

			// inserters place on the nearer side, or on both with the override
			if (isInserter(belt)) {
				Location center = TUMaths.centerLocation(mover.getLocation(), 0.0);

				// Same nearer-side rule as in hasSpace, with ties going to the right side.
				if (center.distanceSquared(belt.getLeftLocation()) < center.distanceSquared(belt.getRightLocation())) {
					if (belt.getLeftStack() == null) {
						belt.setLeftStack(beltStack);
						belt.updateBelt();
					}
					else if (isPlaceBothOverride()) {
						if (belt.getRightStack() == null) {
							belt.setRightStack(beltStack);
							belt.updateBelt();
						}
					}
				}
				else {
					if (belt.getRightStack() == null) {
						belt.setRightStack(beltStack);
						belt.updateBelt();
					}
					else if (isPlaceBothOverride()) {
						if (belt.getLeftStack() == null) {
							belt.setLeftStack(beltStack);
							belt.updateBelt();
						}	
					}
				}	
			}
			else {

				// base mover behavior
				if (mover.hasBeltMotor()) {

					// upgraded motor
					if (mover.getMotorType().equals(Mover.MotorType.LEFT)) {
						if (belt.getLeftStack() == null) {
							belt.setLeftStack(beltStack);
							belt.updateBelt();							
						}
					}

					else if (mover.getMotorType().equals(Mover.MotorType.RIGHT)) {
						if (belt.getRightStack() == null) {
							belt.setRightStack(beltStack);
							belt.updateBelt();
						}
					}

					else {

						// A motor that is neither LEFT nor RIGHT uses the toggle argument: true
						// tries right then left, false tries left then right.
						if (toggle) {
							if (belt.getRightStack() == null) {
								belt.setRightStack(beltStack);
								belt.updateBelt();
							}
							else if (belt.getLeftStack() == null) {
								belt.setLeftStack(beltStack);
								belt.updateBelt();
							}

						}
						else {
							if (belt.getLeftStack() == null) {
								belt.setLeftStack(beltStack);
								belt.updateBelt();
							}
							else if (belt.getRightStack() == null) {
								belt.setRightStack(beltStack);
								belt.updateBelt();
							}

						}
					}
				}

				else {

					// A mover without a motor only fills the right side.
					if (belt.getRightStack() == null) {
						belt.setRightStack(beltStack);
						belt.updateBelt();
					}	

				}
			}

			return;
		}

		// get slots for space
		int stackSize = stack.getType().getMaxStackSize();
		// The same cap as hasSpace: max stack / 8 plus one, at least 3, but never above the max stack.
		if (getType().equals(MoverIOCenter.DeviceIOType.CRAFTER) || getType().equals(MoverIOCenter.DeviceIOType.AUTODEVICE)) {
			// For example, max 64 gives a cap of 9, max 16 gives 3, and max 1 gives min(3, 1) = 1.
			// Other output types keep the full max stack size.
			stackSize = (int) Math.floor(stackSize/8);
			if (++stackSize <= 3) {
				stackSize = Math.min(3, stack.getType().getMaxStackSize());
			}
		}

		Inventory inv = getInventory();
		
		// Walks the dynamic slots in order and stops at the first change: an empty slot gets a
		// one-item clone, and a similar stack under the cap grows by one. If every slot is full or
		// holds something else, the item is not added.
		for (int slot : MoverIOCenter.getDynamicSlots(stack, this)) {
			
			if (!TUItems.isValid(inv.getItem(slot))) {
				ItemStack newStack = stack.clone();
				newStack.setAmount(1);
				inv.setItem(slot, newStack);
				break;
			}

			ItemStack invStack = inv.getItem(slot);

			if (stack.isSimilar(invStack)) {
				if (invStack.getAmount() < stackSize) {
					// just increase the amount
					invStack.setAmount(invStack.getAmount()+1);
					inv.setItem(slot, invStack);
					break;
				}
			}

		}
	}

	public MoverIOCenter.DeviceIOType getType() {
		return type;
	}

	public void setType(MoverIOCenter.DeviceIOType type) {
		this.type = type;
	}
	
	public void setCachedDynamicSlots(ArrayList<Integer> slots) {
		this.cachedDynamicSlots = slots;
	}
	
	public ArrayList<Integer> getCachedDynamicSlots() {
		if (cachedDynamicSlots == null) {
			return null;
		}
		// Returns a copy so callers can change the list without altering the cache; null means no
		// slots have been cached yet.
		return new ArrayList<Integer>(cachedDynamicSlots);
	}

	public boolean isPlaceBothOverride() {
		return placeBothOverride;
	}

	public void setPlaceBothOverride(boolean placeBothOverride) {
		this.placeBothOverride = placeBothOverride;
	}

}
