// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;

public interface Furnace extends Container {
	@Override
	FurnaceInventory getInventory();

	void setBurnTime(short burnTime);
}
