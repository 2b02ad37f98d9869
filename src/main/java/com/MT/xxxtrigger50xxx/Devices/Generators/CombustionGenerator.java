package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Furnace;
import org.bukkit.inventory.ItemStack;

public class CombustionGenerator extends Device {
	
	private static final long serialVersionUID = -3929409797254451315L;
	private transient int burnSeconds = 0;

	public CombustionGenerator(Location loc) {
		super(loc);
		
		materialType = Material.FURNACE;
		
		deviceName = "Combustion Generator";
		setActionTimer(1);
		setOpenable(true);
		
		setGridRange(10);
		setStoreForm(false);
		setPowerGen(15);
		ArrayList<Integer> slots = new ArrayList<Integer>();
		slots.add(0);
		slots.add(1);
		slots.add(2);
		setClickableSlots(slots);
	}

	@Override
	public void updateUI() { }
	
	private int skipVisualSeconds = 0;
	
	public transient Furnace linkedFurnace;
	@Override
	public void visualUpdate(boolean nearby) {
		// Use logic to determine when it should show fuel being burned in UI
		if (burnSeconds > 0) {
			if (skipVisualSeconds <= 0) {
				if (nearby) {
					ItemStack fuel = linkedFurnace.getInventory().getFuel();
					ItemStack smelting = linkedFurnace.getInventory().getSmelting();
					
					// To make sure the device updates
					linkedFurnace.setBurnTime((short)(burnSeconds * 20 + 20));
					linkedFurnace.update();
					
					// Fuel and smelting slots are written back after update() so the block state
					// snapshot does not overwrite changes made to the inventory in between.
					linkedFurnace.getInventory().setFuel(fuel);
					linkedFurnace.getInventory().setSmelting(smelting);
				}
				skipVisualSeconds = burnSeconds;
			} else {
				if (nearby) {
					skipVisualSeconds = 0;
				} else {
					skipVisualSeconds--;
				}
			}
		}
	}

	@Override
	public void action() {
		if (linkedFurnace == null) {
			// Lazily bound because the furnace state is transient and is lost on reload; the block
			// at this location must be a furnace or the cast fails.
			linkedFurnace = (Furnace)getLocation().getBlock().getState();
			updateSmeltSlot();
		}
		
		if (getGrid() != null) {
			// While fuel remains, each action burns one second and produces power, returning early
			// so no new fuel is taken.
			if (burnSeconds > 0) {
				burnSeconds -= 1;
				getGrid().addPower(this, getPowerGen());
				setProducingPower(true);
				return;
			} else {
				setProducingPower(false);
			}
			
			// Nothing is burning anymore, see if we can take more fuel. Fuel burns twice as long as normal.
			if (burnSeconds == 0) {
				skipVisualSeconds = 0; // Show progress instantly
				// Check if we have any fuel in the furnace UI
				ItemStack fuelStack = linkedFurnace.getInventory().getFuel();
				if (fuelStack != null) {
					int amount = fuelStack.getAmount();
					// Burn time is doubled from the fuel's normal value. Example: a fuel worth 80
					// seconds runs 160 actions.
					burnSeconds = MineUtil.burnSeconds(fuelStack.getType()) * 2;
					
					linkedFurnace.setBurnTime((short)(burnSeconds * 20));
					// Consumes exactly one item; the last item is replaced with air rather than a
					// zero-size stack.
					if (amount - 1 > 0) {
						fuelStack.setAmount(amount - 1);
						linkedFurnace.getInventory().setFuel(fuelStack);
					} else {
						linkedFurnace.getInventory().setFuel(new ItemStack(Material.AIR));
					}
					
					updateSmeltSlot();
					visualUpdate(TUMaths.isPlayerNearby(getLocation(), 64)); // This is the only time we should do this, any other time we let this process normally
				} else {
					updateSmeltSlot();
				}
			}
			
			// Check again to see if power was made
			if (burnSeconds > 0) {
				getGrid().addPower(this, getPowerGen());
				setProducingPower(true);
			}
		}
	}
	
	@Override
	public void cleanup() {
		// Clear the status item from the smelting slot
		if (linkedFurnace != null)
			linkedFurnace.getInventory().setSmelting(new ItemStack(Material.AIR));
	}
	
	/**
	 * The smelting slot holds a status item, green while burning and red with no fuel; cleanup
	 * clears it.
	 */
	private void updateSmeltSlot() {
		Material mat = Material.GREEN_CONCRETE;
		String statusName = "" + ChatColor.GREEN + ChatColor.BOLD + "Producing Power";
		if (burnSeconds <= 0) { statusName = "" + ChatColor.RED + ChatColor.BOLD + "No Fuel"; mat = Material.RED_CONCRETE; };
		linkedFurnace.getInventory().setSmelting(TUItems.createItem(mat, statusName));
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add("- Burns fuel supply but outputs power to the connected grid.");
		lore.add("- Fuel sources don't change the amount of power produced.");
		lore.add("- As long as the device is burning, power is being made.");
		lore.add("- Fuel burns twice as long.");
		
		return lore;
	}
}
