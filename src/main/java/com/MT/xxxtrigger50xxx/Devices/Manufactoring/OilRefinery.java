/*
 * Converts stored liquids through one of four recipes, chosen by the delay of a redstone repeater
 * on the block above, and then pushes the products into connected pipes. getInputLiquid reads the
 * repeater, and both action and updateUI branch on its result, treating a missing repeater as
 * plain oil cracking. Each action cycle checks grid power and runs at most one conversion against
 * tanks capped at 100. It then calls moveLiquid for every liquid except water and charges the
 * action power only if a conversion happened. Fail reasons set during the cycle feed the red UI
 * line and the inactive particles.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Repeater;
import org.bukkit.inventory.ItemStack;

public class OilRefinery extends Device {

	private static final long serialVersionUID = 7571974070728037015L;

	//Convert between liquids
	//Ratios - Input 3 oil, get 1 petrol, 1 heavy, 1 light
	//Input 1 heavy oil & 1 water output 2 light oil
	//Input 1 light oil & 1 water output 1 petrol
	//Input 1 heavy output 1 lubricant
	public OilRefinery(Location loc) {
		super(loc);
		
		materialType =  Material.LOOM;
		deviceName = "Oil Refinery";
		setActionTimer(1);
		setGridRange(5);
		
		setUseUI(true);
		setRefreshInv(false);
		
		setIdlePower(3);
		setActionPower(10);
		
		useAutoSlots();
		setStoreForm(false);
		
		// Each tank is registered with 100, the same ceiling that the conversions in action check
		// before adding output.
		addLiquidType(LiquidType.WATER, 100);
		addLiquidType(LiquidType.OIL, 100);
		addLiquidType(LiquidType.HEAVYOIL, 100);
		addLiquidType(LiquidType.LIGHTOIL, 100);
		addLiquidType(LiquidType.PETROL, 100);
		addLiquidType(LiquidType.LUBRICANT, 100);
	}

	@Override
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add("- Converts oil into 3 types of liquids.");
		lore.add("- Petroleum, Light oil & heavy oil.");
		lore.add("- Inputted with heavy oil & water its converted to light oil.");
		lore.add("- Inputted with light oil & water its converted to Petroleum.");
		lore.add("- Inputted with heavyoil its converted to lubricant.");
		lore.add("- Liquid output is done through pipes beneath this device.");
		lore.add("- A redstone repeater above the device controls the recipe.");
		
		return lore;
	}
	
	public String getRecipeName() {
		LiquidType type = getInputLiquid();
		
		// A null input, from no repeater or an unmatched delay, falls through to "Oil Cracking",
		// which matches action treating null as OIL.
		if (LiquidType.HEAVYOIL.equals(type))
			return "Heavy Oil Cracking";
		else if (LiquidType.LIGHTOIL.equals(type))
			return "Light Oil Cracking";
		else if (LiquidType.LUBRICANT.equals(type))
			return "Lubricant Processing";
		else
			return "Oil Cracking";
	}
	
	@Override
	public void updateUI() {
		
		// Slots 9 to 17 are all filled with orange panes first; the info item then replaces the
		// pane at slot 13.
		for (int i = 9; i <= 17; i++)
			getInventory().setItem(i, TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE," ", null));
		
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon("Grid Connections", getGrid().gridSize()+""));
		LiquidType inputType = getInputLiquid();
		
		String input = "OIL - No Repeater Above";
		String recipeType = getRecipeName();
		
		if (inputType != null)
			input = inputType.toString();
		
		// Without a repeater the oil cracking tanks are listed, because action runs that recipe by
		// default.
		if (inputType == null || ((inputType != null) && inputType.equals(LiquidType.OIL))) {
			lore.add(MineUtil.colon("Oil", getStoredLiquid(LiquidType.OIL)+""));
			lore.add(MineUtil.colon("Heavy Oil", getStoredLiquid(LiquidType.HEAVYOIL)+""));
			lore.add(MineUtil.colon("Light Oil", getStoredLiquid(LiquidType.LIGHTOIL)+""));
			lore.add(MineUtil.colon("Petroleum", getStoredLiquid(LiquidType.PETROL)+""));
		}
		
		if (inputType != null) {
			if (inputType.equals(LiquidType.HEAVYOIL)) {
				lore.add(MineUtil.colon("Water", getStoredLiquid(LiquidType.WATER)+""));
				lore.add(MineUtil.colon("Heavy Oil", getStoredLiquid(LiquidType.HEAVYOIL)+""));
				lore.add(MineUtil.colon("Light Oil", getStoredLiquid(LiquidType.LIGHTOIL)+""));
			}
			
			if (inputType.equals(LiquidType.LIGHTOIL)) {
				lore.add(MineUtil.colon("Water", getStoredLiquid(LiquidType.WATER)+""));
				lore.add(MineUtil.colon("Light Oil", getStoredLiquid(LiquidType.LIGHTOIL)+""));
				lore.add(MineUtil.colon("Petroleum", getStoredLiquid(LiquidType.PETROL)+""));
			}
			
			if (inputType.equals(LiquidType.LUBRICANT)) {
				lore.add(MineUtil.colon("Heavy Oil", getStoredLiquid(LiquidType.HEAVYOIL)+""));
				lore.add(MineUtil.colon("Lubricant", getStoredLiquid(LiquidType.LUBRICANT)+""));
			}
		}
		
		lore.add(MineUtil.colon("Input Liquid", input));
		lore.add(MineUtil.colon("Recipe", recipeType));
		
		if (!getFailReason().equals("None"))
			lore.add(ChatColor.RED+"- "+getFailReason());
		
		ItemStack stack = TUItems.createItem(Material.REDSTONE_LAMP, MineItems.goldBold()+"Device Info", lore);
		getInventory().setItem(13, stack);
	}

	@Override
	public void action() {
		if (isPowered()) {
			boolean failed = false;
			boolean playSound = false;
			
			// The 32-block check is taken once at the start and gates both the sound and the
			// particles at the end of the cycle.
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 32);
			
			if (getGrid().hasPower(getActionPower())) {
				boolean consume = false;
				LiquidType inputType = getInputLiquid();
				// Defaulting to OIL here keeps the equals calls below from ever running on a null
				// input.
				if (inputType == null)
					inputType = LiquidType.OIL;
				
				// Each branch is guarded by its own input type, so at most one recipe converts per
				// cycle. Example: 10 heavy oil becomes 10 lubricant, when 10 more lubricant fits.
				if (getStoredLiquid(LiquidType.HEAVYOIL) >= 10) {
					if (inputType.equals(LiquidType.LUBRICANT)) {
						if (getStoredLiquid(LiquidType.LUBRICANT) + 10 <= 100) {
							setStoredLiquid(LiquidType.HEAVYOIL, getStoredLiquid(LiquidType.HEAVYOIL) - 10);
							setStoredLiquid(LiquidType.LUBRICANT, getStoredLiquid(LiquidType.LUBRICANT) + 10); 
							consume = true;
						} else {
							setFailReason("No space for lubricant output.");
							failed = true;
						}
					}
				}
				
				// Example: 30 oil becomes 10 petrol, 10 heavy oil and 10 light oil, when 10 more of
				// each fits.
				if (getStoredLiquid(LiquidType.OIL) >= 30) {
					//Input of 30 oil for 3 outputs
					
					if (inputType.equals(LiquidType.OIL)) {
						// All three outputs must have room; if any would go past 100, no oil is
						// used and the cycle reports a failure.
						if (getStoredLiquid(LiquidType.PETROL) + 10 <= 100 && getStoredLiquid(LiquidType.HEAVYOIL) + 10 <= 100
								&& getStoredLiquid(LiquidType.LIGHTOIL) + 10 <= 100) {
							setStoredLiquid(LiquidType.OIL, getStoredLiquid(LiquidType.OIL) - 30);
							
							setStoredLiquid(LiquidType.PETROL, getStoredLiquid(LiquidType.PETROL) + 10); 
							setStoredLiquid(LiquidType.HEAVYOIL, getStoredLiquid(LiquidType.HEAVYOIL) + 10); 
							setStoredLiquid(LiquidType.LIGHTOIL, getStoredLiquid(LiquidType.LIGHTOIL) + 10); 
							consume = true;
						} else {
							setFailReason("No space for oil cracking output.");
							failed = true;
						}
					}
				}
				
				// With OIL or LUBRICANT as input, water is never checked, so a lack of water is not
				// reported as a failure.
				if (getStoredLiquid(LiquidType.WATER) >= 10 && !inputType.equals(LiquidType.OIL)) {
					if (getStoredLiquid(LiquidType.HEAVYOIL) >= 10) {
						if (inputType.equals(LiquidType.HEAVYOIL)) {
							// The 20 light oil made must fit under 100 for this to run. Example: 10
							// heavy oil plus 10 water becomes 20 light oil.
							if (getStoredLiquid(LiquidType.LIGHTOIL) + 20 <= 100) {
								
								setStoredLiquid(LiquidType.HEAVYOIL, getStoredLiquid(LiquidType.HEAVYOIL) - 10);//Heavy oil used
								
								setStoredLiquid(LiquidType.WATER, getStoredLiquid(LiquidType.WATER) - 10); 
								setStoredLiquid(LiquidType.LIGHTOIL, getStoredLiquid(LiquidType.LIGHTOIL) + 20); 
								consume = true;
								//Process the heavy
							} else {
								setFailReason("No space for light oil output.");
								failed = true;
							}
						}
					}
					
					// This reads the light oil level after the heavy oil branch above, but only
					// one of the two can run because each needs a different input type. Example:
					// 10 light oil plus 10 water becomes 10 petrol.
					if (getStoredLiquid(LiquidType.LIGHTOIL) >= 10) {
						if (inputType.equals(LiquidType.LIGHTOIL)) {
							if (getStoredLiquid(LiquidType.PETROL) + 10 <= 100) {
								//process the light
								
								setStoredLiquid(LiquidType.LIGHTOIL, getStoredLiquid(LiquidType.LIGHTOIL) - 10);//Light oil used
								
								setStoredLiquid(LiquidType.WATER, getStoredLiquid(LiquidType.WATER) - 10); 
								setStoredLiquid(LiquidType.PETROL, getStoredLiquid(LiquidType.PETROL) + 10); 
								
								consume = true;
							} else {
								setFailReason("No space for petroleum output.");
								failed = true;
							}
						}
					}
				} else if (!inputType.equals(LiquidType.OIL) && !inputType.equals(LiquidType.LUBRICANT)) {
					// This line is reached only for heavy or light oil input with under 10 water,
					// the two recipes that use water.
					setFailReason("Not enough water");
					failed = true;
				}
				
				// These pushes happen on every cycle with enough power, even when nothing
				// converted, so oil and products keep draining to connected devices; water is
				// never pushed out.
				moveLiquid(LiquidType.OIL);
				moveLiquid(LiquidType.HEAVYOIL);
				moveLiquid(LiquidType.LIGHTOIL);
				moveLiquid(LiquidType.PETROL);
				moveLiquid(LiquidType.LUBRICANT);
				
				// Action power is charged only when a recipe actually ran, so a blocked or idle
				// refinery does not draw it.
				if (consume) {
					getGrid().consumePower(this, getActionPower());
					setConsumingPower(true);
					playSound = true;
				}
			} else {
				setFailReason("Not enough power for action.");
				failed = true;
			}
			
			if (playerNear) {
				if (playSound) {
					// The sound needs a player within 8 blocks, a tighter radius than the 32 used
					// for the particles.
					if (TUMaths.isPlayerNearby(getLocation(), 8))
						getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_BUBBLE_COLUMN_UPWARDS_AMBIENT, 0.3f, 0.7f);
				}
				if (failed)
					spawnInactiveParticles();
			}	
		}
	}
	
	/**
	 * Splits this refinery's stock of one liquid evenly across the devices connected through pipes
	 * of that type, giving each no more than its free space. The share is computed once before the
	 * loop. Example: with 25 stored and 3 targets the share is 8; a target with 5 free space gets
	 * 5 and the others get 8 each, leaving 4 behind. When fewer units are stored than there are
	 * targets, the share is 0 and nothing moves.
	 */
	private void moveLiquid(LiquidType type) {
		if (getStoredLiquid(type) == 0)
			return;
		
		HashSet<Device> devices = LiquidUtil.getConnectedDevices(getLocation().getBlock(), type);
		
		//Remove if input liquids not the same
		for (Device device : new ArrayList<Device>(devices)) {
			if (device instanceof OilRefinery) {
				OilRefinery other = (OilRefinery) device;
				if (other.getInputLiquid() != null) {
					if (!other.getInputLiquid().equals(type)) {
						devices.remove(device);
					}
				}
			}
		}
		
		if (devices.size() > 0) {
			int baseLiquidEach = getStoredLiquid(type) / devices.size();
			
			for (Device target : devices) {
				// Full targets are skipped and their share is not handed to others, so that
				// portion stays in this tank until a later cycle.
				if (target.getStoredLiquid(type) < target.getMaxLiquid(type)) {
					int liquidNeeded = target.getMaxLiquid(type) - target.getStoredLiquid(type);
					if (liquidNeeded > baseLiquidEach) {
						target.addLiquid(type, baseLiquidEach);
						setStoredLiquid(type, getStoredLiquid(type) - baseLiquidEach);
					} else {
						target.addLiquid(type, liquidNeeded);
						setStoredLiquid(type, getStoredLiquid(type) - liquidNeeded);
					}	
				}
			}
		}
	}
	
	public LiquidType getInputLiquid() {
		// Only a repeater directly above selects a recipe; any other block returns null.
		if (!getLocation().getBlock().getRelative(BlockFace.UP).getType().equals(Material.REPEATER))
			return null;
		else {
			Repeater repeaterData = (Repeater) getLocation().getBlock().getRelative(BlockFace.UP).getBlockData();
			
			// Delay 1 selects oil cracking, 2 heavy oil cracking, 3 light oil cracking and 4
			// lubricant processing; any other delay returns null.
			if (repeaterData.getDelay() == 1)
				return LiquidType.OIL;
			else if (repeaterData.getDelay() == 2)
				return LiquidType.HEAVYOIL;
			else if (repeaterData.getDelay() == 3)
				return LiquidType.LIGHTOIL;
			else if (repeaterData.getDelay() == 4)
				return LiquidType.LUBRICANT;
			
			return null;
		}
	}
}
