// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe {
	private final NamespacedKey key;
	private final ItemStack result;
	private final List<RecipeChoice> ingredients = new ArrayList<>();

	public ShapelessRecipe(NamespacedKey key, ItemStack result) {
		if (result == null || result.getType() == Material.AIR) throw new IllegalArgumentException("Recipe must have non-AIR result.");
		this.key = key;
		this.result = result.clone();
	}

	public ShapelessRecipe addIngredient(Material type) {
		if (ingredients.size() >= 9) throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
		ingredients.add(new RecipeChoice.MaterialChoice(type));
		return this;
	}

	public List<ItemStack> getIngredientList() {
		List<ItemStack> out = new ArrayList<>();
		for (RecipeChoice c : ingredients) out.add(c.getItemStack());
		return out;
	}

	public NamespacedKey getKey() {
		return key;
	}

	public ItemStack getResult() {
		return result.clone();
	}
}
