/*
 * Moves liquids between a local tank, connected pipe networks and barrel items. Each powered
 * action first pushes up to 100 units of each stored liquid into the devices that
 * LiquidUtil.getConnectedDevices reaches through pipes. It then walks the input items, filling
 * empty barrels and emptying filled ones, 100 units per barrel, and puts each result in an output
 * slot. Nothing runs when the grid lacks the action power, and with no free output slot the action
 * stops after setting a fail reason.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class BarrelPump extends Device {

	private static final long serialVersionUID = -3929401797254221315L;

	public BarrelPump(Location loc) {
		super(loc);
		
		materialType = Material.HOPPER;
		deviceName = "Barrel Pump";
		setActionTimer(1);
		
		setActionPower(1);
		setIdlePower(1);
		
		setOpenable(true);
		setGridRange(0);
		setUseUI(true);
		setStoreForm(true);
		useAutoSlots();
		setUsingAutoUI(true);
		
		// Each of the six liquids has its own 1000-unit limit, so the tank holds at most ten
		// barrels' worth (1000 / 100) of any one liquid.
		addLiquidType(LiquidType.WATER,1000);
		addLiquidType(LiquidType.OIL,1000);
		addLiquidType(LiquidType.HEAVYOIL,1000);
		addLiquidType(LiquidType.LIGHTOIL,1000);
		addLiquidType(LiquidType.PETROL,1000);
		addLiquidType(LiquidType.LUBRICANT,1000);
	}
	
	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Input slots are used to barrel liquids.");
		lore.add("- Input slots also are used to empty barrels.");
		lore.add("- Output slots will provide the filled or emptied barrels.");
		lore.add("- Requires a connected liquid pipe to empty / fill barrels.");
		return lore;
	}
	
	/**
	 * Rebuilds the device stack's lore with one line for each liquid whose stored amount is above
	 * zero, then writes the stack back into slot 13 of the device inventory.
	 */
	@Override
	public void updateUI() {
		useAutoUI();
		ItemStack stack = getDeviceStack();
		
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(" ");
		lore.add(MineItems.whiteBold()+"Stored Liquids");
		boolean showingAny = false;
		for(LiquidType type : LiquidType.values()) {
			if(getStoredLiquid(type) > 0){
				showingAny = true;
				lore.add(ChatColor.WHITE+"- "+getStoredLiquid(type)+" "+type.toString());
			}
		}
		
		if(!showingAny) TUItems.removeLoreNoColor(stack, "Stored Liquids");
		
		
		
		TUItems.addLore(stack, lore);
		getInventory().setItem(13, stack);
	}
	
	@Override
	public void action() {
		if(getGrid().hasPower(getActionPower())) {
			
			// A result of -1 means no output slot can take an item; it is checked again before
			// each barrel because every filled or emptied barrel takes one.
			if(getOutputSlot() == -1) {
				setFailReason("No output space");
				return;
			}
			
			boolean didAnything = false;
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 8);
			
			// Pipes are fed before barrels are handled, so liquid sent out through pipes on this
			// tick is no longer counted when deciding whether a barrel can be filled.
			for(LiquidType type : getLiquidTypes()){
				HashSet<Device> connectedDevices = LiquidUtil.getConnectedDevices(getLocation().getBlock(), type);
				moveLiquids(connectedDevices, type, playerNear);
			}
			
			for(ItemStack input: this.getInputItems()) {
				if(getOutputSlot() == -1)break;
				if(!input.getType().equals(Material.BARREL))continue;
				if(!MineItems.isBarrelStack(input))continue;
				
				// A barrel without a "Stored: " lore line counts as empty; the inner break only
				// moves on to the next input item, so several input stacks can each yield one
				// filled barrel in the same action.
				if(!TUItems.hasLoreLineNoColor(input, "Stored: ")) {
					// Fill an empty barrel with the first liquid that has at least one barrel's worth stored
					for(LiquidType liquid : getLiquidTypes()) {
						if(this.getStoredLiquid(liquid) >= 100) {
							ItemStack stack = input.clone();
							stack.setAmount(1);
							TUItems.addLore(stack, MineUtil.colon("Stored", liquid.toString()));
							input.setAmount(input.getAmount()-1);
							this.getInventory().setItem(getOutputSlot(), stack);
							
							didAnything = true;
							if(TUMaths.isPlayerNearby(getLocation(), 8)) {
								this.getLocation().getBlock().getWorld().playSound(getLocation(), Sound.ITEM_BUCKET_FILL, .5f, .8f);
							}
							this.removeLiquid(liquid, 100);
							break;
						}
					}
				} else {
					// The liquid name is the text after ": " in that lore line with colors
					// stripped; LiquidType.valueOf throws IllegalArgumentException if that text is
					// not a constant name.
					LiquidType storedLiquid = LiquidType.valueOf(ChatColor.stripColor(TUItems.getLoreLineNoColor(input,"Stored: ").split(": ")[1]));
					
					// A barrel is emptied only when there is 100 units of room for its liquid,
					// e.g. with 950 of 1000 stored it stays full; the break here ends the whole
					// input loop, so at most one barrel is emptied per action.
					if(getMaxLiquid(storedLiquid) - getStoredLiquid(storedLiquid) >= 100) {
						input.setAmount(input.getAmount()-1);
						this.getInventory().setItem(getOutputSlot(), MineItems.getBarrelStack());
						this.addLiquid(storedLiquid, 100);
						
						didAnything = true;
						if(TUMaths.isPlayerNearby(getLocation(), 8)) {
							this.getLocation().getBlock().getWorld().playSound(getLocation(), Sound.ITEM_BUCKET_EMPTY, .5f, .8f);
						}
						break;
					}
				}
			}
			
			// didAnything tracks only barrels, so the fail reason is also set on a tick that only
			// fed pipes.
			if(!didAnything) {
				this.setFailReason("No barrels to fill or empty.");
			}
			
		}
		
	}
	
	/**
	 * Each connected device that is not full gets the smaller of its free space and the equal
	 * share, visited in HashSet order. The total removed never exceeds min(100, stored), since
	 * each share is at most the base and base × count is at most that cap. The sound plays once
	 * any device had room, even when the share is 0.
	 */
	private void moveLiquids(HashSet<Device> devices, LiquidType liquidType, boolean playerNear) {
		if(devices.size() > 0) {
			boolean liquidGiven = false;
			// Integer split of up to 100 units the pump holds, e.g. 3 devices get 33 each and more
			// than 100 devices get 0. A device needing less than its share takes only what it needs.
			int baseLiquidEach = Math.min(100, getStoredLiquid(liquidType)) / devices.size();
			
			for(Device device : devices) {
				if(device.getStoredLiquid(liquidType) < device.getMaxLiquid(liquidType)) {
					liquidGiven = true;
					int liquidNeeded = device.getMaxLiquid(liquidType) - device.getStoredLiquid(liquidType);
					if(liquidNeeded > baseLiquidEach) {
						device.addLiquid(liquidType, baseLiquidEach);
						this.removeLiquid(liquidType, baseLiquidEach);
					} else {
						device.addLiquid(liquidType, liquidNeeded);
						this.removeLiquid(liquidType, liquidNeeded);
					}
					
				}
			}
			if(playerNear && liquidGiven) {
				this.getLocation().getBlock().getWorld().playSound(getLocation(), Sound.ITEM_BOTTLE_FILL, .5f, .8f);
			}
		}
	}

}
