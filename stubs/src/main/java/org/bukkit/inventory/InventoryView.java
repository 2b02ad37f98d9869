// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

// An open window: the top inventory, then the player's 36 storage slots as raw slots
// top..top+26 (inventory 9-35) and top+27..top+35 (hotbar 0-8). It also holds the cursor.
public abstract class InventoryView {
	/**
	 * Kept in the view, unlike Bukkit, which reads the player's cursor; a new view starts empty.
	 */
	private ItemStack cursor;

	public abstract Inventory getTopInventory();

	public abstract Inventory getBottomInventory();

	public abstract HumanEntity getPlayer();

	public abstract String getTitle();

	public InventoryType getType() {
		return getTopInventory().getType();
	}

	public ItemStack getCursor() {
		return cursor == null ? new ItemStack(Material.AIR) : cursor;
	}

	public void setCursor(ItemStack item) {
		cursor = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
	}

	public int countSlots() {
		return getTopInventory().getSize() + 36;
	}

	// The inventory holding RAWSLOT, null outside the window.
	public Inventory getInventory(int rawSlot) {
		if (rawSlot < 0 || rawSlot >= countSlots()) return null;
		return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
	}

	public int convertSlot(int rawSlot) {
		int top = getTopInventory().getSize();
		if (rawSlot < top) return rawSlot;
		int s = rawSlot - top;
		return s < 27 ? s + 9 : s - 27;
	}

	public ItemStack getItem(int rawSlot) {
		Inventory inv = getInventory(rawSlot);
		return inv == null ? null : inv.getItem(convertSlot(rawSlot));
	}

	public void setItem(int rawSlot, ItemStack item) {
		Inventory inv = getInventory(rawSlot);
		if (inv != null) inv.setItem(convertSlot(rawSlot), item);
	}
}
