// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// 41 slots: hotbar 0-8, storage 9-35, armour 36-39, off hand 40.
public class CraftPlayerInventory extends CraftInventory implements PlayerInventory {
	private int held;

	public CraftPlayerInventory(HumanEntity owner) {
		super(owner, InventoryType.PLAYER, 41, owner == null ? null : owner.getName());
	}

	@Override
	protected int storageSize() {
		return 36;
	}

	private ItemStack orAir(ItemStack s) {
		return s != null ? s : new ItemStack(Material.AIR, 0);
	}

	public ItemStack getItemInMainHand() {
		return orAir(getItem(held));
	}

	public void setItemInMainHand(ItemStack item) {
		setItem(held, item);
	}

	public ItemStack getItemInOffHand() {
		return orAir(getItem(40));
	}

	public void setItemInOffHand(ItemStack item) {
		setItem(40, item);
	}

	public int getHeldItemSlot() {
		return held;
	}

	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
		// Only stores the slot; the server also sends it to the client.
		held = slot;
	}
}
