/*
 * Switches linked devices on and off from the charge percentage of its grid's batteries, leaving a
 * gap between the two thresholds so the state does not flip back and forth. Linked devices are
 * kept as location strings in attachedLocations. After a two-action buffer, each action updates
 * onState, and toggleAttached pushes that state to every linked device that still exists. Inverted
 * mode reverses the direction, so low charge turns devices on. The 27-slot UI shows grid info in
 * slot 13 and the two thresholds in slots 11 and 15, and clicks on those slots edit the fields
 * that action reads.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BatteryMonitor extends Device {

	private static final long	serialVersionUID	= -4449401797254451315L;

	/**
	 * Threshold at which onState becomes true; it sits above offPercent normally and below it when
	 * inverted.
	 */
	private int					onPercent			= 60;
	private int					offPercent			= 30;
	private boolean				onState				= true;
	/**
	 * When true, a charge at or below onPercent turns devices on and a charge at or above
	 * offPercent turns them off.
	 */
	private boolean				inverted			= false;

	/**
	 * Stored as TUMaths.locationString strings, so lookups compare by string form; toggleAttached
	 * prunes entries whose device is gone.
	 */
	private HashSet<String>		attachedLocations	= new HashSet<String>();

	public BatteryMonitor(Location loc) {
		super(loc);
		this.materialType = Material.OBSERVER;
		this.deviceName = "Battery Monitor";
		this.setActionTimer(1);
		this.setActionPower(0);
		this.setIdlePower(0);
		this.setOpenable(true);
		this.setGridRange(0);
		this.setUseUI(true);
		this.setStoreForm(false);
	}

	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- This device can be linked to other devices.");
		lore.add("- Right click with a wire tool to do so.");
		lore.add("- Can set a battery level to turn on & off at.");
		lore.add("- Connected devices will turn on/off based on battery level.");
		return lore;
	}

	public void updateUI() {
		ArrayList<String> gridInfo = new ArrayList<String>();

		int maxCap = this.getGrid().batteryMaxCapacity();
		int bat = this.getGrid().batteryPower();
		// The integer cast truncates, e.g. 333 of 1000 gives 33.
		int percent = (int) ((this.getGrid().batteryPower() / (this.getGrid().batteryMaxCapacity() * 1.0)) * 100.0);
		String capStr = maxCap + "";
		String batStr = bat + "";
		// Only grids above 1000 capacity get simplified numbers, and both values are simplified
		// together so they read in the same form.
		if(maxCap > 1000) {
			capStr = TUMaths.simplifyNumber(maxCap);
			batStr = TUMaths.simplifyNumber(bat);
		}

		gridInfo.add(MineUtil.colon("Stored Power", "" + batStr + "/" + capStr + " - " + percent + "%"));
		gridInfo.add(MineUtil.colon("Left Click", "Invert Power Signal"));
		gridInfo.add(MineUtil.colon("Inverting Signal", inverted + ""));
		gridInfo.add(" ");
		if(onState) {
			gridInfo.add(MineItems.whiteBold() + "Devices On!");
		} else {
			gridInfo.add(MineItems.whiteBold() + "Devices Off!");
		}
		String infoString = "";
		if(!inverted) {
			infoString = "Turning off below " + offPercent + "%, turning on above " + onPercent + "%";
		} else {
			infoString = "Turning off above " + offPercent + "%, turning on below " + onPercent + "%";
		}

		// Show more info incase device is failing
		gridInfo.add(ChatColor.WHITE + infoString);
		if(!this.getFailReason().equals("None")) {
			gridInfo.add(ChatColor.RED + this.getFailReason());
		}

		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Grid Info", gridInfo);
		Inventory inv = this.getInventory();
		inv.setItem(13, powerStack);

		inv.setItem(11, TUItems.createItem(Material.LIGHTNING_ROD, MineItems.goldBold() + "Target Off %", TUItems.basicLore(MineUtil.colon("Current", offPercent + "%"), MineUtil.colon("Left Click", "Decrease By 10%"), MineUtil.colon("Right Click", "Increase By 10%"))));

		inv.setItem(15, TUItems.createItem(Material.REDSTONE_TORCH, MineItems.goldBold() + "Target On %", TUItems.basicLore(MineUtil.colon("Current", onPercent + "%"), MineUtil.colon("Left Click", "Decrease By 10%"), MineUtil.colon("Right Click", "Increase By 10%"))));

		ItemStack gPane = TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, " ", null);
		for(int i = 0; i <= 26; i++) {
			// Fills every other slot from 0 to 26 with panes, leaving 11, 13 and 15 as the only
			// slots onUIClick reacts to.
			if(i != 13 && i != 11 && i != 15) {
				inv.setItem(i, gPane);
			}
		}
	}

	public void onUIClick(InventoryClickEvent event) {
		if(event.getSlot() == 13) {
			// Flipping the mode resets both thresholds to that mode's defaults and re-sends the
			// current onState to linked devices; onState itself only changes on a later action.
			inverted = !inverted;
			// Reset on and off percent to defaults for the new signal direction
			if(inverted) {
				onPercent = 30;
				offPercent = 60;
			} else {
				onPercent = 60;
				offPercent = 30;
			}
			this.toggleAttached();
		}

		if(event.getSlot() == 11) {
			if(event.isLeftClick()) {
				this.setOffPercent(this.getOffPercent() - 10);
			}
			if(event.isRightClick()) {
				this.setOffPercent(this.getOffPercent() + 10);
			}
		}

		if(event.getSlot() == 15) {
			if(event.isLeftClick()) {
				this.setOnPercent(this.getOnPercent() - 10);
			}
			if(event.isRightClick()) {
				this.setOnPercent(this.getOnPercent() + 10);
			}
		}

		// Keeps onPercent within 0..100: at 100, a right click gives 110, which is pulled back to
		// 100.
		if(this.getOnPercent() > 100) {
			this.setOnPercent(100);
		}

		if(this.getOnPercent() < 0) {
			this.setOnPercent(0);
		}

		// The cast assumes the clicker is a Player; the UI is redrawn after each click so the new
		// values show at once.
		Player player = (Player) event.getWhoClicked();
		this.updateUI();
		player.playSound(player, Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
	}

	/**
	 * Transient, so it starts at 0 again after deserialization and the two-action buffer repeats.
	 */
	private transient int	delay	= 0;

	public void action() {
		// Skip the first two actions as a buffer
		if(delay < 2) {
			delay = (delay + 1);
			return;
		}
		
		if(!inverted) {
			// With equal or crossed thresholds the method stops before reading the grid, so
			// onState keeps its last value and updateUI shows the fail reason.
			if(this.getOffPercent() >= this.getOnPercent()) {
				this.setFailReason("Off percent must be lower then on percent.");
				return;
			}
		}else {
			if(this.getOnPercent() >= this.getOffPercent()) {
				this.setFailReason("On percent must be higher then off percent.");
				return;
			}
		}
		
		if(this.getGrid() != null) {
			// Hysteresis with the defaults 60 and 30: at 65% devices that are off turn on, at 45%
			// they stay on, at 30% or less they turn off, and they stay off until the charge
			// climbs back to 60%. The validation above keeps both checks from firing in the same
			// call.
			int currentGridPercent = (int) ((this.getGrid().batteryPower() / (this.getGrid().batteryMaxCapacity() * 1.0)) * 100.0);
			if(!inverted) {
				if(currentGridPercent >= this.getOnPercent() && !onState) {
					onState = true;
					this.toggleAttached();
				}
				if(currentGridPercent <= this.getOffPercent() && onState) {
					onState = false;
					this.toggleAttached();
				}
			}else {
				if(currentGridPercent <= this.getOnPercent() && !onState) { // Less percent is on for inverted
					onState = true;
					this.toggleAttached();
				} 
				if(currentGridPercent >= this.getOffPercent() && onState) {
					onState = false;
					this.toggleAttached();
				}
			}
		}
	}

	private void toggleAttached() {
		// Iterates a copy because removeLocation edits the set during the loop, which would
		// otherwise throw ConcurrentModificationException.
		ArrayList<String> devicesCopy = new ArrayList<String>(attachedLocations);
		for(String strLoc : devicesCopy) {
			Location loc = TUMaths.getStringLocation(strLoc);
			Device device = Device.getDevice(loc);
			if(device != null) {
				device.setTurnedOn(onState);
			} else {
				this.removeLocation(loc);
			}
		}
		// The lever click plays only when a player is within 8 blocks.
		if(TUMaths.isPlayerNearby(this.getLocation(), 8.0)) {
			this.getLocation().getWorld().playSound(this.getLocation(), Sound.BLOCK_LEVER_CLICK, 0.5f, 1.0f);
		}
	}

	// Turn all attached devices back on
	public void cleanup() {
		// Unlike toggleAttached, this forces each linked device on regardless of onState and
		// leaves missing ones in the set.
		ArrayList<String> devicesCopy = new ArrayList<String>(attachedLocations);
		for(String strLoc : devicesCopy) {
			Location loc = TUMaths.getStringLocation(strLoc);
			Device device = Device.getDevice(loc);
			if(device != null) {
				device.setTurnedOn(true);
			}
		}
	}

	public void visualUpdate(boolean nearbyPlayer) {
		this.visualIconUpdate(nearbyPlayer, Material.COMPASS, 1.0);
	}

	public int getOnPercent() {
		return onPercent;
	}

	public void setOnPercent(int onPercent) {
		this.onPercent = onPercent;
	}

	public void addLocation(Location loc) {
		String strLoc = TUMaths.locationString(loc);
		// A location that is already linked is kept once, since entries compare by their string
		// form.
		if(!attachedLocations.contains(strLoc)) {
			attachedLocations.add(strLoc);
		}
	}

	public void removeLocation(Location loc) {
		attachedLocations.remove(TUMaths.locationString(loc));
	}

	public boolean hasLocation(Location loc) {
		return attachedLocations.contains(TUMaths.locationString(loc));
	}

	public boolean isOnState() {
		return onState;
	}

	public int getOffPercent() {
		return offPercent;
	}

	public void setOffPercent(int offPercent) {
		this.offPercent = offPercent;
	}

}
