/*
 * Kills one adult animal per action once eight or more adults of the same type are found within a
 * 16-block box. Each kill wears down a sword from the inventory and charges grid power. The
 * constructor sets the material and power costs. visualUpdate keeps a golden sword display item at
 * the block while a player is near, and cleanup removes it. Fail reasons report a missing sword,
 * missing power, no animals, or too few adults.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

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

public class AutoButcher extends Device
{
	private static final long serialVersionUID = 7571974070728037018L;
	/**
	 * Transient display item; null after deserialization until visualUpdate spawns one.
	 */
	private transient Item item = null;

	public AutoButcher(Location loc)
	{
		super(loc);
		if(MineMain.version.isRecent())
			this.materialType = Material.NETHER_BRICK_SLAB;
		else
			this.materialType = Material.SMOOTH_STONE_SLAB;
		this.deviceName = "Auto Butcher";
		this.setActionTimer(5);
		this.setGridRange(5);
		this.setUseUI(true);
		this.setRefreshInv(false);
		this.setIdlePower(1);
		this.setActionPower(5);
		this.useAutoSlots();
	}
	
	@Override
	public ArrayList<String> stackDescription()
	{
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Will kill nearby animals.");
		lore.add("- This requires swords in the input slots to operate.");
		lore.add("- This only works while animals are loaded nearby.");
		lore.add("- Only kills animals if there is 8 nearby.");
		lore.add("- Range is limited to 16 blocks.");
		return lore;
	}
	
	@Override
	public void updateUI()
	{
		this.useAutoUI();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void visualUpdate(boolean nearbyPlayer)
	{
		if(nearbyPlayer)
		{
			// Also respawned if the old entity is dead, for example removed by the world.
			if(item == null || item.isDead())
			{
				ItemStack stack = new ItemStack(Material.GOLDEN_SWORD);
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);
				item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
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
			boolean playSound = false;
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 48);
			if(!playerNear)
				return;
			ArrayList<ItemStack> swords = new ArrayList<ItemStack>();
			// Any valid stack whose material name contains "SWORD" counts, but only the first one
			// found is damaged.
			for(ItemStack stack : this.getInventory())
			{
				if(TUItems.isValid(stack))
				{
					if(stack.getType().toString().contains("SWORD"))
						swords.add(stack);
				}
			}
			if(swords.size() > 0)
			{
				boolean playerVeryNear = TUMaths.isPlayerNearby(getLocation(), 16);
				// Counts adults per type in scan order. Example: with ten cows, the first seven
				// are only counted and the eighth is killed; then the loop breaks, so at most one
				// animal dies per action.
				HashMap<EntityType, Integer> byTypes = new HashMap<EntityType, Integer>();
				boolean killed = false;
				Collection<Entity> nearbyEntities = getLocation().getWorld().getNearbyEntities(getLocation(), 16, 16, 16);
				for(Entity entity : nearbyEntities)
				{
					if(entity instanceof Ageable)
					{
						Ageable ageable = (Ageable) entity;
						if(ageable.isAdult() && entity instanceof Animals)
						{
							if(!byTypes.containsKey(entity.getType()))
								byTypes.put(entity.getType(), 1);
							else
								byTypes.put(entity.getType(), byTypes.get(entity.getType()) + 1);
							if(byTypes.get(entity.getType()) >= 8)
							{
								// Power is checked only when a kill is due. Returning here skips
								// the later fail reasons and the sound.
								if(!this.getGrid().hasPower(this.getActionPower()))
								{
									this.setFailReason("Not enough power");
									return;
								}
								// Applies 100 damage to the chosen animal.
								ageable.damage(100);
								this.getGrid().consumePower(this, this.getActionPower());
								this.setConsumingPower(true);
								// Wears the first sword found, through the device's location and
								// inventory.
								MineUtil.damageItemStack(swords.get(0), getLocation(), getInventory());
								killed = true;
								playSound = true;
								if(playerVeryNear)
								{
									MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8), ageable.getEyeLocation(), Particle.DRIP_LAVA, 1, 0.5);
								}
								break;
							}
						}
					}
				}
				// byTypes only holds types counted before any break, so these reasons reflect the
				// scanned part of the list.
				if(byTypes.size() == 0)
					this.setFailReason("No killable animals");
				if(byTypes.size() > 0 && !killed)
					this.setFailReason("Need 8 adults nearby");
				if(playSound)
				{
					if(playerVeryNear)
						getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1);
				}
			}
			else
			{
				// No sword means no scan at all, even if animals are present.
				this.spawnInactiveParticles();
				this.setFailReason("Missing sword");
			}
		}
	}
}
