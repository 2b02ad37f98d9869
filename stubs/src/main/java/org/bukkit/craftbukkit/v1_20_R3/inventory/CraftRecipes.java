// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

// The server's recipe book: key -> recipe in the order added.
public final class CraftRecipes {
	private static final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();

	static {
		resetRecipes();
	}

	private CraftRecipes() {
	}

	public static boolean addRecipe(Recipe recipe) {
		if (recipe == null || recipes.containsKey(recipe.getKey())) return false;
		recipes.put(recipe.getKey(), recipe);
		return true;
	}

	public static Recipe getRecipe(NamespacedKey key) {
		return recipes.get(key);
	}

	public static boolean removeRecipe(NamespacedKey key) {
		return recipes.remove(key) != null;
	}

	public static List<Recipe> getRecipesFor(ItemStack result) {
		List<Recipe> out = new ArrayList<>();
		for (Recipe r : recipes.values()) {
			if (r.getResult().getType() == result.getType()) out.add(r);
		}
		return out;
	}

	public static Iterator<Recipe> recipeIterator() {
		// The iterator walks a copy, so its remove() leaves the book unchanged, while the server's
		// recipe iterator removes the recipe from the server.
		return new ArrayList<>(recipes.values()).iterator();
	}

	// Back to the vanilla book: a few crafting and furnace recipes.
	public static void resetRecipes() {
		recipes.clear();
		addRecipe(shaped("stick", Material.STICK, 4, Material.OAK_PLANKS, "P", "P"));
		addRecipe(shaped("crafting_table", Material.CRAFTING_TABLE, 1, Material.OAK_PLANKS, "PP", "PP"));
		addRecipe(shaped("chest", Material.CHEST, 1, Material.OAK_PLANKS, "PPP", "P P", "PPP"));
		addRecipe(shaped("furnace", Material.FURNACE, 1, Material.COBBLESTONE, "PPP", "P P", "PPP"));
		addRecipe(new ShapelessRecipe(NamespacedKey.minecraft("oak_planks"), new ItemStack(Material.OAK_PLANKS, 4)).addIngredient(Material.OAK_LOG));
		smelting(Material.RAW_IRON, Material.IRON_INGOT);
		smelting(Material.RAW_GOLD, Material.GOLD_INGOT);
		smelting(Material.RAW_COPPER, Material.COPPER_INGOT);
		smelting(Material.IRON_ORE, Material.IRON_INGOT);
		smelting(Material.SAND, Material.GLASS);
		smelting(Material.COBBLESTONE, Material.STONE);
		smelting(Material.BEEF, Material.COOKED_BEEF);
		smelting(Material.OAK_LOG, Material.CHARCOAL);
	}

	private static ShapedRecipe shaped(String key, Material result, int amount, Material ingredient, String... rows) {
		return new ShapedRecipe(NamespacedKey.minecraft(key), new ItemStack(result, amount)).shape(rows).setIngredient('P', ingredient);
	}

	private static void smelting(Material input, Material result) {
		String key = result.name().toLowerCase() + "_from_smelting_" + input.name().toLowerCase();
		addRecipe(new FurnaceRecipe(NamespacedKey.minecraft(key), new ItemStack(result), input, 0.1f, 200));
	}

	// What a furnace makes of INPUT, null if no furnace recipe takes it.
	public static ItemStack smeltResult(ItemStack input) {
		if (input == null) return null;
		for (Recipe r : recipes.values()) {
			if (r instanceof FurnaceRecipe && ((FurnaceRecipe) r).getInput().getType() == input.getType()) return r.getResult();
		}
		return null;
	}

	// Ticks one item of FUEL burns, 0 if it is no fuel.
	public static int burnTime(Material fuel) {
		if (fuel == null) return 0;
		String n = fuel.name();
		switch (n) {
		case "COAL":
		case "CHARCOAL":
			return 1600;
		case "COAL_BLOCK":
			return 16000;
		case "LAVA_BUCKET":
			return 20000;
		case "STICK":
			return 100;
		default:
			// Only the materials named in this switch, logs and planks count as fuel in this stub;
			// the game burns more, such as a blaze rod for 2400 ticks.
			return n.endsWith("_LOG") || n.endsWith("_PLANKS") ? 300 : 0;
		}
	}
}
