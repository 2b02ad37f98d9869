// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
	private final NamespacedKey key;
	private final ItemStack result;
	private String[] rows;
	private LinkedHashMap<Character, RecipeChoice> ingredients = new LinkedHashMap<>();

	public ShapedRecipe(NamespacedKey key, ItemStack result) {
		if (result == null || result.getType() == Material.AIR) throw new IllegalArgumentException("Recipe must have non-AIR result.");
		this.key = key;
		this.result = result.clone();
	}

	// Rows of one to three symbols each, all of one length; a space is an empty cell.
	public ShapedRecipe shape(String... shape) {
		if (shape == null || shape.length < 1 || shape.length > 3) throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows");
		LinkedHashMap<Character, RecipeChoice> next = new LinkedHashMap<>();
		for (String row : shape) {
			if (row == null || row.length() < 1 || row.length() > 3) throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters, not " + (row == null ? "null" : row.length()));
			if (row.length() != shape[0].length()) throw new IllegalArgumentException("Crafting recipes must be rectangular");
			for (char c : row.toCharArray()) next.put(c, ingredients.get(c));
		}
		rows = shape.clone();
		ingredients = next;
		return this;
	}

	public ShapedRecipe setIngredient(char symbol, Material type) {
		return setIngredient(symbol, new RecipeChoice.MaterialChoice(type));
	}

	public ShapedRecipe setIngredient(char symbol, RecipeChoice choice) {
		if (!ingredients.containsKey(symbol)) throw new IllegalArgumentException("Symbol does not appear in the shape: " + symbol);
		ingredients.put(symbol, choice);
		return this;
	}

	public String[] getShape() {
		return rows == null ? null : rows.clone();
	}

	// Symbol -> a stack of its ingredient (null for a symbol without one), in order of the shape.
	public Map<Character, ItemStack> getIngredientMap() {
		Map<Character, ItemStack> out = new LinkedHashMap<>();
		for (Map.Entry<Character, RecipeChoice> e : ingredients.entrySet()) out.put(e.getKey(), e.getValue() == null ? null : e.getValue().getItemStack());
		return out;
	}

	public NamespacedKey getKey() {
		return key;
	}

	public ItemStack getResult() {
		return result.clone();
	}
}
