/*
 * Fills empty buckets from cows near the device, consuming grid power per cow and placing each
 * milk bucket in its own output slot. action() walks the entities within 16 blocks on each axis
 * and, for each one, searches the inventory for an empty bucket. Each cow found while a bucket and
 * power are available yields one milk bucket. A milk bucket display item floats above the device
 * while a player is near.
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
import org.bukkit.entity.Cow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class AutoMilker extends Device{
	private static final long serialVersionUID = 7571974070728037022L;
	private transient Item item = null; //Used for the rotating item showing above the device.


	public AutoMilker(Location loc){
		super(loc);
		materialType = Material.QUARTZ_SLAB;
		deviceName = "Auto Milker";
		setActionTimer(5);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		useAutoSlots();
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Will milk any cows nearby!");
		lore.add("- This requires a empty bucket to be in the input slots to operate.");
		lore.add("- Input slots are the top row of slots.");
		lore.add("- Each milk bucket collected is placed into its own output slot.");
		lore.add("- A mover will only extract items from the output slots.");
		lore.add("- Output slots are the bottom row of slots.");
		lore.add("- Range is limited to 16 blocks.");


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
				ItemStack stack = new ItemStack(Material.MILK_BUCKET);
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




	@Override
	public void action() {
		if(isPowered() == false) return;
		if(getOutputSlot() == -1){
			setFailReason("No output space");
			return;
		}

		boolean playSound = false;
		boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 32);
		boolean hasBuckets = false;
		// The label lets a milked cow jump straight to the next entity, so each cow uses at most
		// one bucket per action.
		loop:
		for(Entity entity : getLocation().getWorld().getNearbyEntities(getLocation(), 16, 16, 16)){
			// Power is checked per entity, because each cow milked consumes it.
			if(!getGrid().hasPower(getActionPower())) break;
			// With the output row full, the remaining entities are passed over rather than ending
			// the loop.
			if(getOutputSlot() == -1) continue;

			for(ItemStack stack : getInventory()){
				if(stack != null){
					if(stack.getType().equals(Material.BUCKET)){
						// hasBuckets is only set while scanning an entity, so it stays false when
						// no entity is in range.
						hasBuckets = true;
						if(entity.getType().equals(EntityType.COW)){
							Cow cow = (Cow) entity;

							//Display the particle effect
							if(playerNear){
								MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8), cow.getEyeLocation(), Particle.DRIP_LAVA, 1, 0.5);
							}

							//Milk the animal.
							getGrid().consumePower(this, getActionPower());
							setConsumingPower(true);
							getInventory().setItem(getOutputSlot(),new ItemStack(Material.MILK_BUCKET));
							// One bucket is taken from the stack that was found; the next cow
							// finds the next bucket.
							stack.setAmount(stack.getAmount()-1);

							playSound = true;

							continue loop;
						}
					}
				}
			}
		}


		if(playSound){
			getLocation().getWorld().playSound(getLocation(), Sound.ITEM_BUCKET_FILL, 1f, 1f);
		}else{
			// When no cow was milked, particles appear only if no bucket was seen, while the fail
			// reason is set in both cases.
			if(!hasBuckets){
				spawnInactiveParticles();
			}
			setFailReason("Missing empty buckets");
		}
	}
}
