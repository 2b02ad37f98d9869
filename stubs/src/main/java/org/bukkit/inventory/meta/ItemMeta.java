// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {
	boolean hasDisplayName();

	String getDisplayName();

	void setDisplayName(String name);

	boolean hasLore();

	List<String> getLore();

	void setLore(List<String> lore);

	boolean hasEnchant(Enchantment ench);

	Map<Enchantment, Integer> getEnchants();

	void addItemFlags(ItemFlag... flags);

	Set<ItemFlag> getItemFlags();

	ItemMeta clone();
}
