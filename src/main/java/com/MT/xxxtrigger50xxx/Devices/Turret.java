/*
 * Base turret device that shoots at most one monster per action within a box reaching range blocks
 * each way, spending ammo and grid power. action runs a fixed chain of checks: power, cooldown,
 * ammo, a player within 96 blocks and allowedToShoot. It then scans nearby monsters and fires at
 * the first one with a clear line. getAmmo, getCartridge, shootTarget, postShoot and
 * allowedToShoot are hooks with empty or permissive defaults that subclasses can override, and
 * shootArrow and getProjectileSpawnLocation are helpers for them. While a player is near, a
 * floating bow item marks the turret.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class Turret extends Device {

	private static final long serialVersionUID = 7571974070728037027L;

	private Material turretMat = Material.BOW;
	
	/**
	 * cooldown is how many actions are skipped after a shot. range is the half-size of the search
	 * box, so 16 covers 32 blocks across.
	 */
	public int cooldown = 3, cooldownTimer = 0, range = 16;

	private transient Item item = null;

	public Turret(Location loc) {
		super(loc);

		materialType = Material.BLACKSTONE_SLAB;
		deviceName = "Turret";

		// timers
		setActionTimer(1);

		// misc settings
		setGridRange(0);
		
		setUseUI(true);
		setRefreshInv(false);

		setIdlePower(1);
		
		useAutoSlots();
	}
	
	@Override
	public ArrayList<String> stackDescription() {

		return new ArrayList<String>();
	}

	@Override
	public void updateUI() {
		
		// input output slots
		useAutoUI();
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {

		// show the turret item while a player is nearby
		if (nearbyPlayer) {
			// The display item carries NO PICKUP metadata and zero velocity. If it has died it is
			// cleared, and a fresh one drops on the next update while a player is near.
			if (item == null) {
				ItemStack stack = new ItemStack(turretMat);
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);				
				item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
				item.setVelocity(new Vector(0, 0, 0));
			}

			else if (item.isDead()) {
				item.remove();
				item = null;
			}
		}

		else {

			if (item != null) {				
				item.remove();
				item = null;
			}
		}
	}

	@Override
	public void cleanup() {

		if (item != null) {
			item.remove();
		}
	}

	@Override
	public void action() {

		if (isPowered()) {

			if (getActionPower() > 0 && !getGrid().hasPower(getActionPower())) {
				
				setFailReason("Not enough power to shoot.");
				return;
			}

			// After a shot, cooldownTimer is set to cooldown, so with the default 3 the next three
			// actions only count down before the turret can fire again.
			if (cooldownTimer > 0) {
				cooldownTimer--;
				
				setFailReason("On cooldown");
				return;
			}
			
			if (!hasAmmo()) {
				
				setFailReason("Missing ammo");
				return;
			}
			
			if (!TUMaths.isPlayerNearby(getLocation(), 96.0)) {
				return;
			}

			if (!allowedToShoot()) {
				return;
			}

			// shoot the mobs located near the turret
			boolean playSound = false;
			boolean hasTarget = false;
			
			for (Entity entity : getLocation().getWorld().getNearbyEntities(getLocation(), range, range, range)) {

				// Power is checked again for each entity, so the scan stops as soon as the grid
				// falls short.
				if (!getGrid().hasPower(getActionPower())) {
					break;
				}

				if (!(entity instanceof Monster) || entity.isDead()) {
					continue;
				}

				Monster monster = (Monster) entity;

				if (!hasAmmo()) {
					
					setFailReason("Missing ammo");
					break;
				}

				Location shootSource = TUMaths.centerLocation(getLocation(), 1.0);
				// Points every 0.5 blocks from the shooting point to the monster's eyes, used for
				// both the sight check and the shot.
				ArrayList<Location> line = MineUtil.getLocationLine(shootSource, monster.getEyeLocation(), 0.5);

				if (!hasLOS(shootSource, entity, line)) {
					continue;
				}
				
				// consume the ammo
				TUMaths.removeStackAmount(getInventory(), getAmmo(), 1);

				// spent cartridge
				if (getCartridge() != null) {
	
					// spit out the cartridge
					if (getOutputSlot() != -1) {
						// getOutputSlot gives an empty output slot only, so nothing there is replaced.
						getInventory().setItem(getOutputSlot(), getCartridge());
					}

					else {
						getLocation().getWorld().dropItemNaturally(TUMaths.centerLocation(getLocation(), 1.0), getCartridge());	
					}				
				}
				
				shootTarget(entity, monster.getEyeLocation(), line);	

				cooldownTimer = cooldown;
				hasTarget = true;

				postShoot();
				
				// consume power if the shoot was successful
				getGrid().consumePower(this, getActionPower());
				setConsumingPower(true);

				// Only one monster is shot per action.
				break;
			}
			
			if (!hasTarget) {
				setFailReason("No Target");
			}
		}
	}

	public void postShoot() {}

	public boolean allowedToShoot() {
		return true;
	}

	/**
	 * A solid block anywhere on the line blocks the shot unless it lies within 1 block of the
	 * source, so blocks right next to the shooting point do not count.
	 */
	public boolean hasLOS(Location projSource, Entity target, ArrayList<Location> line) {

		for (Location loc : line) {

			if (loc.getBlock().getType().isSolid()) {
				if (projSource.distanceSquared(loc) >= 1) {
					return false;
				}
			}
		}

		return true;
	}
	
	public boolean hasAmmo() {
		// With no ammo type defined, the turret counts as always loaded.
		if (getAmmo() != null) {
						
			for (ItemStack inStack : getInputItemsAsClones()) {
				if (inStack.isSimilar(getAmmo())) {
					return true;
				}
			}
			
			return false;
		}
		return true;
	}
	
	public ItemStack getAmmo() {
		return null;
	}
	
	public ItemStack getCartridge() {
		return null;
	}
	
	public void shootTarget(Entity target, Location targetLocation, ArrayList<Location> line) {
		
	}

	/**
	 * Spawns an arrow at the spawn point and sets its velocity to speed along the unit direction
	 * to the target, tagged with MT Turret metadata.
	 */
	public void shootArrow(Location targetLocation, double speed) {

		// Determine the location from which the projectile will be fired
		Location sourceLocation = getProjectileSpawnLocation(targetLocation);

		// Shoot the projectile
		World world =sourceLocation.getWorld();
		Arrow arrow = (Arrow) world.spawnEntity(sourceLocation, EntityType.ARROW);

		// Set the initial velocity for the projectile
		Vector direction = targetLocation.toVector().subtract(sourceLocation.toVector());
		arrow.setVelocity(direction.normalize().multiply(speed));		
		arrow.setMetadata("MT Turret", new FixedMetadataValue(MineMain.getPlugin(), "MT Turret"));
	}
	
	/**
	 * Starts from the turret center given by TUMaths.centerLocation with 1.0 and moves one block
	 * toward the target. For a target due east, the projectile spawns one block east of that
	 * point.
	 */
	public Location getProjectileSpawnLocation(Location target) {
		
		Location startLocation = TUMaths.centerLocation(getLocation(), 1.0);

		// Calculate the direction vector between the points
		Vector direction = target.toVector().subtract(startLocation.toVector()).normalize();

		// Offset one block from the start toward the target
		Vector offset = direction.clone().multiply(1);

		// Calculate the spawn location
		return startLocation.clone().add(offset);
	}
}
