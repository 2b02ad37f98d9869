/*
 * Turret that fires arrows at a target location once a bow sits among its input items.
 * allowedToShoot allows firing only when it finds a bow and otherwise records "Missing bow" as the
 * fail reason. shootTarget fires, and postShoot hands the first bow found to
 * MineUtil.damageItemStack so shooting wears it down.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.xxxtrigger50xxx.Devices.Turret;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class BowTurret extends Turret {

	/**
	 * Autoshooting bow turret.
	 */
	private static final long serialVersionUID = 6859323692496618403L;

	public BowTurret(Location loc) {
		super(loc);
		deviceName = "Bow Turret";
		setActionPower(3);
	}
	
	@Override
	public ItemStack getAmmo() {
		return new ItemStack(Material.ARROW);
	}

	@Override
	public ItemStack getCartridge() {
		return null;
	}
	
	@Override
	public void shootTarget(Entity target, Location targetLoc, ArrayList<Location> line) {
		shootArrow(targetLoc, 3);
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add("- Requires a bow & arrow to shoot.");
		lore.add("- This will shoot up to " + range + " blocks away.");
		lore.add("- Arrows & a Bow can be inputted into the input slots.");
		
		return lore;
	}
	
	@Override
	public boolean allowedToShoot() {
		// Any single bow anywhere in the input is enough; arrows are not checked here.
		for (ItemStack stack : getInputItemsAsClones()) {
			if (stack.getType().equals(Material.BOW)) {
				return true;
			}
		}
		setFailReason("Missing bow");
		return false;
	}

	@Override
	public void postShoot() {
		// Stops at the first bow, so only one bow takes damage per shot even with several loaded.
		for (ItemStack stack : getInputItems()) {
			if (stack.getType().equals(Material.BOW)) {
				MineUtil.damageItemStack(stack, getLocation(), getInventory(), 1);
				break;
			}
		}
	}
}
