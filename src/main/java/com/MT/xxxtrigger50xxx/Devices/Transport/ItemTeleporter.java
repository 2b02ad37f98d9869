/*
 * Moves one item per action from this teleporter's input slots into an output slot of a linked
 * teleporter, whose position is held as a string and parsed into a cached location. Each action
 * checks in order for a link, a teleporter at that spot, free output space, enough grid power for
 * a distance-based cost and a powered target. It records a fail reason and stops at the first
 * failed check. While a player is near, a floating ender pearl item marks the device, and cleanup
 * removes it.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class ItemTeleporter extends Device {

	private static final long serialVersionUID = 7111973330728037017L;

	public ItemTeleporter(Location loc) {
		super(loc);
		materialType = Material.END_STONE_BRICK_SLAB;
		deviceName = "Item Teleporter";
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(3);
		setActionPower(1);
		useAutoSlots();
	}

	private transient Item item;

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		if(nearbyPlayer) {
			if(item == null) {
				ItemStack stack = new ItemStack(Material.ENDER_PEARL);
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);
				item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));//marks the item so players can't pick it up
				item.setVelocity(new Vector(0, 0, 0));
			} else if(item.isDead()) {
				item.remove();
				item = null;
			}
		} else {
			if(item != null) {
				item.remove();
				item = null;
			}
		}
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Teleports input items to another item teleporter.");
		lore.add("- The items teleported go into the output slots of the target.");
		lore.add("- You can attach them using a wire tool!");
		lore.add("- Power usage changes based on distance.");
		lore.add("- Has a max range of 32 blocks.");
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}
	@Override
	public void cleanup() {
		if(item != null) item.remove();
	}
	
	@Override
	public void action() {
		
		if(isPowered()) {
			Location loc = getAttachedLocation();
			if(loc == null) {
				setFailReason("No set teleporter");
				return;
			}
			Device device = Device.getDevice(loc);
			if(device == null) {
				setFailReason("No set teleporter");
				return;
			}
			if(!(device instanceof ItemTeleporter)) {
				setFailReason("No set teleporter");
				return;
			}
			ItemTeleporter target = (ItemTeleporter) device;
			// -1 means the target has no free output slot.
			if(target.getOutputSlot() == -1) {
				setFailReason("No output space");
				return;
			}
			int powerCost = TUMaths.getManhattanDistance(getLocation(), getAttachedLocation());
			// Integer halving: a Manhattan distance of 21, for example 10 + 6 + 5, costs 10 power,
			// and adjacent teleporters at distance 1 cost 0.
			powerCost /= 2;
			setActionPower(powerCost);
			if(!getGrid().hasPower(powerCost)) {
				setFailReason("Need " + powerCost + " power");
				return;
			}
			if(!target.isPowered()) {
				setFailReason("Linked isn't powered");
				return;
			}
			boolean teleported = false;
			// only one item is moved per action
			for(ItemStack stack : getInputItems()) {
				// The clone carries one unit to the target while the source stack loses one; the
				// loop breaks after the first stack, so an empty input list leaves teleported
				// false.
				ItemStack teleStack = stack.clone();
				teleStack.setAmount(1);
				stack.setAmount(stack.getAmount() - 1);
				target.getInventory().setItem(target.getOutputSlot(), teleStack);
				teleported = true;
				getGrid().consumePower(this, powerCost);
				setConsumingPower(true);
				if(TUMaths.isPlayerNearby(getLocation(), 8)) {
					getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.5f, 0.9f);
				}
				if(TUMaths.isPlayerNearby(getAttachedLocation(), 8)) {
					getLocation().getWorld().playSound(getAttachedLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.5f, 0.9f);
				}
				break;
			}
			if(!teleported) {
				setFailReason("Nothing to teleport");
				return;
			}
		}
	}

	/**
	 * Transient cache of the parsed link, rebuilt on demand after loading.
	 */
	private transient Location attachedLoc = null;
	private Location getAttachedLocation() {
		if(attachedLoc != null) return attachedLoc;
		if(attached != null) {
			attachedLoc = TUMaths.getStringLocation(attached);
			return attachedLoc;
		}
		return null;
	}
	private String attached = null;
	
	public String getAttached() {
		return attached;
	}
	public void setAttached(String attached) {
		// Clearing the cached location makes the next lookup parse the new string.
		this.attachedLoc = null;
		this.attached = attached;
	}

}
