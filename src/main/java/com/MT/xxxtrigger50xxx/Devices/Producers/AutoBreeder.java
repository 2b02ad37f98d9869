/*
 * Feeds adult animals within a 16-block box so they enter love mode, each time using one wheat, or
 * seeds for chickens, from the inventory and one charge of grid power. The constructor sets the
 * block material, timer and power costs. visualUpdate keeps a wheat display item at the block
 * while a player is near, and cleanup removes it. A "Fed Tag" metadata marker is cleared by a
 * delayed task 6000 ticks later, so the same animal is skipped until then.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class AutoBreeder extends Device
{
	private static final long serialVersionUID = 7571974070728037017L;
	/**
	 * Transient, so it is null after deserialization and visualUpdate spawns a fresh display item.
	 */
	private transient Item item = null;

	public AutoBreeder(Location loc)
	{
		super(loc);
		if(MineMain.version.isRecent())
			this.materialType = Material.CHERRY_SLAB;
		else
			this.materialType = Material.SMOOTH_STONE_SLAB;
		this.deviceName = "Auto Breeder";
		this.setActionTimer(5);
		this.setGridRange(5);
		this.setUseUI(true);
		this.setRefreshInv(false);
		// Idle draw is 1; the action power of 5 is charged once for each animal fed, not once per
		// action.
		this.setIdlePower(1);
		this.setActionPower(5);
		this.useAutoSlots();
	}
	
	@Override
	public ArrayList<String> stackDescription()
	{
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Will feed nearby animals food for them to breed.");
		lore.add("- This requires a wheat or seeds in the input slots to operate.");
		lore.add("- This only works while animals are loaded nearby.");
		// Matches the half-extents of 16 passed to getNearbyEntities in action.
		lore.add("- Range is limited to 16 blocks.");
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
			// Spawned only while no reference is held; the reference is kept until no player is
			// near.
			if(item == null)
			{
				ItemStack stack = new ItemStack(Material.WHEAT);
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);
				// AutoCollector skips entities with this metadata, so other devices never collect
				// the display item.
				item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
				// Zeroed so the item stays at the centered drop point above the block.
				item.setVelocity(new Vector(0,0,0));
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
	
	@SuppressWarnings("deprecation")
	@Override
	public void action()
	{
		if(this.isPowered())
		{
			// Checked before the player test, so a device with no feed reports the reason even
			// when no one is near.
			if(getWheat() == null && getSeeds() == null)
			{
				this.setFailReason("Need seeds or wheat for feed");
				return;
			}
			boolean playSound = false;
			// A player within 48 blocks is needed for any work. The 16-block check only controls
			// the particles and the sound.
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 48);
			boolean playerVeryNear = TUMaths.isPlayerNearby(getLocation(), 16);
			if(!playerNear) //Only actually work if player is nearby
				return;
			boolean hasAnimals = false;
			boolean fedAnything = false;
			Collection<Entity> nearbyEntities = getLocation().getWorld().getNearbyEntities(getLocation(), 16, 16, 16);
			for(Entity entity : nearbyEntities)
			{
				// Stops the scan once the grid can't pay for another feeding, so every fed animal
				// is paid for.
				if(!this.getGrid().hasPower(this.getActionPower()))
					break;
				// Any Ageable, even a baby or one that isn't an Animals, sets hasAnimals. So "No
				// breedable animals" appears only when no Ageable is in range at all.
				if(entity instanceof Ageable)
				{
					hasAnimals = true;
					Ageable ageable = (Ageable) entity;
					if(ageable.isAdult() && entity instanceof Animals)
					{
						Animals animal = (Animals) entity;
						
						if(!entity.hasMetadata("Fed Tag"))
						{
							// Chickens take seeds and every other animal takes wheat. Example:
							// with only seeds stocked, a cow gets null and sets "Missing wheat",
							// while a chicken is still fed.
							Material feedMat = getWheat();
							if(animal.getType().equals(EntityType.CHICKEN))
								feedMat = getSeeds();
							if(feedMat == null)
							{
								if(animal.getType().equals(EntityType.CHICKEN))
									this.setFailReason("Missing seeds");
								else
									this.setFailReason("Missing wheat");
							}
							if(feedMat != null)
							{
								// The tag is set first, and the delayed task clears it 6000 ticks
								// later unless the entity has died.
								entity.setMetadata("Fed Tag", new FixedMetadataValue(MineMain.getPlugin(), "Fed Tag"));
								Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable()
								{
									@Override
									public void run()
									{
										if(entity != null && !entity.isDead())
											entity.removeMetadata("Fed Tag", MineMain.getPlugin());
									}
								}, 6000);
								if(playerVeryNear)
								{
									MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8), animal.getEyeLocation(), Particle.DRIP_LAVA, 1, 0.5);
									playSound = true;
								}
								this.getGrid().consumePower(this, this.getActionPower());
								this.setConsumingPower(true);
								TUMaths.removeStackAmount(getInventory(), new ItemStack(feedMat), 1);
								// 600 ticks of love mode; breeding needs a second animal in love
								// mode nearby.
								animal.setLoveModeTicks(600);
								fedAnything = true;
							}
							// Ends the scan once both feeds are used up, since no later animal
							// could be fed.
							if(getWheat() == null && getSeeds() == null)
								break;
						}
					}
				}
			}
			if(playSound)
			{
				if(playerVeryNear)
					getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1);
			}
			// hasAnimals true but nothing fed means every adult in range was tagged, or its feed
			// was missing.
			if(!hasAnimals)
			{
				this.setFailReason("No breedable animals");
				spawnInactiveParticles();
			}
			else if(!fedAnything)
			{
				this.setFailReason("Animals feeding on cooldown");
				spawnInactiveParticles();
			}
		}
	}
	
	/**
	 * Returns WHEAT if at least one is in the inventory, otherwise null. The list has one entry,
	 * so the loop checks one material.
	 */
	private Material getWheat()
	{
		ArrayList<Material> seedList = new ArrayList<Material>();
		seedList.add(Material.WHEAT);
		for(Material seedType : seedList)
		{
			if(TUMaths.hasStackAmount(getInventory(), new ItemStack(seedType), 1))
				return seedType;
		}
		return null;
	}
	
	/**
	 * Same as getWheat, but for WHEAT_SEEDS.
	 */
	private Material getSeeds()
	{
		ArrayList<Material> seedList = new ArrayList<Material>();
		seedList.add(Material.WHEAT_SEEDS);
		for(Material seedType : seedList)
		{
			if(TUMaths.hasStackAmount(getInventory(), new ItemStack(seedType), 1))
				return seedType;
		}
		return null;
	}
}
