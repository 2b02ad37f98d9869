/*
 * Turns fuel and piped water into steam that it pushes to steam-accepting devices. Each action
 * first hands out the steam already held. Then, while fuel burns and at least 30 water is stored,
 * it turns 30 water into 18 steam, capped at 100. When the burn counter reaches zero it takes one
 * item from the linked blast furnace's fuel slot and burns it for twice MineUtil's burn seconds.
 * The furnace block shows the burn time and, for a player within 8 blocks, water and steam levels
 * in its smelting and result slots.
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
import org.bukkit.block.BlastFurnace;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.ItemStack;

public class Boiler extends Device {

	private static final long serialVersionUID = -3929409797254451315L;
	
	// Water consumed per second of burning
	private static final int WATER_PER_SECOND = 30;
	
	private int generatedSteam = 18;
	/**
	 * Transient, so a device restored by Java serialization starts at 0 and pulls fresh fuel on
	 * its next action.
	 */
	private transient int burnSeconds = 0;
	/**
	 * Steam held, from 0 to 100; it is kept outside the Device liquid tanks, so only moveSteam
	 * hands it out.
	 */
	public int steam = 0;
	
	public Boiler(Location loc) {
		super(loc);

		materialType = Material.BLAST_FURNACE;
		deviceName = "Boiler";
		setActionTimer(1);
		setOpenable(true);
		setGridRange(5);
		setStoreForm(false);
		addLiquidType(LiquidType.WATER, 100);
		
		ArrayList<Integer> slots = new ArrayList<Integer>();
		slots.add(0);
		slots.add(1);
		setClickableSlots(slots);
		
		setNeedsPower(false);
		setAllowPowerIndicator(false);
	}
	
	@Override
	public void updateUI() {
		
	}
	
	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.RED+"- "+WATER_PER_SECOND+"\uD83D\uDCA7");
		lore.add(ChatColor.GREEN+"+ "+generatedSteam+"\uD83D\uDCA8");
		lore.add("- Burns fuel to create steam.");
		lore.add("- Burns fuel twice as long.");
		lore.add("- Requires water piping connection.");
		return lore;
	}
	
	/**
	 * Counts visual refreshes left to skip; while no player is near, it starts at the remaining
	 * burn seconds, so the furnace is not refreshed again until that burn would end.
	 */
	private int skipVisualSeconds = 0;
	public transient BlastFurnace linkedFurnace;
	
	@Override
	public void visualUpdate(boolean nearby) {
		
		if(this.burnSeconds > 0) {
			if(this.skipVisualSeconds <= 0) {
				
				if(nearby) {
					ItemStack fuel = this.linkedFurnace.getInventory().getFuel();
					
					// Sets the burn time to the remaining seconds in ticks (20 per second) plus
					// one extra second, e.g. 15 seconds left gives 320 ticks. The fuel item is
					// read before update() and set again after it, so the fuel slot keeps the same
					// item.
					this.linkedFurnace.setBurnTime((short)((burnSeconds*20)+20));
					
					this.linkedFurnace.update();
					
					this.linkedFurnace.getInventory().setFuel(fuel);
					
					boolean playerReallyClose = TUMaths.isPlayerNearby(getLocation(), 8);
					if(playerReallyClose) updateInventoryView();
				}
				
				this.skipVisualSeconds = this.burnSeconds;
			} else {
				// With a player near, the counter is cleared on the next call, so refreshes happen
				// every other call; otherwise it counts down by one per call.
				if(nearby) {
					skipVisualSeconds = 0;
				} else {
					skipVisualSeconds--;
				}
			}
		}
	}
	
	@Override
	public void action() {
		
		// linkedFurnace is transient, so it is fetched from the block state again whenever it is
		// null; the cast expects the block to still be a blast furnace.
		if(this.linkedFurnace == null) {
			this.linkedFurnace = (BlastFurnace)this.getLocation().getBlock().getState();
		}

		if(this.getGrid() != null) {
			if(steam > 0) moveSteam();
			
			// Without enough water, fuel still burns down below but makes no steam. A full
			// 100-unit tank lasts three seconds (100, 70, 40, then 10 falls short of 30).
			if(burnSeconds > 0 && hasLiquid(LiquidType.WATER, WATER_PER_SECOND)) {
				this.removeLiquid(LiquidType.WATER, WATER_PER_SECOND);
				this.steam += this.generatedSteam;
				if(steam > 100) {
					steam = 100;
				}
			}
			
			if(this.burnSeconds > 0) burnSeconds--;
			
			// Fuel is taken only once the counter reaches 0, and the visual counter is cleared so
			// the next visualUpdate refreshes at once.
			if(burnSeconds == 0) {
				skipVisualSeconds = 0;
				ItemStack fuelStack = this.linkedFurnace.getInventory().getFuel();
				if(fuelStack != null) {
					int amount = fuelStack.getAmount();
					
					// E.g. a fuel with 40 burn seconds lasts 80 actions here, and the furnace is
					// given 1600 ticks.
					burnSeconds = MineUtil.burnSeconds(fuelStack.getType())*2;
					
					this.linkedFurnace.setBurnTime((short)(this.burnSeconds*20));
					
					if(amount -1 > 0) {
						fuelStack.setAmount(amount-1);
						this.linkedFurnace.getInventory().setFuel(fuelStack);
					} else {
						this.linkedFurnace.getInventory().setFuel(new ItemStack(Material.AIR));
					}
					this.visualUpdate(TUMaths.isPlayerNearby(getLocation(), 64));
				}
			}
			
		}
	}
	
	/**
	 * Uses the smelting slot to show water as stored/max, with a warning below 30, and the result
	 * slot to show steam out of 100.
	 */
	private void updateInventoryView() {
		FurnaceInventory furnaceInventory = this.linkedFurnace.getInventory();
		
		ArrayList<String> lore = TUItems.basicLore(
				MineUtil.colon("Stored Water",this.getStoredLiquid(LiquidType.WATER)+"/"+this.getMaxLiquid(LiquidType.WATER)));
		if(!hasLiquid(LiquidType.WATER, WATER_PER_SECOND)) {
			lore.add(ChatColor.RED+"- Need more water!");
		}
		furnaceInventory.setSmelting(TUItems.createItem(Material.WATER_BUCKET, MineItems.goldBold()+"Stored Water", lore));
		
		ArrayList<String> steamLore = TUItems.basicLore(
				MineUtil.colon("Stored Steam",(steam+"/"+100)));
		furnaceInventory.setResult(TUItems.createItem(Material.GLASS, MineItems.goldBold()+"Stored Steam", steamLore));
	}
	
	/**
	 * Splits all held steam by integer division, e.g. 100 steam over 3 devices gives 33 each and
	 * leaves 1. Each device takes at most its free space, and with more devices than steam units
	 * every share is 0.
	 */
	private void moveSteam() {
		HashSet<Device> devices = LiquidUtil.getConnectedDevices(getLocation().getBlock(), LiquidType.STEAM);
		if(devices.size() > 0) {
			int baseSteamEach = this.steam / devices.size();
			
			for(Device device : devices) {
				if(device.getStoredLiquid(LiquidType.STEAM) < device.getMaxLiquid(LiquidType.STEAM)) {
					int liquidNeeded = device.getMaxLiquid(LiquidType.STEAM) - device.getStoredLiquid(LiquidType.STEAM);
					if(liquidNeeded > baseSteamEach) {
						device.addLiquid(LiquidType.STEAM, baseSteamEach);
						this.steam -= baseSteamEach;
					} else {
						device.addLiquid(LiquidType.STEAM, liquidNeeded);
						this.steam -= liquidNeeded;
					}
					
				}
			}
			
		}
	}

}
