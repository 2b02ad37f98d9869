/*
 * Turns piped-in steam, up to a capacity of 100, into grid power. Each action with a grid first
 * refreshes a glass status item in the smoker's result slot for viewers. It then drains 5 steam
 * when at least that much is stored and adds power scaled by the grindstones beside the engine.
 * Smoke puffs above the engine and each grindstone when a player is within 16 blocks.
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
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Smoker;
import org.bukkit.block.data.Directional;

public class SteamEngine extends Device {
	
	private static final long serialVersionUID = -3929409797254451315L;
	
	public SteamEngine(Location loc) {
		super(loc);
		
		materialType = Material.SMOKER;
		
		deviceName = "Steam Engine";
		setActionTimer(1);
		setOpenable(true);
		
		setGridRange(10);
		setStoreForm(false);
		addLiquidType(LiquidType.STEAM, 100);
		setPowerGen(15);
		ArrayList<Integer> slots = new ArrayList<Integer>();
		slots.add(0);
		slots.add(1);
		setClickableSlots(slots);
	}
	
	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add(ChatColor.RED + "- " + 5 + "\uD83D\uDCA8");
		lore.add("- Convert steam into power.");
		lore.add("- Requires steam piping connection.");
		lore.add("- Placing grindstones on the left and right");
		lore.add("- Will increase power efficiency");
		
		return lore;
	}

	@Override
	public void updateUI() { }

	@Override
	public void action() {
		if (getGrid() != null) {
			
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 16.0);
			boolean playerReallyClose = TUMaths.isPlayerNearby(getLocation(), 8.0);
			Block block = getLocation().getBlock();
			
			// This runs before steam is removed, so the displayed amount is the level at the start
			// of this action, and the warning appears below the 5 needed per action.
			if (playerReallyClose) {
				Smoker state = (Smoker) block.getState();
				if (state.getInventory().getViewers().size() > 0) {
					ArrayList<String> lore = TUItems.basicLore(MineUtil.colon("Steam", getStoredLiquid(LiquidType.STEAM) + "/" + getMaxLiquid(LiquidType.STEAM)));
					if (getStoredLiquid(LiquidType.STEAM) < 5) lore.add(ChatColor.RED + "- " + "Need more steam!");
					state.getInventory().setResult(TUItems.createItem(Material.GLASS, MineItems.goldBold() + "Stored Steam", lore));
				}
			}
			
			// Extract power from a generator
			setProducingPower(false);
			// The producing flag was reset just above and is set true only on this path, so a tank
			// below 5 yields no power; a full tank lasts 20 actions without refill.
			if (getStoredLiquid(LiquidType.STEAM) >= 5) {
				removeLiquid(LiquidType.STEAM, 5);
				
				if (faceDir == null) {
					Smoker smoker = (Smoker)block.getState();
					Directional directionalData = (Directional) smoker.getBlockData();
					faceDir = directionalData.getFacing();
				}
				
				// 0.34 plus 0.33 for each grindstone on the sides reached by rotating the facing
				// 90 and 270 degrees; with 15 power generation this gives 5, 10 or 15.
				double eff = 0.34;
				
				steamSmoke(block.getLocation(), playerNear);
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
		}
	}
	
	/**
	 * Transient, so it is null after deserialization and is re-read from the smoker's block data
	 * on the next burning action.
	 */
	private transient BlockFace faceDir;
	
	private void steamSmoke(Location loc, boolean nearby) {
		if (!nearby) return;
		// Moves the given Location itself; the three delayed runnables share it, each raising it
		// by 0.33 at 0, 10 and 20 ticks, so puffs rise stepwise and skip any point inside a solid
		// block.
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
