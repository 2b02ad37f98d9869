/*
 * Turns one sand or dirt item per action cycle into a random small item placed in an output slot,
 * and keeps a floating bowl on the block while a player is close. action needs the device powered,
 * a free output slot and grid power. It then handles only the first sand or dirt stack among the
 * inputs. visualUpdate spawns, respawns or removes the bowl depending on whether a player is near,
 * and cleanup removes any bowl still present.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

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

//Sifter - draws 1 sand or dirt per cycle and puts out a random minor item
//A percent left to get no scrap for that input - Above that random goodies
public class Sifter extends Device {
	private static final long serialVersionUID = 7571974070728037016L;
	/**
	 * The bowl entity on display; it is transient so it is never serialized with the device, and
	 * it is null whenever no bowl is spawned.
	 */
	private transient Item item = null;

	public Sifter(Location loc) {
		super(loc);
		
		materialType =  Material.SANDSTONE_SLAB;
		deviceName = "Sifter";
		setActionTimer(2);
		setGridRange(5);
		
		setUseUI(true);
		setRefreshInv(false);
		
		setIdlePower(1);
		setActionPower(2);
		
		useAutoSlots();
	}

	@Override
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add("- Sifts through sand and dirt to get trace materials.");
		lore.add("- Sand and dirt give different trace materials.");
		lore.add("- Both have a chance to be consumed if nothing is found.");
		lore.add("- Output slots are the bottom row of slots.");
		
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		if (nearbyPlayer) {
			if (item==null) {
				ItemStack stack = new ItemStack(Material.BOWL);
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);
				
				// The bowl is tagged with "NO PICKUP" metadata, and its velocity is zeroed to
				// cancel the motion of the drop so it stays where it was placed.
				item.setMetadata("NO PICKUP",new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
				item.setVelocity(new Vector(0, 0, 0));
			} else if (item.isDead()) {					
				item.remove();
				item = null;
			}
		} else {
			if (item != null) {
				item.remove();
				item = null;
			}
		}
	}
	
	@Override
	public void cleanup() {
		if (item != null)
			item.remove();	
	}
	
	@Override
	public void action() {
		if (isPowered()) {
			// With no output slot (-1), no inputs are read and no power is checked.
			if (getOutputSlot() != -1) {
				boolean playSound = false;
				Sound sound = Sound.BLOCK_SAND_BREAK;
				
				boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 16);
				
				if (getGrid().hasPower(getActionPower())) {
					boolean foundSifterType = false;
					for (ItemStack stack : getInputItems()) {
						boolean matched = false;
						Material spawnMat = null;
						int spawnAmount = 1;
						
						if (stack != null) {
							if (stack.getType().equals(Material.SAND) || stack.getType().equals(Material.DIRT)) {
								foundSifterType = true;
								Material siftedMaterial = stack.getType();
								matched = true;
								
								int rolled = TUMaths.rollRange(0, 99);
								
								// Rolls of 76 to 99 find nothing; a second roll under 20 then
								// yields AIR, so the input is lost with no item given back.
								if (rolled > 75) {
									//Nothing found - input is either used up or handed back
									if (TUMaths.rollRange(0, 99) < 20)
										spawnMat = Material.AIR;
									else
										spawnMat = siftedMaterial;
								} else {
									boolean chose = false;
									if (siftedMaterial.equals(Material.SAND) || siftedMaterial.equals(Material.RED_SAND)) {
										spawnMat = Material.FLINT;
										
										rolled = TUMaths.rollRange(0, 99);
										// Sand results by this second roll: 0 to 15 gives iron
										// nuggets, 16 to 30 feathers, 31 to 45 sticks, 46 to 55
										// two bones, 56 to 65 gold nuggets, and above 65 a single
										// flint, which is also the starting default.
										if (rolled <= 15) {
											spawnMat = Material.IRON_NUGGET;
											spawnAmount = TUMaths.rollRange(3, 6);
										}
										if (rolled > 15 && rolled <= 30) {
											spawnMat = Material.FEATHER;
											spawnAmount = TUMaths.rollRange(1, 3);
										}
										if (rolled > 30 && rolled <= 45) {
											spawnMat = Material.STICK;
											spawnAmount = TUMaths.rollRange(1, 3);
										}
										if (rolled > 45 && rolled <= 55) {
											spawnMat = Material.BONE;
											spawnAmount = TUMaths.rollRange(2, 2);
										}
										if (rolled > 55 && rolled <= 65) {
											spawnMat = Material.GOLD_NUGGET;
											spawnAmount = TUMaths.rollRange(2, 5);
										}
										if (rolled > 65 && rolled <= 99) {
											spawnMat = Material.FLINT;
										}
									}
									
									if (siftedMaterial.equals(Material.DIRT)) {
										// Dirt starts with one clay ball, then tries each reward
										// in turn with a fresh roll; once one hits, chose skips
										// every later try, so earlier entries take priority.
										// Example: if the first roll is 3, the result is wheat
										// seeds and no further roll is made. spawnAmount stays 1
										// for every dirt result.
										spawnMat = Material.CLAY_BALL;
										sound = Sound.BLOCK_ROOTED_DIRT_BREAK;
										
										if (!chose) {
											if (TUMaths.rollRange(0, 99) <= 5) {
												spawnMat = Material.WHEAT_SEEDS;
												chose = true;
											}
										}
										
										if (!chose) {
											if (TUMaths.rollRange(0, 99) <= 5) {
												spawnMat = Material.PUMPKIN_SEEDS;
												chose = true;
											}
										}
										
										if (!chose) {
											if (TUMaths.rollRange(0, 99) <= 5) {
												spawnMat = Material.MELON_SEEDS;
												chose = true;
											}
										}
										
										if (!chose) {
											if (TUMaths.rollRange(0, 99) <= 2) {
												spawnMat = Material.POTATO;
												chose = true;
											}
										}
										
										if (!chose) {
											if (TUMaths.rollRange(0, 99) <= 2) {
												spawnMat = Material.CARROT;
												chose = true;
											}
										}
										
										if (!chose) {
											if (TUMaths.rollRange(0, 99) <= 20) {
												spawnMat = Material.BONE;
												chose = true;
											}
										}
										
										if (!chose) {
											if (TUMaths.rollRange(0, 99) <= 10) {
												spawnMat = Material.FLINT;
												chose = true;
											}
										}
										
										if (!chose) {
											if (TUMaths.rollRange(0, 99) <= 25) {
												spawnMat = Material.STICK;
												chose = true;
											}
										}
									}
								}
							}
						}
						
						if (matched) {
							playSound = true;
							// The matched stack loses one item and the output slot gets the
							// result; break then ends the loop, so each cycle sifts at most one
							// item even when several sand or dirt stacks are present.
							stack.setAmount(stack.getAmount()-1);
							
							getInventory().setItem(getOutputSlot(), new ItemStack(spawnMat,spawnAmount));
							getGrid().consumePower(this, getActionPower());
							setConsumingPower(true);
							break;
						}
					}
					
					// Stacks that are not sand or dirt are skipped, so this reason appears only
					// when no input stack is sand or dirt.
					if (!foundSifterType)
						setFailReason("No sand or dirt in input slots.");
				} else {
					setFailReason("Not Enough Power");
				}
				
				// The sound is the sand break sound, or the rooted dirt sound for dirt, and it
				// plays only if a player was within 16 blocks.
				if (playSound && playerNear)
					getLocation().getWorld().playSound(getLocation(), sound, 1, 1);	
			} else {
				setFailReason("No output space");
			}
		}
	}
}
