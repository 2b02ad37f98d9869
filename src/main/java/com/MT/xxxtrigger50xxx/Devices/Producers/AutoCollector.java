/*
 * Each action moves at most one dropped item within a 16-block box into a free output slot,
 * charging action power. Input slots act as a filter: when they are empty, any drop is taken, and
 * otherwise only drops matching an input stack. Drops tagged "NO PICKUP", such as device display
 * items, are skipped. visualUpdate keeps a hopper display item at the block while a player is
 * near, and cleanup removes it.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class AutoCollector extends Device
{
	private static final long serialVersionUID = 7571974070728037019L;
	/**
	 * Transient display item; null after deserialization until visualUpdate spawns one.
	 */
	private transient Item item = null;

	public AutoCollector(Location loc)
	{
		super(loc);
		this.materialType = Material.PURPUR_SLAB;
		this.deviceName = "Auto Collector";
		this.setActionTimer(5);
		this.setGridRange(5);
		this.setUseUI(true);
		this.setRefreshInv(false);
		this.setIdlePower(1);
		this.setActionPower(3);
		this.useAutoSlots();
	}
	
	@Override
	public ArrayList<String> stackDescription()
	{
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Will collect any nearby dropped items within 16 blocks.");
		lore.add("- Each item collected is placed into its own output slot.");
		lore.add("- Items placed inside input slots are allowed pickups.");
		lore.add("- All items are picked up with no inputs.");
		lore.add("- A mover will only extract items from the output slots.");
		lore.add("- Output slots are the bottom row of slots.");
		return lore;
	}
	
	@Override
	public void updateUI()
	{
		this.useAutoUI();
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer)
	{
		if(nearbyPlayer)
		{
			if(item == null)
			{
				ItemStack stack = new ItemStack(Material.HOPPER);
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);
				item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
				item.setVelocity(new Vector(0,0,0));
			}
			else
			{
				// A dead display entity is dropped from the reference so the next call with a
				// player near spawns a new one.
				if(item.isDead())
				{
					item.remove();
					item = null;
				}
			}
		}
		else if(item != null)
		{
			item.remove();
			item = null;
		}
	}
	
	@Override
	public void cleanup()
	{
		if(item != null)
			item.remove();
	}
	
	@Override
	public void action()
	{
		if(this.isPowered())
		{
			// -1 means no output slot is free; nothing is collected then.
			if(this.getOutputSlot() != -1)
			{
				boolean playSound = false;
				// Only controls the particles; unlike the other producers, collection runs with no
				// player near.
				boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 32);
				Collection<Entity> nearbyEntities = getLocation().getWorld().getNearbyEntities(getLocation(), 16, 16, 16);
				for(Entity entity : nearbyEntities)
				{
					if(!this.getGrid().hasPower(this.getActionPower()))
						break;
					if(entity.getType().equals(EntityType.DROPPED_ITEM))
					{
						Item droppedItem = (Item) entity;
						if(!droppedItem.hasMetadata("NO PICKUP"))
						{
							if(canPickup(droppedItem.getItemStack()))
							{
								// Checked again before the slot is used. The break below ends the
								// scan after the first matching drop, whether or not it was
								// stored.
								if(this.getOutputSlot() != -1)
								{
									if(playerNear)
										MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8), droppedItem.getLocation(), Particle.DRIP_LAVA, 1, 0.5);
									this.getGrid().consumePower(this, this.getActionPower());
									this.setConsumingPower(true);
									playSound = true;
									// The whole dropped stack goes into one output slot, and the
									// entity is removed so it can't be collected twice.
									this.getInventory().setItem(this.getOutputSlot(), droppedItem.getItemStack());
									droppedItem.remove();
								}
								break;
							}
						}
					}
				}
				// The sound plays whatever the distance to players; with no pickup, the fail
				// reason is set.
				if(playSound)
					getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1);
				else
					this.setFailReason("No Nearby Drops");
			}
			else
				this.setFailReason("No output space");
		}
	}
	
	/**
	 * isSimilar ignores amount. Example: one cobblestone in an input slot allows a dropped stack
	 * of 64 cobblestone.
	 */
	private boolean canPickup(ItemStack stack)
	{
		if(this.getInputItems().size() == 0) //All items allowed
			return true;
		for(ItemStack input : this.getInputItems())
		{
			if(input.isSimilar(stack))
				return true;
		}
		return false;
	}
}
