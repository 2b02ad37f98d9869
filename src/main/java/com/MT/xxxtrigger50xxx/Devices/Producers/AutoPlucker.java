/*
 * Runs a powered device that, only while a player is within 48 blocks, plucks at most one chicken
 * per action within 16 blocks on each axis, putting a feather in the output slot and spending
 * action power. A plucked chicken is tagged with metadata that a scheduled task clears after 600
 * ticks, and tagged chickens are skipped until then. visualUpdate floats a few feathers while a
 * player is near and removes them otherwise.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class AutoPlucker extends Device{
	private static final long serialVersionUID = 2271974070728037017L;
	
	private transient Item item;
	public AutoPlucker(Location loc){
		super(loc);
		item = null;
		if(MineMain.version.isRecent()){
			materialType = Material.POLISHED_DIORITE_SLAB;
		}else{
			materialType = Material.SMOOTH_STONE_SLAB;
		}
		deviceName = "Auto Plucker";
		setActionTimer(2);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		useAutoSlots();
	}
	@Override
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Will pluck feathers from nearby chickens.");
		lore.add("- Each chicken can be plucked every 30 seconds.");
		lore.add("- This only works while animals are loaded nearby.");
		lore.add("- Range is limited to 16 blocks.");
		return lore;
	}
	@Override
	public void updateUI(){
		this.useAutoUI();
	}
	@Override
	public void visualUpdate(boolean nearbyPlayer){
		if(nearbyPlayer){
			if(item == null || item.isDead()){
				ItemStack stack = new ItemStack(Material.FEATHER, TUMaths.rollRange(2, 4));
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);
				item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
				item.setVelocity(new Vector(0, 0, 0));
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
	@Override
	public void action(){
		if(isPowered()){
			if(getOutputSlot() == -1){
				setFailReason("No output space");
				return;
			}
			boolean playSound = false;
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 48.0);
			boolean playerVeryNear = TUMaths.isPlayerNearby(getLocation(), 16.0);
			// Without a player within 48 blocks the action stops silently, leaving the previous
			// fail reason in place.
			if(!playerNear){
				return;
			}
			boolean hasAnimals = false;
			boolean plucked = false;
			// getNearbyEntities takes half-extents, so this searches a 32-block box centered on
			// the device.
			for(Entity entity : getLocation().getWorld().getNearbyEntities(getLocation(), 16.0, 16.0, 16.0)){
				if(!entity.getType().equals(EntityType.CHICKEN)){
					continue;
				}
				hasAnimals = true;
				if(entity.hasMetadata("Plucked")){
					continue;
				}
				// Power is checked only once an untagged chicken is found, so when every chicken
				// is on cooldown no power is asked for.
				if(!getGrid().hasPower(getActionPower())){
					setFailReason("Not enough power");
					return;
				}
				entity.setMetadata("Plucked", new FixedMetadataValue(MineMain.getPlugin(), true));
				getGrid().consumePower(this, getActionPower());
				setConsumingPower(true);
				plucked = true;
				playSound = true;
				// setItem replaces the output slot's contents with a single feather.
				getInventory().setItem(getOutputSlot(), new ItemStack(Material.FEATHER));
				Entity pluckedEntity = entity;
				// Clear the cooldown after 600 ticks
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable(){
					@Override
					public void run(){
						pluckedEntity.removeMetadata("Plucked", MineMain.getPlugin());
					}
				}, 600L);
				// Only one chicken is plucked per action.
				break;
			}
			if(playSound && playerVeryNear){
				getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_CHICKEN_EGG, 0.5f, 1.2f);
			}
			// The fail reasons tell an area with no chickens apart from one where every chicken
			// found is still tagged.
			if(!hasAnimals){
				setFailReason("No chickens");
				spawnInactiveParticles();
				return;
			}else if(!plucked){
				setFailReason("Chickens on cooldown");
				spawnInactiveParticles();
				return;
			}
		}
	}
}
