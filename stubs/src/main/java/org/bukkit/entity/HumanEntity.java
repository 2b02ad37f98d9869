// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
	String getName();
	PlayerInventory getInventory();
	InventoryView openInventory(Inventory inv);
	InventoryView getOpenInventory();
	void closeInventory();
	GameMode getGameMode();
	void setGameMode(GameMode mode);
}
