// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

/**
 * Only two enchantments exist in this stub, and canEnchantItem just compares the stack's type name
 * with one fixed item type.
 */
public class Enchantment {
	private static final List<Enchantment> ALL = new ArrayList<>();

	public static final Enchantment ARROW_KNOCKBACK = new Enchantment("punch", 2, "BOW");
	public static final Enchantment LUCK = new Enchantment("luck_of_the_sea", 3, "FISHING_ROD");

	private final NamespacedKey key;
	private final int maxLevel;
	private final String item; // the item type it normally goes on

	private Enchantment(String key, int maxLevel, String item) {
		this.key = NamespacedKey.minecraft(key);
		this.maxLevel = maxLevel;
		this.item = item;
		ALL.add(this);
	}

	public static Enchantment getByKey(NamespacedKey key) {
		for (Enchantment e : ALL) {
			if (e.key.equals(key)) return e;
		}
		return null;
	}

	public NamespacedKey getKey() {
		return key;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public boolean canEnchantItem(ItemStack stack) {
		return stack.getType().name().equals(item);
	}

	@Override
	public String toString() {
		return "Enchantment[" + key + "]";
	}
}
