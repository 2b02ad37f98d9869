// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class FurnaceRecipe implements Recipe {
	private final NamespacedKey key;
	private final ItemStack result;
	private final Material source;

	/**
	 * This stub drops experience and cookingTime, which Bukkit's FurnaceRecipe keeps for
	 * getExperience and getCookingTime.
	 */
	public FurnaceRecipe(NamespacedKey key, ItemStack result, Material source, float experience, int cookingTime) {
		if (result == null || result.getType() == Material.AIR) throw new IllegalArgumentException("Recipe must have non-AIR result.");
		this.key = key;
		this.result = result.clone();
		this.source = source;
	}

	public ItemStack getInput() {
		return new ItemStack(source);
	}

	public NamespacedKey getKey() {
		return key;
	}

	public ItemStack getResult() {
		return result.clone();
	}
}
