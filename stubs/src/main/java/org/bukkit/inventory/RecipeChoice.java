// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public interface RecipeChoice {
	ItemStack getItemStack();

	// Any item of one of the materials.
	class MaterialChoice implements RecipeChoice {
		private final List<Material> choices = new ArrayList<>();

		public MaterialChoice(Material... types) {
			if (types.length == 0) throw new IllegalArgumentException("Must have at least one choice");
			for (Material m : types) {
				if (m == null || m == Material.AIR) throw new IllegalArgumentException("Cannot have empty/air choice");
				choices.add(m);
			}
		}

		public ItemStack getItemStack() {
			return new ItemStack(choices.get(0));
		}
	}

	// Only stacks similar to one of the given ones (meta included).
	class ExactChoice implements RecipeChoice {
		private final List<ItemStack> choices = new ArrayList<>();

		public ExactChoice(ItemStack... stacks) {
			if (stacks.length == 0) throw new IllegalArgumentException("Must have at least one choice");
			for (ItemStack s : stacks) {
				if (s == null || s.getType() == Material.AIR) throw new IllegalArgumentException("Cannot have empty/air choice");
				choices.add(s.clone());
			}
		}

		public ItemStack getItemStack() {
			return choices.get(0).clone();
		}
	}
}
