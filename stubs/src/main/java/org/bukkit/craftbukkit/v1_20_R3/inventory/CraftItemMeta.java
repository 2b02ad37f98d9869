// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;

// Meta of any item; potions and player heads get the subclasses below, as the server hands out.
public class CraftItemMeta implements ItemMeta, Damageable {
	private String displayName;
	private List<String> lore;
	private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
	private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
	private int damage;

	// A fresh meta of the kind TYPE uses, holding what FROM holds (null: an empty one).
	public static CraftItemMeta forType(Material type, CraftItemMeta from) {
		String n = type.name();
		CraftItemMeta m;
		if (n.equals("POTION") || n.equals("SPLASH_POTION") || n.equals("LINGERING_POTION") || n.equals("TIPPED_ARROW")) {
			m = from instanceof Potion ? from.clone() : new Potion();
		} else if (n.equals("PLAYER_HEAD") || n.equals("PLAYER_WALL_HEAD")) {
			m = from instanceof Skull ? from.clone() : new Skull();
		} else {
			// Every material other than potions, tipped arrows and player heads gets the plain
			// meta in this stub, while the server hands out its own meta types for many more, such
			// as written books, leather armour, banners and fireworks.
			m = from != null && from.getClass() == CraftItemMeta.class ? from.clone() : new CraftItemMeta();
		}
		if (from != null && m.getClass() != from.getClass()) {
			m.displayName = from.displayName;
			m.lore = from.lore == null ? null : new ArrayList<>(from.lore);
			m.enchants.putAll(from.enchants);
			m.flags.addAll(from.flags);
			m.damage = from.damage;
		}
		return m;
	}

	public boolean isEmpty() {
		return displayName == null && lore == null && enchants.isEmpty() && flags.isEmpty() && damage == 0;
	}

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName == null ? "" : displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public boolean hasLore() {
		return lore != null;
	}

	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	public void setLore(List<String> lines) {
		lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines);
	}

	public boolean hasEnchant(Enchantment ench) {
		return enchants.containsKey(ench);
	}

	public Map<Enchantment, Integer> getEnchants() {
		return new LinkedHashMap<>(enchants);
	}

	/**
	 * This stub takes no ignoreLevelRestriction argument and returns nothing, unlike Bukkit's
	 * addEnchant(enchantment, level, ignoreLevelRestriction), which returns whether the meta
	 * changed.
	 */
	public void addEnchant(Enchantment ench, int level) {
		enchants.put(ench, level);
	}

	public void removeEnchants() {
		enchants.clear();
	}

	public void addItemFlags(ItemFlag... add) {
		for (ItemFlag f : add) flags.add(f);
	}

	public Set<ItemFlag> getItemFlags() {
		return EnumSet.copyOf(flags);
	}

	public int getDamage() {
		return damage;
	}

	public void setDamage(int damage) {
		this.damage = damage;
	}

	@Override
	public CraftItemMeta clone() {
		try {
			CraftItemMeta m = (CraftItemMeta) super.clone();
			m.lore = lore == null ? null : new ArrayList<>(lore);
			m.enchants = new LinkedHashMap<>(enchants);
			m.flags = EnumSet.copyOf(flags);
			return m;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) return false;
		CraftItemMeta m = (CraftItemMeta) o;
		return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && enchants.equals(m.enchants)
				&& flags.equals(m.flags) && damage == m.damage;
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, lore, enchants, flags, damage);
	}

	@Override
	public String toString() {
		String s = "";
		if (displayName != null) s += "name=" + displayName;
		if (lore != null) s += " lore=" + lore;
		if (!enchants.isEmpty()) s += " enchants=" + enchants;
		if (!flags.isEmpty()) s += " flags=" + flags;
		if (damage != 0) s += " damage=" + damage;
		return s.trim();
	}

	static class Potion extends CraftItemMeta implements PotionMeta {
		private Color color;

		public Color getColor() {
			return color;
		}

		public void setColor(Color color) {
			this.color = color;
		}

		private int rgb() {
			return color == null ? -1 : (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
		}

		@Override
		public boolean isEmpty() {
			return super.isEmpty() && color == null;
		}

		@Override
		public boolean equals(Object o) {
			return super.equals(o) && rgb() == ((Potion) o).rgb();
		}

		@Override
		public int hashCode() {
			return super.hashCode() * 31 + rgb();
		}

		@Override
		public String toString() {
			return (super.toString() + (color == null ? "" : " color=" + rgb())).trim();
		}
	}

	static class Skull extends CraftItemMeta implements SkullMeta {
		private UUID owner;

		public boolean setOwningPlayer(OfflinePlayer player) {
			owner = player == null ? null : player.getUniqueId();
			return true;
		}

		@Override
		public boolean isEmpty() {
			return super.isEmpty() && owner == null;
		}

		@Override
		public boolean equals(Object o) {
			return super.equals(o) && Objects.equals(owner, ((Skull) o).owner);
		}

		@Override
		public int hashCode() {
			return super.hashCode() * 31 + Objects.hashCode(owner);
		}

		@Override
		public String toString() {
			return (super.toString() + (owner == null ? "" : " owner=" + owner)).trim();
		}
	}
}
