// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {
	int getSize();

	ItemStack getItem(int slot);

	void setItem(int slot, ItemStack item);

	HashMap<Integer, ItemStack> addItem(ItemStack... items);

	HashMap<Integer, ItemStack> removeItem(ItemStack... items);

	ItemStack[] getContents();

	void setContents(ItemStack[] items);

	boolean contains(Material type);

	boolean containsAtLeast(ItemStack item, int amount);

	int first(Material type);

	int firstEmpty();

	void remove(ItemStack item);

	void clear();

	boolean isEmpty();

	List<HumanEntity> getViewers();

	InventoryType getType();

	InventoryHolder getHolder();

	Location getLocation();
}
