// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftItemMeta;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
	private Material type;
	private int amount;
	private CraftItemMeta meta; // null while the stack carries no meta

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
		if (meta != null) meta = CraftItemMeta.forType(type, meta);
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	public boolean hasItemMeta() {
		return meta != null && !meta.isEmpty();
	}

	public ItemMeta getItemMeta() {
		if (type == Material.AIR) return null;
		return meta != null ? meta.clone() : CraftItemMeta.forType(type, null);
	}

	public boolean setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta == null ? null : CraftItemMeta.forType(type, (CraftItemMeta) itemMeta);
		if (meta != null && meta.isEmpty()) meta = null;
		// This stub always returns true, while Bukkit's ItemStack returns false when the meta
		// cannot apply to the stack's type.
		return true;
	}

	public void addEnchantment(Enchantment ench, int level) {
		if (level < 1 || level > ench.getMaxLevel() || !ench.canEnchantItem(this)) throw new IllegalArgumentException("Enchantment " + ench.getKey() + " level " + level + " is not valid for " + type);
		addUnsafeEnchantment(ench, level);
	}

	public void addUnsafeEnchantment(Enchantment ench, int level) {
		CraftItemMeta m = (CraftItemMeta) getItemMeta();
		m.addEnchant(ench, level);
		setItemMeta(m);
	}

	public void removeEnchantments() {
		if (meta == null) return;
		meta.removeEnchants();
		if (meta.isEmpty()) meta = null;
	}

	public boolean isSimilar(ItemStack other) {
		if (other == null) return false;
		if (other == this) return true;
		return type == other.type && Objects.equals(liveMeta(), other.liveMeta());
	}

	private CraftItemMeta liveMeta() {
		return hasItemMeta() ? meta : null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemStack && amount == ((ItemStack) o).amount && isSimilar((ItemStack) o);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, liveMeta());
	}

	@Override
	public ItemStack clone() {
		try {
			ItemStack copy = (ItemStack) super.clone();
			if (meta != null) copy.meta = meta.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
	}
}
