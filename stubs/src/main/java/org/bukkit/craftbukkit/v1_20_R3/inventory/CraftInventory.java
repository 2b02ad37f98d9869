// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

// Slots hold their own stacks: setItem stores a copy, getItem hands out the live stack of the slot.
public class CraftInventory implements Inventory {
	private final ItemStack[] slots;
	private final InventoryHolder holder;
	private final InventoryType type;
	private String title;

	public CraftInventory(InventoryHolder holder, int size, String title) {
		this(holder, InventoryType.CHEST, checkSize(size), title);
	}

	private static int checkSize(int size) {
		if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
		return size;
	}

	public CraftInventory(InventoryHolder holder, InventoryType type, String title) {
		this(holder, type, type.getDefaultSize(), title);
	}

	protected CraftInventory(InventoryHolder holder, InventoryType type, int size, String title) {
		this.holder = holder;
		this.type = type;
		this.slots = new ItemStack[size];
		this.title = title == null ? type.getDefaultTitle() : title;
	}

	// The right kind of inventory for TYPE (furnaces get a FurnaceInventory), as createInventory makes.
	public static CraftInventory create(InventoryHolder holder, InventoryType type, String title) {
		if (type == InventoryType.FURNACE || type == InventoryType.BLAST_FURNACE || type == InventoryType.SMOKER) return new CraftFurnaceInventory(holder, type, title);
		return new CraftInventory(holder, type, title);
	}

	static boolean empty(ItemStack s) {
		return s == null || s.getType() == Material.AIR || s.getAmount() <= 0;
	}

	public String getTitle() {
		return title;
	}

	// A container block placed from a named item shows that name as its title.
	public void setTitle(String title) {
		this.title = title;
	}

	public int getSize() {
		return slots.length;
	}

	// Stores the stack itself (no copy) in SLOT.
	protected void put(int slot, ItemStack live) {
		slots[slot] = live;
	}

	// Slots used by addItem, firstEmpty and the like (the player's armour and off hand are left out).
	protected int storageSize() {
		return getSize();
	}

	public ItemStack getItem(int slot) {
		if (slots[slot] != null && empty(slots[slot])) slots[slot] = null;
		return slots[slot];
	}

	public void setItem(int slot, ItemStack item) {
		put(slot, empty(item) ? null : item.clone());
	}

	private int maxStack(ItemStack item) {
		return Math.min(64, item.getType().getMaxStackSize());
	}

	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			ItemStack item = items[i];
			// A null or empty stack is skipped here, while Bukkit's addItem throws
			// IllegalArgumentException when an item is null.
			if (empty(item)) continue;
			int rest = item.getAmount();
			int max = maxStack(item);
			for (int s = 0; s < storageSize() && rest > 0; s++) {
				ItemStack cur = getItem(s);
				if (cur != null && cur.isSimilar(item) && cur.getAmount() < max) {
					int put = Math.min(rest, max - cur.getAmount());
					cur.setAmount(cur.getAmount() + put);
					rest -= put;
				}
			}
			for (int s = 0; s < storageSize() && rest > 0; s++) {
				if (getItem(s) == null) {
					ItemStack put = item.clone();
					put.setAmount(Math.min(rest, max));
					put(s, put);
					rest -= put.getAmount();
				}
			}
			if (rest > 0) {
				ItemStack l = item.clone();
				l.setAmount(rest);
				left.put(i, l);
			}
		}
		return left;
	}

	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			ItemStack item = items[i];
			// A null or empty stack is skipped here, while Bukkit's removeItem throws
			// IllegalArgumentException when an item is null.
			if (empty(item)) continue;
			int rest = item.getAmount();
			for (int s = 0; s < getSize() && rest > 0; s++) {
				ItemStack cur = getItem(s);
				if (cur != null && cur.isSimilar(item)) {
					int take = Math.min(rest, cur.getAmount());
					cur.setAmount(cur.getAmount() - take);
					rest -= take;
				}
			}
			if (rest > 0) {
				ItemStack l = item.clone();
				l.setAmount(rest);
				left.put(i, l);
			}
		}
		return left;
	}

	public ItemStack[] getContents() {
		ItemStack[] out = new ItemStack[getSize()];
		for (int s = 0; s < out.length; s++) out[s] = getItem(s);
		return out;
	}

	public void setContents(ItemStack[] items) {
		if (items.length > getSize()) throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected " + getSize() + " or less");
		for (int s = 0; s < getSize(); s++) setItem(s, s < items.length ? items[s] : null);
	}

	// Walks the slots in order, handing out the live stacks (null for empty slots).
	public Iterator<ItemStack> iterator() {
		return Arrays.asList(getContents()).iterator();
	}

	public boolean contains(Material type) {
		return first(type) >= 0;
	}

	public boolean containsAtLeast(ItemStack item, int amount) {
		if (item == null) return false;
		int n = 0;
		for (int s = 0; s < getSize(); s++) {
			ItemStack cur = getItem(s);
			if (cur != null && cur.isSimilar(item)) n += cur.getAmount();
		}
		return n >= amount;
	}

	public int first(Material type) {
		for (int s = 0; s < getSize(); s++) {
			ItemStack cur = getItem(s);
			if (cur != null && cur.getType() == type) return s;
		}
		return -1;
	}

	public int firstEmpty() {
		for (int s = 0; s < storageSize(); s++) {
			if (getItem(s) == null) return s;
		}
		return -1;
	}

	public void remove(ItemStack item) {
		for (int s = 0; s < getSize(); s++) {
			if (getItem(s) != null && getItem(s).equals(item)) put(s, null);
		}
	}

	public void clear() {
		for (int s = 0; s < getSize(); s++) put(s, null);
	}

	public boolean isEmpty() {
		for (int s = 0; s < getSize(); s++) {
			if (getItem(s) != null) return false;
		}
		return true;
	}

	// The players whose open window shows this inventory.
	public List<HumanEntity> getViewers() {
		List<HumanEntity> out = new ArrayList<>();
		for (Player p : Bukkit.getOnlinePlayers()) {
			InventoryView v = p.getOpenInventory();
			if (v != null && (v.getTopInventory() == this || v.getBottomInventory() == this)) out.add(p);
		}
		return out;
	}

	public InventoryType getType() {
		return type;
	}

	public InventoryHolder getHolder() {
		return holder;
	}

	public Location getLocation() {
		// Only a block holder gives a location here, and any other holder gives null; the server
		// instead gives a player's inventory the player's location.
		return holder instanceof BlockInventoryHolder ? ((BlockInventoryHolder) holder).getBlock().getLocation() : null;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(type + " \"" + title + "\":");
		for (int s = 0; s < getSize(); s++) {
			if (getItem(s) != null) b.append("\n  ").append(s).append(": ").append(getItem(s));
		}
		return b.toString();
	}
}
