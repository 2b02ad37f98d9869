// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.inventory;

public interface FurnaceInventory extends Inventory {
	ItemStack getSmelting();

	void setSmelting(ItemStack stack);

	ItemStack getFuel();

	void setFuel(ItemStack stack);

	ItemStack getResult();

	void setResult(ItemStack stack);
}
