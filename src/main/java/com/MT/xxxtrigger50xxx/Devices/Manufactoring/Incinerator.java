/*
 * Destroys one item per action from the first input stack while powered, and keeps a floating
 * flint-and-steel item at the block while a player is near. visualUpdate spawns that item and
 * drops its reference once it dies, so the next call respawns it. It also removes the item when no
 * player is near, and cleanup removes any that remains.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class Incinerator extends Device {

	private static final long serialVersionUID = 7571974070728037014L;
	
	public Incinerator(Location loc) {
		super(loc);
		
		materialType = Material.RED_NETHER_BRICK_SLAB;
		deviceName = "Incinerator";
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		
		setIdlePower(1);
		setActionPower(3);
		
		useAutoSlots();
	}
	

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Deletes anything in the input slot.");
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	/**
	 * Transient, so the spawned entity is not serialized with the device and starts null after
	 * loading.
	 */
	private transient Item item = null;
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		if(nearbyPlayer) {
			if(item == null) {
				ItemStack stack = new ItemStack(Material.FLINT_AND_STEEL);
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);
				// Tagged and given zero velocity so it stays on display at the block centre.
				item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
				item.setVelocity(new Vector(0, 0, 0));
			} else {
				if(item.isDead()) {
					item.remove();
					item = null;
				}
			}
		} else if(item != null) {
			item.remove();
			item = null;
		}
	}
	
	@Override
	public void cleanup() {
		if(item != null)
			item.remove();
	}
	
	@Override
	public void action() {
		if(isPowered()) {
			// A full output area stops the device before any power check.
			if(getOutputSlot() == -1) {
				setFailReason("No output space");
				return;
			}
			boolean playSound = false;
			Sound sound = Sound.BLOCK_FIRE_AMBIENT;
			if(getGrid().hasPower(getActionPower())) {
				boolean ran = false;
				// Only the first input stack is reduced, by one item, per action; the break ends
				// the loop at once.
				for(ItemStack stack : getInputItems()) {
					ran = true;
					playSound = true;
					stack.setAmount(stack.getAmount() - 1);
					setConsumingPower(true);
					break;
				}
				if(!ran) {
					setFailReason("Nothing to incinerate");
					spawnInactiveParticles();
				}
			} else setFailReason("Not Enough Power");
			if(playSound) {
				if(TUMaths.isPlayerNearby(getLocation(), 16))
					getLocation().getWorld().playSound(getLocation(), sound, 1f, 1f);
			}
		}
	}
}
