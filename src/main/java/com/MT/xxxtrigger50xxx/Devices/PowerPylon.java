/*
 * Observer device with a grid range of 20 that draws 1 power each time its action runs, on action
 * timer 3, whenever the grid can supply it. Its UI shows the state of the grid it belongs to.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PowerPylon extends Device {

	private static final long serialVersionUID = -3929401797254451315L;

	public PowerPylon(Location loc) {
		super(loc);

		materialType = Material.OBSERVER;
		deviceName = "Power Pylon";

		// timers
		setActionTimer(3);
		setActionPower(1);

		// misc settings
		setOpenable(true);

		setGridRange(20);
		
		setUseUI(true);
		
		setStoreForm(false);
	}
	
	@Override
	public ArrayList<String> stackDescription() {
		
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add("- This device has a large power range.");
		lore.add("- Making it useful for power to other devices.");
				
		return lore;
	}

	@Override
	public void updateUI() {
		
		ArrayList<String> gridInfo = new ArrayList<String>();

		// grid information
		gridInfo.add(MineUtil.colon("Power Production", getGrid().getLastGenerate()+""));
		gridInfo.add(MineUtil.colon("Power Usage", getGrid().getLastConsume()+""));

		// net power
		int netRate = getGrid().getLastGenerate()-getGrid().getLastConsume();
		String rate = ChatColor.GREEN+""+netRate;

		if (netRate <= 0) {
			rate = ChatColor.RED+""+ChatColor.stripColor(rate);
		}
		gridInfo.add(MineUtil.colon("Net Power", rate));
		
		int maxCap = getGrid().batteryMaxCapacity();
		int bat = getGrid().batteryPower();
		String capStr = maxCap+"";
		String batStr = bat+"";
		
		// Above a capacity of 1000, both the stored and the maximum value go through
		// TUMaths.simplifyNumber, so the pair stays in one format.
		if (maxCap > 1000) {
			capStr = TUMaths.simplifyNumber(maxCap);
			batStr = TUMaths.simplifyNumber(bat);
		}
		
		gridInfo.add(MineUtil.colon("Stored Power", batStr + "/" + capStr));
		gridInfo.add(MineUtil.colon("Grid Power", getGrid().getPower()+""));
		gridInfo.add(MineUtil.colon("Grid Connections", getGrid().gridSize()+""));

		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold()+"Grid Info", gridInfo);

		Inventory inv = getInventory();
		// Slot 13 holds the info item, and the loop fills slots 0 to 26 except 13 with blank
		// orange panes, so the inventory needs at least 27 slots.
		inv.setItem(13, powerStack);

		ItemStack gPane = TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, " ", null);
		for (int i = 0; i <= 26; i++) {
			if (i == 13) continue;
			inv.setItem(i, gPane);
		}
	}

	@Override
	public void action() {
		if (getGrid() != null && getGrid().hasPower(getActionPower())) {
			getGrid().consumePower(this, getActionPower());
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.REDSTONE_TORCH, 1.0);			
	}

}
