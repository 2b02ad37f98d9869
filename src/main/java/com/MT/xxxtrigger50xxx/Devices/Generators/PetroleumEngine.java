/*
 * Turns piped-in petrol, up to a capacity of 100, into grid power. Each action with a grid drains
 * 10 petrol when at least that much is stored and adds power scaled by the grindstones beside the
 * engine. The blast furnace block carries the visuals: a burn time so it looks lit, smoke above
 * grindstones, a sound, and a glass item in the result slot showing stored petrol to viewers.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.BlastFurnace;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;

public class PetroleumEngine extends Device {
	
	private static final long serialVersionUID = -3929409797254451315L;
	
	public PetroleumEngine(Location loc) {
		super(loc);
		
		materialType = Material.BLAST_FURNACE;
		
		deviceName = "Petroleum Engine";
		setActionTimer(1);
		setOpenable(true);
		
		setGridRange(10);
		setStoreForm(false);
		addLiquidType(LiquidType.PETROL, 100);
		setPowerGen(30);
		ArrayList<Integer> slots = new ArrayList<Integer>();
		slots.add(0);
		slots.add(1);
		setClickableSlots(slots);
	}
	
	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add(ChatColor.RED + "- " + 10 + "\uD83D\uDCA7");
		lore.add("- Convert petroleum into energy.");
		lore.add("- Requires petroleum piping connection.");
		lore.add("- Placing grindstones on the left and right");
		lore.add("- Will increase power efficiency");
		
		return lore;
	}

	@Override
	public void updateUI() { }
	
	/**
	 * Facing of the furnace block, read lazily on the first burning action; being transient, it is
	 * null again after deserialization and gets re-read.
	 */
	private transient BlockFace faceDir;

	@Override
	public void action() {
		if (getGrid() != null) {
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 16.0);
			boolean playerReallyClose = TUMaths.isPlayerNearby(getLocation(), 8.0);
			
			BlastFurnace state = null;
			Block block = getLocation().getBlock();
			
			// Extract power from a generator
			setProducingPower(false);
			
			// The producing flag was reset just above and is set true only on this path, so it
			// shows whether this action burned fuel; a full tank lasts 10 actions without refill.
			if (getStoredLiquid(LiquidType.PETROL) >= 10) {
				if (playerNear) {
					state = (BlastFurnace) block.getState();
					state.setBurnTime((short)30);
					state.update();
				}
				
				if (faceDir == null) {
					BlastFurnace furnace = (BlastFurnace)block.getState();
					Directional directionalData = (Directional) furnace.getBlockData();
					faceDir = directionalData.getFacing();
				}
				
				removeLiquid(LiquidType.PETROL, 10);
				// Base efficiency 0.34 plus 0.33 per grindstone on either side: with 30 power
				// generation that gives (int)(30*0.34)=10, one grindstone (int)(30*0.67)=20, both
				// 30.
				double eff = 0.34;
				if (playerReallyClose) block.getWorld().playSound(block.getLocation(), Sound.BLOCK_SMOKER_SMOKE, 1, 1);
				
				if (block.getRelative(TUMaths.rotateBlockFace(faceDir, 90)).getType().equals(Material.GRINDSTONE)) {
					eff += 0.33;
					steamSmoke(block.getRelative(TUMaths.rotateBlockFace(faceDir, 90)).getLocation(), playerNear);
				}
				if (block.getRelative(TUMaths.rotateBlockFace(faceDir, 270)).getType().equals(Material.GRINDSTONE)) {
					eff += 0.33;
					steamSmoke(block.getRelative(TUMaths.rotateBlockFace(faceDir, 270)).getLocation(), playerNear);
				}
				
				getGrid().addPower(this, (int)(getPowerGen() * eff));
				setProducingPower(true);
			}
			
			// The stored amount shown is read after this action's removal, and it is refreshed
			// only while a player is within 8 blocks and the inventory has viewers.
			if (playerReallyClose) {
				if (state == null) {
					state = (BlastFurnace) block.getState();
				}
				if (state.getInventory().getViewers().size() > 0) {
					ArrayList<String> lore = TUItems.basicLore(MineUtil.colon("Petroleum", getStoredLiquid(LiquidType.PETROL) + "/" + getMaxLiquid(LiquidType.PETROL)));
					state.getInventory().setResult(TUItems.createItem(Material.GLASS, MineItems.goldBold() + "Stored Petroleum", lore));
				}
			}
		}
	}
	
	private void steamSmoke(Location loc, boolean nearby) {
		if (!nearby) return;
		// Shifts the caller's Location in place to the top centre of the block; the three
		// runnables share it and each raises it by 0.33, so puffs climb to about 1.33, 1.66 and
		// 1.99 above the block base at 0, 10 and 20 ticks.
		loc.add(.5d, 1d, .5d);
		// Start a little delayed particle stream
		for (int i = 0; i < 3; i++) {
			  Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			   public void run() {      // This is the block that runs after the delay
			    loc.add(0f, 0.33f, 0f); // x,y,z
			     if(!loc.getBlock().getType().isSolid()) {
			    	 loc.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, loc, 1, 0d, 0d, 0d, 0.00000000001d);
			     }
			   }
			  }, 10*i);    // this is the delay in ticks, each puff 0.5 seconds after the previous one.
		}
	}
}
