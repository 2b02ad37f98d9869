/*
 * Copies whatever item sits in slot 22 into an output slot once per action cycle, one item at a
 * time, without using up the original. action runs only when the device is powered and the grid
 * reports power; produceCraft then takes a one-item clone from getTargetCraft and writes it to the
 * slot that getOutputSlot picks among 15 to 17. The fail reason set on each path is shown by
 * updateUI in the info item at slot 4, and a successful copy resets it to "None" so that line
 * disappears.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

//Item Forge - Creates a copy of the target item each cycle

public class ItemForge extends Device {
	private static final long serialVersionUID = -3929401797254451215L;

	public ItemForge(Location loc) {
		super(loc);
		
		materialType =  Material.CRAFTING_TABLE;
		deviceName = "Item Forge";
		setActionTimer(1);
		setGridRange(0);
		
		setUseUI(true);
		setRefreshInv(false);
		
		setIdlePower(0);
		setActionPower(0);
		
		ArrayList<Integer> outputSlots = new ArrayList<Integer>();
		outputSlots.add(15);
		outputSlots.add(16);
		outputSlots.add(17);
		setOutputSlots(outputSlots);
		
		ArrayList<Integer> allSlots = new ArrayList<Integer>();
		allSlots.addAll(outputSlots);
		allSlots.add(22);
		// Slot 22 is clickable along with the outputs so a player can place or swap the target
		// item there.
		setClickableSlots(allSlots);
	}

	@Override
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add(MineItems.descColor+"- Creates the target item from nothing.");
		
		return lore;
	}

	@Override
	public void updateUI() {	
		
		Inventory inv = null;
		// The inventory is built on the first UI refresh and kept afterward, so each call redraws
		// the panes and info item into the same inventory.
		if (this.inv == null) {
			this.inv = TUInventory.createInventory(ChatColor.GOLD + "" + ChatColor.BOLD + "Item Forge", 3, "Item Forge");
		}
		inv = this.inv;
		
		ItemStack pane = TUItems.createItem(Material.WHITE_STAINED_GLASS_PANE, "", null);
		inv.setItem(3, pane);
		inv.setItem(5, pane);
		inv.setItem(12, pane);
		inv.setItem(13, pane);
		inv.setItem(14, pane);
		inv.setItem(21, pane);
		inv.setItem(23, pane);
		
		pane.setType(Material.YELLOW_STAINED_GLASS_PANE);
		inv.setItem(6, pane);
		inv.setItem(7, pane);
		inv.setItem(8, pane);
		inv.setItem(24, pane);
		inv.setItem(25, pane);
		inv.setItem(26, pane);
		
		ItemStack infoStack = TUItems.createItem(Material.CRAFTING_TABLE, MineItems.whiteBold()+"Device Info", new ArrayList<String>());
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.GOLD+"Produce Time: "+ChatColor.WHITE+getActionTimer()+"s");
		lore.add(ChatColor.GOLD+"Time Left: "+ChatColor.WHITE+getCurrentTimer()+"s");
		// A red line is added only when the reason is something other than the "None" marker that
		// a successful copy sets.
		if (!getFailReason().equals("None")) {
			lore.add(ChatColor.RED+"- "+getFailReason());
		}
		TUItems.addLore(infoStack, lore);
		inv.setItem(4, infoStack);
	}

	@Override
	public void action() {
		if (isPowered()) {
			if (getGrid().hasPower(5)) {
				produceCraft();
			} else {
				setFailReason("Not Enough Power");
			}
		}
	}
	
	public ItemStack getTargetCraft() {
		if (TUItems.isValid(getInventory().getItem(22))) {
			// The clone is cut to one item, so a stack of 64 in slot 22 still yields a single item
			// per cycle and the stack itself is not reduced.
			ItemStack target = getInventory().getItem(22).clone();
			target.setAmount(1);
			return target;
		} else
			return null;
	}
	
	public String produceCraft() {
		ItemStack targetCraft = getTargetCraft();
		if (targetCraft != null) {
			// A value of -1 means no output slot is available; nothing is copied and the reason
			// becomes "No output space".
			if (getOutputSlot() != -1) {
				ItemStack result = targetCraft.clone();
				result.setAmount(1);
				// setItem replaces whatever was in the chosen slot with the single copy.
				getInventory().setItem(getOutputSlot(), result);
				
				getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.20f, 1);
				
				setFailReason("None");
			} else {
				setFailReason("No output space");
			}
		} else {
			setFailReason("No Target Craft Found");
		}
		
		return "Failed";
	}
	
}
