/*
 * Breaks logs, one per action, in a 21x21x21 cube around the device, consuming grid power and axe
 * durability and putting each log into an output slot. action() builds the scan cube once, caches
 * the positions of logs it finds in logSpots, and scans again only when that cache runs empty. A
 * scan that finds no logs starts a cooldown that skips the following actions. A golden axe display
 * item floats above the device while a player is near.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class AutoLogger extends Device{
	private static final long serialVersionUID = 7571974070728037021L;
	private transient Item item = null; //Used for the rotating item showing above the device.
	
	
	public AutoLogger(Location loc){
		super(loc);
		materialType = Material.OAK_SLAB;
		deviceName = "Auto Logger";
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(3);
		useAutoSlots();
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Will break nearby logs!");
		lore.add("- This requires any axe to be in the input slots to operate.");
		lore.add("- Input slots are the top row of slots.");
		lore.add("- Each item collected is placed into its own output slot.");
		lore.add("- A mover will only extract items from the output slots.");
		lore.add("- Output slots are the bottom row of slots.");
		lore.add("- Will break any log in a 21x21x21 area.");



		return lore;
	}


	@Override
	public void updateUI(){
		useAutoUI();
	};

	
	@Override
	public void visualUpdate(boolean nearbyPlayer){
		if(nearbyPlayer){
			if(item == null){
				ItemStack stack = new ItemStack(Material.GOLDEN_AXE);
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);
				item.setMetadata("NO PICKUP",new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
				item.setVelocity(new Vector(0,0,0));
			}
		}else{
			if(item != null){
				item.remove();
				item = null;
			}
		}
	}

	@Override
	public void cleanup(){
		if(item != null){
			item.remove();
		}
	}
	
	
	/**
	 * The corners and scanLocations are built together on the first action with power and axes;
	 * afterwards they are reused unchanged.
	 */
	private transient Location logCorner1 = null;
	private transient Location logCorner2 = null;
	private transient HashSet<Location> scanLocations = new HashSet<Location>();
	/**
	 * Not transient, so a pending cooldown survives serialization; each action that hits the
	 * cooldown lowers it by one.
	 */
	private int logScanCooldown = 0;
	/**
	 * Cached log positions still to be broken; entries are removed as logs are broken or found
	 * gone.
	 */
	private transient HashSet<Location> logSpots = new HashSet<Location>();
	@Override
	public void action() {
		if(isPowered() == false) return;

		boolean chunkLoaded = TUMaths.isPlayerNearby(getLocation(), 128);
		if(!chunkLoaded) return;

		// Output space is checked before the cooldown, so a full output row pauses the countdown.
		if(getOutputSlot() == -1){
			setFailReason("No output space");
			return;
		}
		if(logScanCooldown > 0){
			setFailReason("Log Scan in "+logScanCooldown+"s");
			logScanCooldown = logScanCooldown-1;
			return;
		}


		boolean playSound = false;
		boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 32);
		if(getGrid().hasPower(getActionPower())){
			//Search input items for axes
			ArrayList<ItemStack> axes = new ArrayList<ItemStack>();
			for(ItemStack stack : getInputItems()){
				if(TUItems.isValid(stack)){
					// "_AXE" matches names such as IRON_AXE but not PICKAXE, where a K comes
					// before AXE.
					if(stack.getType().toString().contains("_AXE")){
						axes.add(stack);
					}
				}
			}

			if(axes.size() == 0){
				if(playerNear){
					spawnInactiveParticles();
				}
				setFailReason("Missing axes");
				return;
			}

			// logCorner1 is null on the first run and after deserialization, because transient
			// fields are left null; scanLocations is rebuilt at the same time for that reason.
			if(logCorner1 == null){
				logCorner1 = getLocation();
				logCorner1.setX((logCorner1.getX()-10));
				logCorner1.setZ((logCorner1.getZ()-10));
				logCorner1.setY((logCorner1.getY()-10));
				logCorner2 = getLocation();
				logCorner2.setX((logCorner2.getX()+10));
				logCorner2.setZ((logCorner2.getZ()+10));
				logCorner2.setY((logCorner2.getY()+10));
				// The cube is ±10 on each axis, 21*21*21 = 9261 positions, and each one is checked
				// on every rescan.
				scanLocations = new HashSet<Location>(MineUtil.generateLocationsInArea(logCorner1, logCorner2));
			}
			// Needed after deserialization, because the field initializer does not run for
			// transient fields.
			if(logSpots == null){
				logSpots = new HashSet<Location>();
			}
			// Any block whose type name contains "_LOG" counts, stripped logs included.
			if(logSpots.size() == 0){
				for(Location location : scanLocations){
					if(location.getBlock().getType().toString().contains("_LOG")){
						logSpots.add(location);
					}
				}
			}
			if(logSpots.size() == 0){
				// With no logs found, the next 60 actions only count down before scanning again.
				logScanCooldown = 60;
			}else{
				//Remove a log


				Location brokenSpot = null;
				//Checks for broken logs.
				ArrayList<Location> noLongerLogs = new ArrayList<Location>();
				for(Location spot : logSpots){
					if(axes.size() <= 0) break;
					if(!getGrid().hasPower(getActionPower())) break;
					if(getOutputSlot() == -1) break;

					// Stale entries are collected and removed after the loop, since removing from
					// the HashSet while iterating over it would throw.
					if(!spot.getBlock().getType().toString().contains("_LOG")){
						noLongerLogs.add(spot);
						continue;
					}
					//Remove the log.
					brokenSpot = spot;
					getGrid().consumePower(this, getActionPower());
					setConsumingPower(true);
					//Select the first axe.
					ItemStack stack = axes.get(0);
					
					//Damage the axe.
					MineUtil.damageItemStack(stack, spot, getInventory());

					//Place the collected item
					getInventory().setItem(getOutputSlot(), new ItemStack(spot.getBlock().getType()));

					// The output item was built from the block type before this line clears the
					// block.
					spot.getBlock().setType(Material.AIR);
					
					brokenSpot = spot;
					
					
					if(playerNear){
						playSound = true;
						//Display the particle effect
						MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8), spot.getBlock().getRelative(BlockFace.UP).getLocation(), Particle.ASH, 1, 0.25);
					}
					// Only one log is broken per action; HashSet order decides which.
					break;
				}
				//Forget spots that are no longer logs, and the one just broken.
				for(Location spot : noLongerLogs){
					// Entries found stale are removed even when no log was broken, for example
					// after the power check stopped the loop.
					logSpots.remove(spot);
				}
				if(brokenSpot != null){
					logSpots.remove(brokenSpot);
				}
			}
		}
		
		
		if(playSound){
			getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_WOOD_BREAK, 1f, 1f);
		}
	}
	
	

	

}
