// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.block;

import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

public interface Container extends BlockState, BlockInventoryHolder {
	@Override
	Inventory getInventory();
}
