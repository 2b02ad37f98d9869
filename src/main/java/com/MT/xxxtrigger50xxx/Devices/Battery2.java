/*
 * Models a grid battery whose charge is an int kept between zero and its capacity, which defaults
 * to 1000. Every change to the charge goes through setStored, which clamps it; addPower and
 * removePower are thin wrappers around it. On each action, if the battery holds charge and has a
 * grid, it calls the grid's consumePower with itself and the amount 1. The UI shows
 * stored/capacity in slot 13, and the block icon colour follows the charge level.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.MineItems;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Battery2 extends Device {

	private static final long	serialVersionUID	= 8502435579795642989L;
	
	/**
	 * Upper bound for stored: setStored clamps to it, and visualUpdate shows lime only once stored
	 * reaches it.
	 */
	private int					capacity			= 1000;
	private int					stored				= 0;

	public Battery2(Location loc) {
		super(loc);
		this.materialType = Material.OBSERVER;
		this.deviceName = "Battery";
		this.setActionTimer(5);
		this.setUseUI(true);
		this.setGridRange(10);
		this.setStoreForm(false);
	}

	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Stores power from sources connected to a nearby pylon grid.");
		lore.add("- Can supply nearby pylons with power for the connected grid.");
		return lore;
	}

	public void updateUI() {
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold() + "Power", TUItems.basicLore(MineItems.whiteBold() + stored + "/" + capacity));
		Inventory inv = this.getInventory();
		inv.setItem(13, powerStack);

		ItemStack gPane = TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, " ", null);
		for(int i = 0; i <= 26; i++) {
			if(i != 13) {
				inv.setItem(i, gPane);
			}
		}
	}

	public void action() {
		if(this.getStored() > 0) {
			if(this.getGrid() != null) {
				// This runs only while the charge is positive and a grid is attached; what happens
				// to this battery's charge is up to the grid's consumePower.
				this.getGrid().consumePower(this, 1);
			}
		}
	}

	public void visualUpdate(boolean nearbyPlayer) {
		// The thresholds are fixed, not scaled to capacity: 0 gives red, 1–249 orange, 250–499
		// yellow, 500 up to capacity green, and capacity or more lime. With capacity 400, a full
		// battery at 400 skips green and shows lime.
		Material mat = Material.RED_CONCRETE;
		if(this.getStored() > 0) {
			mat = Material.ORANGE_CONCRETE;
		}
		if(this.getStored() >= 250) {
			mat = Material.YELLOW_CONCRETE;
		}
		if(this.getStored() >= 500) {
			mat = Material.GREEN_CONCRETE;
		}
		if(this.getStored() >= this.getCapacity()) {
			mat = Material.LIME_CONCRETE;
		}
		this.visualIconUpdate(nearbyPlayer, mat, 1.0);
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getStored() {
		return stored;
	}

	/**
	 * Clamps to 0..capacity by testing the argument. Stored 980 plus addPower(50) gives 1030,
	 * which is kept as 1000; removing more than the charge leaves 0.
	 */
	public void setStored(int stored) {
		this.stored = stored;
		if(stored < 0) {
			this.stored = 0;
		}
		if(stored > this.getCapacity()) {
			this.stored = this.getCapacity();
		}
	}

	public boolean hasPower(int amount) {
		if(this.getStored() >= amount) {
			return true;
		}
		return false;
	}

	public void removePower(int amount) {
		this.setStored(this.getStored() - amount);
	}

	public void addPower(int amount) {
		this.setStored(this.getStored() + amount);
	}

	/**
	 * Room left before the battery is full, e.g. 1000 - 640 = 360.
	 */
	public int getUncharged() {
		return this.getCapacity() - this.getStored();
	}
	
}
