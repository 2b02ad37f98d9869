// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

// Furnace, blast furnace or smoker: smelting slot 0, fuel 1, result 2.
public class CraftFurnaceInventory extends CraftInventory implements FurnaceInventory {
	public CraftFurnaceInventory(InventoryHolder holder, InventoryType type, String title) {
		super(holder, type, 3, title);
	}

	public ItemStack getSmelting() {
		return getItem(0);
	}

	public void setSmelting(ItemStack stack) {
		setItem(0, stack);
	}

	public ItemStack getFuel() {
		return getItem(1);
	}

	public void setFuel(ItemStack stack) {
		setItem(1, stack);
	}

	public ItemStack getResult() {
		return getItem(2);
	}

	public void setResult(ItemStack stack) {
		setItem(2, stack);
	}
}
