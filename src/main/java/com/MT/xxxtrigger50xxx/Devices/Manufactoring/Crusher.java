/*
 * Turns one input item per action into a crushed product in an output slot. Stone-like blocks
 * become gravel, gravel becomes flint or sand, logs and bone blocks become charcoal, and eight
 * sticks become one charcoal. action checks for a free output slot and enough grid power, then
 * scans the inputs in order. It processes only the first match, draws action power and leaves with
 * a labeled break. Afterwards it sets a fail reason, plays a sound for nearby players, or shows
 * idle particles.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class Crusher extends Device {

	private static final long serialVersionUID = 7571974070728037013L;
	
	public Crusher(Location loc) {
		super(loc);
		
		materialType = Material.GRINDSTONE;
		deviceName = "Crusher";
		setActionTimer(2);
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
		lore.add("- Will crush inputted materials if possible.");
		lore.add("- Results are placed into the output slots.");
		lore.add("- You can crush the following.");
		lore.add("- Deepslate, diorite, andesite, granite-");
		lore.add("- cobblestone, tuff and gravel.");
		lore.add("- Gravel when crushed give sand or flint.");
		lore.add("- Logs & bone blocks can be crushed for charcoal.");
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public void action() {
		if(isPowered()) {
			if(getOutputSlot() == -1) {
				setFailReason("No output space");
				return;
			}
			boolean didCrush = false, playSound = false;
			// Checked once at 32 blocks to gate both sound and particles; the sound itself also
			// needs a player within 8.
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 32);
			crushItem: {
				if(getGrid().hasPower(getActionPower()) && getOutputSlot() != -1) {
					HashMap<Material, ItemStack> crushed = getCrushedTable();
					for(ItemStack stack : getInputItems()) {
						if(stack == null) continue;
						Material spawnMat = null;
						boolean stickCrush = false;
						boolean matched = false;
						// A rollRange(0, 99) result below 25 gives flint, otherwise sand. Gravel
						// is not in the table, so this is its only outcome.
						if(stack.getType().equals(Material.GRAVEL)) {
							matched = true;
							if(TUMaths.rollRange(0, 99) < 25)
								spawnMat = Material.FLINT;
							else
								spawnMat = Material.SAND;
						}
						if(crushed.containsKey(stack.getType())) {
							matched = true;
							spawnMat = crushed.get(stack.getType()).getType();
						}
						// Stacks of fewer than 8 sticks are skipped. A stack of 20 is crushed 8 at
						// a time, leaving 12 and then 4.
						if(stack.getType().equals(Material.STICK)) {
							if(stack.getAmount() >= 8) {
								stickCrush = true;
								matched = true;
								spawnMat = Material.CHARCOAL;
							}
						}
						if(matched) {
							playSound = true;
							didCrush = true;
							if(!stickCrush)
								stack.setAmount(stack.getAmount() - 1);
							else
								stack.setAmount(stack.getAmount() - 8);
							// Each crush writes a single item, whatever the input was.
							getInventory().setItem(getOutputSlot(), new ItemStack(spawnMat));
							getGrid().consumePower(this, getActionPower());
							setConsumingPower(true);
							break crushItem;
						}
					}
				} else setFailReason("Not enough power");
			}
			// Only reported when power was sufficient, so a Not enough power reason set above is
			// kept.
			if(!didCrush && getGrid().hasPower(getActionPower()))
				setFailReason("Nothing to crush");
			if(playerNear) {
				if(playSound) {
					if(TUMaths.isPlayerNearby(getLocation(), 8))
						getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_ANVIL_PLACE, 0.05f, 0.7f);
				} else if(!didCrush) {
					spawnInactiveParticles();
				}
			}
		}
	}

	/**
	 * The map is rebuilt on each call; only the log entries are cached.
	 */
	private HashMap<Material, ItemStack> getCrushedTable() {
		HashMap<Material, ItemStack> map = new HashMap<Material, ItemStack>();
		map.put(Material.SMOOTH_BASALT, new ItemStack(Material.GRAVEL));
		map.put(Material.CALCITE, new ItemStack(Material.GRAVEL));
		map.put(Material.TUFF, new ItemStack(Material.GRAVEL));
		map.put(Material.COBBLED_DEEPSLATE, new ItemStack(Material.GRAVEL));
		map.put(Material.DEEPSLATE, new ItemStack(Material.GRAVEL));
		map.put(Material.DIORITE, new ItemStack(Material.GRAVEL));
		map.put(Material.ANDESITE, new ItemStack(Material.GRAVEL));
		map.put(Material.GRANITE, new ItemStack(Material.GRAVEL));
		map.put(Material.COBBLESTONE, new ItemStack(Material.GRAVEL));
		map.put(Material.BONE_BLOCK, new ItemStack(Material.CHARCOAL));
		// The log entries are built once from every material whose name contains _LOG, stripped
		// logs included, and then reused from the static map.
		if(bakedLogs.size() == 0) {
			HashMap<Material, ItemStack> baked = new HashMap<Material, ItemStack>();
			for(Material material : Material.values()) {
				if(material.toString().contains("_LOG"))
					baked.put(material, new ItemStack(Material.CHARCOAL));
			}
			bakedLogs = baked;
		}
		map.putAll(bakedLogs);
		return map;
	}
	
	/**
	 * Public static cache, filled lazily by getCrushedTable and empty until the first crush check.
	 */
	public static HashMap<Material, ItemStack> bakedLogs = new HashMap<Material, ItemStack>();
}
