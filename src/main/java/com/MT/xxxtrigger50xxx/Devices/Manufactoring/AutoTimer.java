/*
 * Turns the number of items in its input slots into a countdown, in device actions, and pulses
 * adjacent observers each time it reaches zero. Each powered action() moves the timer through
 * three states: positive counts down, zero fires the pulse, and -1 waits for a reload from the
 * input item total. While a player is near, visualUpdate keeps a floating clock item over the
 * block, and cleanup removes it.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class AutoTimer extends Device {

	private static final long serialVersionUID = 7571974070728037011L;

	public AutoTimer(Location loc) {
		super(loc);
		materialType = Material.BAMBOO_SLAB;
		deviceName = "Auto Timer";
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(2);
		useAutoSlots();
	}
	
	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<>();
		lore.add("- Pulses adject observers when timer hits zero.");
		lore.add("- Timer is based on input slots.");
		lore.add("- Each item is 1 second to the timer.");
		lore.add("- Minimum time is 1 second.");
		lore.add("- This only works when chunks are loaded.");
		return lore;
	}
	
	@Override
	public void updateUI() {
		useAutoUI();
	}

	/**
	 * Display-only clock entity. It is transient, so it is never saved with the device and is
	 * rebuilt by visualUpdate when needed.
	 */
	private transient Item item;
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		// The clock exists only while a player is nearby. A dead entity is dropped here and then
		// respawned on the following call.
		if(nearbyPlayer) {
			if(item == null) {
				ItemStack stack = new ItemStack(Material.CLOCK);
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);
				// The NO PICKUP metadata tag marks the entity. Zero velocity keeps the drop from
				// scattering.
				item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
				item.setVelocity(new Vector(0, 0, 0));
			}else {
				if(item.isDead()) {
					item.remove();
					item = null;
				}
			}
		}else {
			if(item != null) {
				item.remove();
				item = null;
			}
		}
	}
	
	@Override
	public void cleanup() {
		if(item != null) {
			item.remove();
		}
	}

	/**
	 * State: a value above 0 is the actions left, 0 means pulse now, and -1 means waiting for a
	 * reload. It starts at 0, so the first powered action pulses at once.
	 */
	private int timer = 0;
	
	@Override
	public void action() {
		if(isPowered()) {
			updateUI();
			if(getOutputSlot() == -1) {
				setFailReason("No output space");
				return;
			}
			// Example: reloaded to 3, later actions give 2, 1, then 0. Three items therefore give
			// one pulse every three actions.
			if(timer > 0) {
				timer--;
			}
			if(timer == 0) {
				ArrayList<Block> nearby = new ArrayList<>();
				nearby.add(getLocation().getBlock().getRelative(BlockFace.NORTH));
				nearby.add(getLocation().getBlock().getRelative(BlockFace.SOUTH));
				nearby.add(getLocation().getBlock().getRelative(BlockFace.EAST));
				nearby.add(getLocation().getBlock().getRelative(BlockFace.WEST));
				for(Block block : nearby) {
					// Only observer blocks directly north, south, east or west count. Blocks above
					// and below are never pulsed.
					if(block.getBlockData() instanceof Powerable && block.getType().equals(Material.OBSERVER)) {
						Powerable observer = (Powerable)block.getBlockData();
						observer.setPowered(true);
						block.setBlockData(observer);
						// The observer is switched back off 10 server ticks later, if an observer is
						// still there; its data is read again, so a replaced one keeps its own facing.
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
							public void run() {
								if(block.getType().equals(Material.OBSERVER)) {
									Powerable now = (Powerable)block.getBlockData();
									now.setPowered(false);
									block.setBlockData(now);
								}
							}
						}, 10);
						// Power is marked as consumed only when an observer was actually pulsed.
						setConsumingPower(true);
					}
				}
				// Setting -1 lets the block below reload in this same action, so the countdown
				// restarts straight away.
				timer = -1;
			}else {
				if(timer == -1) {
					setFailReason("On Timer..");
				}
			}
			if(timer == -1) {
				boolean playSound = false;
				Sound sound = Sound.BLOCK_FIRE_AMBIENT;
				// The reload happens only with a player within 128 blocks. Otherwise the timer
				// stays at -1 and the next action reports "On Timer..".
				if(TUMaths.isPlayerNearby(getLocation(), 128)) {
					ArrayList<ItemStack> stacks = getInputItems();
					if(stacks.size() > 0) {
						int seconds = 0;
						for(ItemStack stack : stacks) {
							// The timer is the sum of the stack amounts, not the number of stacks.
							// Stacks of 2 and 5 give 7.
							seconds += stack.getAmount();
						}
						timer = seconds;
					}else {
						setFailReason("No timer, add item(s).");
					}
				}
				if(playSound) {
					if(TUMaths.isPlayerNearby(getLocation(), 16)) {
						getLocation().getWorld().playSound(getLocation(), sound, 1.0f, 1.0f);
					}
				}
			}
		}
	}
	
	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<>();
		lore.add(ChatColor.GOLD + "Timer: " + ChatColor.WHITE + timer);
		return lore;
	}

}
