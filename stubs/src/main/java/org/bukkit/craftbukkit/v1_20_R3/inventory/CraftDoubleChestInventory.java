// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

// Two chests seen as one 54-slot inventory; the slots stay in the two halves.
public class CraftDoubleChestInventory extends CraftInventory implements DoubleChestInventory {
	private final Inventory left, right;

	public CraftDoubleChestInventory(Inventory left, Inventory right) {
		// Holder is the left chest's; the real one is a DoubleChest.
		super(left.getHolder(), InventoryType.CHEST, 0, "Large Chest");
		this.left = left;
		this.right = right;
	}

	@Override
	public int getSize() {
		return left.getSize() + right.getSize();
	}

	@Override
	public ItemStack getItem(int slot) {
		return slot < left.getSize() ? left.getItem(slot) : right.getItem(slot - left.getSize());
	}

	@Override
	protected void put(int slot, ItemStack live) {
		Inventory side = slot < left.getSize() ? left : right;
		int s = slot < left.getSize() ? slot : slot - left.getSize();
		if (side instanceof CraftInventory) ((CraftInventory) side).put(s, live);
		else side.setItem(s, live);
	}
}
