/*
 * Exercises the recipe viewer GUI opened by mt recipes. Choosing a result shows its ingredient
 * grid and the device it is crafted at. Slot 49 cycles a device filter over the results, and an op
 * can edit the grid and save it to RecipeData and the server's recipe registry. Slot 38 moves a
 * recipe between devices or deletes it. Helpers read display names from the open view with colour
 * codes stripped, so tests compare plain text.
 */
package com.MT.xxxtrigger50xxx.Recipes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.ServerTestBase;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

class RecipeViewerTest extends ServerTestBase {

	/**
	 * Gives null for an empty slot, which lets slotOf call equals on the wanted name without a
	 * null check.
	 */
	private static String name(int slot) {
		ItemStack s = viewItem(player, slot);
		return s == null ? null : ChatColor.stripColor(s.getItemMeta().getDisplayName());
	}

	/** The result-area slot showing NAME, or -1. */
	private static int slotOf(String name) {
		// Scans a 3-by-3 block of the view: rows start at 14, 23 and 32 and each covers three
		// columns, e.g. 14, 15, 16. The first match in that order wins.
		for (int row = 14; row <= 32; row += 9) {
			for (int s = row; s < row + 3; s++) {
				if (name.equals(name(s))) return s;
			}
		}
		return -1;
	}

	/**
	 * The first lore line of the button in slot 49 holds the current filter text.
	 */
	private static String filter() {
		return ChatColor.stripColor(viewItem(player, 49).getItemMeta().getLore().get(0));
	}

	@Test
	void viewerShowsGridAndCraftedAtFiltersAndSavesAnOpEdit() {
		command(player, "mt recipes");
		int pack = slotOf("Automation Science Pack");
		player.click(pack, ClickType.LEFT);
		assertEquals("Copper Plate", name(11));
		assertEquals("Iron Gear Wheel", name(20));
		assertEquals("Crafted At: Crafting Table", name(38));

		// Each left click on 49 advances the filter: None, Crafting Table, Basic Assembler, one
		// more value, then None again after the fourth click.
		player.click(49, ClickType.LEFT);
		assertEquals("Filter Device: Crafting Table", filter());
		// slotOf gives -1 when absent and at least 14 when present, so the signs test presence and
		// absence.
		assertTrue(slotOf("Automation Science Pack") > 0 && slotOf("Iron Plate") < 0);
		player.click(49, ClickType.LEFT);
		assertEquals("Filter Device: Basic Assembler", filter());
		assertTrue(slotOf("Automation Science Pack") < 0 && slotOf("Iron Plate") > 0);
		player.click(49, ClickType.LEFT);
		player.click(49, ClickType.LEFT);
		assertEquals("Filter Device: None", filter());

		// Reselect the pack. After the click on empty grid slot 10, lime concrete in slot 2 shows
		// editing is on, and the later click on 2 saves.
		player.click(pack, ClickType.LEFT);
		player.click(10, ClickType.LEFT);
		assertEquals(Material.LIME_CONCRETE, viewItem(player, 2).getType());
		player.getInventory().setItem(0, new ItemStack(Material.COPPER_INGOT));
		// With a 54-slot top, raw 54 + 27 skips the 27 main slots and lands on hotbar slot 0,
		// where the copper ingot was put.
		player.click(54 + 27, ClickType.LEFT);
		assertTrue(player.click(12, ClickType.LEFT));
		player.click(2, ClickType.LEFT);
		// The two original ingredients keep the middle column and the ingot becomes C at the top
		// right of the grid. Rows are padded to three characters.
		String[] shape = {" AC", " B ", "   "};
		ShapedRecipe saved = RecipeData.getRecipeData(MineItems.getIndustrialComponent("Automation Science Pack")).getRecipe();
		assertArrayEquals(shape, saved.getShape());
		ShapedRecipe onServer = (ShapedRecipe) Bukkit.getRecipe(saved.getKey());
		assertArrayEquals(shape, onServer.getShape());
		assertEquals(Material.COPPER_INGOT, onServer.getIngredientMap().get('C').getType());

		// The refusal is read from the last chat line, since earlier clicks may also have sent
		// messages.
		player.click(14, ClickType.LEFT);
		assertEquals("You cannot add crafts in the free version. Please consider getting premium! :)", player.messages.get(player.messages.size() - 1));
	}

	@Test
	void craftedAtCyclesTheServerRecipeAndRightClickDeletes() {
		command(player, "mt recipes");
		int count = RecipeData.getALLRecipeData().size();
		// Nothing selected: 38 is a border pane; the click throws in the handler and deletes nothing.
		player.click(38, ClickType.RIGHT);
		assertEquals(count, RecipeData.getALLRecipeData().size());

		player.click(slotOf("Grenade"), ClickType.LEFT);
		NamespacedKey key = RecipeData.getRecipeData(MineItems.getGrenadeStack()).getRecipe().getKey();
		assertNotNull(Bukkit.getRecipe(key));
		// Moving to Basic Assembler takes the recipe off the server. The cycle runs Crafting
		// Table, Basic Assembler, one more device, Nowhere, then back to Crafting Table, which
		// registers it again.
		player.click(38, ClickType.LEFT);
		assertEquals("Crafted At: Basic Assembler", name(38));
		assertNull(Bukkit.getRecipe(key));
		player.click(38, ClickType.LEFT);
		player.click(38, ClickType.LEFT);
		assertEquals("Crafted At: Nowhere", name(38));
		player.click(38, ClickType.LEFT);
		assertEquals("Crafted At: Crafting Table", name(38));
		assertNotNull(Bukkit.getRecipe(key));

		// A right click with a recipe selected removes it from RecipeData, the server registry and
		// the result area.
		player.click(38, ClickType.RIGHT);
		assertNull(RecipeData.getRecipeData(MineItems.getGrenadeStack()));
		assertNull(Bukkit.getRecipe(key));
		assertEquals(-1, slotOf("Grenade"));
	}

	@Test
	void defaultTableRecipesReachTheServerWhenMade() {
		// Round 0 checks the recipes registered at enable. Round 1 repeats the check after mt
		// reset recipes, so a reset must register every Crafting Table recipe again.
		for (int round = 0; round < 2; round++) {
			if (round == 1) command(player, "mt reset recipes");
			assertFalse(MineRecipes.getRecipeData("Crafting Table").isEmpty());
			for (RecipeData rd : MineRecipes.getRecipeData("Crafting Table")) {
				Recipe onServer = Bukkit.getRecipe(rd.getRecipe().getKey());
				assertTrue(onServer != null && onServer.getResult().isSimilar(rd.getRecipe().getResult()), rd.getRecipeID());
			}
		}
		// Iron Plate is made by another device (the Basic Assembler filter lists it), so it must
		// stay off the server's registry.
		RecipeData plate = RecipeData.getRecipeData(MineItems.getIndustrialComponent("Iron Plate"));
		assertNull(Bukkit.getRecipe(plate.getRecipe().getKey()));
	}
}
