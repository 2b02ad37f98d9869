/*
 * Runs a powered device that shears at most one unsheared sheep per action within 16 blocks on
 * each axis, using the first unnamed shears in its inventory. Each shear spends action power, puts
 * 1 to 3 wool of the sheep's color into the output slot and damages the shears. visualUpdate
 * floats a pair of shears while a player is near.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Sheep;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class AutoShearer extends Device{
	private static final long serialVersionUID = 7571974070728037025L;
	
	private transient Item item;
	public AutoShearer(Location loc){
		super(loc);
		item = null;
		materialType = Material.SMOOTH_STONE_SLAB;
		deviceName = "Auto Shearer";
		setActionTimer(5);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(3);
		useAutoSlots();
	}
	@Override
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Will shear any nearby sheep!");
		lore.add("- This requires a set of shears to be in the input slots to operate.");
		lore.add("- Input slots are the top row of slots.");
		lore.add("- Each wool collected is placed into its own output slot.");
		lore.add("- A mover will only extract items from the output slots.");
		lore.add("- Output slots are the bottom row of slots.");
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
				ItemStack stack = new ItemStack(Material.SHEARS);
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
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 32.0);
			boolean hasShears = false;
			boolean sheared = false;
			for(Entity entity : getLocation().getWorld().getNearbyEntities(getLocation(), 16.0, 16.0, 16.0)){
				// Checked for each entity, so the scan stops as soon as grid power or output space
				// runs out.
				if(!getGrid().hasPower(getActionPower()) || getOutputSlot() == -1){
					break;
				}
				// Only the first shears stack without a display name is used, since the inner loop
				// breaks after it whatever the entity is.
				for(ItemStack stack : getInventory()){
					if(stack == null || !stack.getType().equals(Material.SHEARS) || stack.getItemMeta().hasDisplayName()){
						continue;
					}
					hasShears = true;
					if(entity.getType().equals(EntityType.SHEEP)){
						Sheep sheep = (Sheep) entity;
						if(!sheep.isSheared()){
							if(playerNear){
								MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8), sheep.getEyeLocation(), Particle.DRIP_LAVA, 1, 0.5);
							}
							this.getGrid().consumePower(this, this.getActionPower());
							this.setConsumingPower(true);
							// The wool material is built from the sheep's DyeColor name, so RED
							// becomes RED_WOOL.
							Material mat = Material.matchMaterial(sheep.getColor().toString() + "_WOOL");
							// setItem replaces the output slot's contents with the rolled wool
							// stack.
							getInventory().setItem(getOutputSlot(), new ItemStack(mat, TUMaths.rollRange(1, 3)));
							MineUtil.damageItemStack(stack, getLocation(), getInventory());
							playSound = true;
							sheep.setSheared(true);
							sheared = true;
						}
					}
					break;
				}
				// One sheared sheep ends the scan, limiting each action to a single sheep.
				if(sheared){
					break;
				}
			}
			// When nothing was sheared, the fail reason is Missing Shears if the scan never
			// reached an unnamed shears stack, and No sheep to shear otherwise.
			if(playSound){
				getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_SHEEP_SHEAR, 1.0f, 1.0f);
			}else if(!hasShears){
				spawnInactiveParticles();
				setFailReason("Missing Shears");
			}else{
				spawnInactiveParticles();
				setFailReason("No sheep to shear");
			}
		}
	}
}
