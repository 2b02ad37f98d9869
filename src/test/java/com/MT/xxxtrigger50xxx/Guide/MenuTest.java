/*
 * Checks the plugin's chest menus: the help menu's four buttons, a bare "mt" reopening the last
 * menu, guide categories and example pages, item categories, the recipe viewer, and taking items.
 * It also checks that the guest player opened with join's second argument false cannot take items.
 * The helpers strip colour, replace the plugin's name in titles with "MT", and treat the LUCK
 * enchantment as the glow marking the selected category.
 */
package com.MT.xxxtrigger50xxx.Guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.ServerTestBase;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

class MenuTest extends ServerTestBase {

	private static String title(CraftPlayer p) {
		// Swapping in "MT" for the plugin name keeps the title checks the same whatever the plugin
		// is called.
		return ChatColor.stripColor(p.getOpenInventory().getTitle()).replace(MineMain.getPlugin().getName(), "MT");
	}

	private static String name(int slot) {
		return ChatColor.stripColor(viewItem(player, slot).getItemMeta().getDisplayName());
	}

	private static boolean glows(int slot) {
		return viewItem(player, slot).getItemMeta().hasEnchant(Enchantment.LUCK);
	}

	@Test
	void mainMenuButtonsOpenTheFourMenusAndMtAloneReopensTheLast() {
		String[] titles = {"Research Selector", "MT Guide", "MT Recipes", "MT Items"};
		for (int i = 0; i < 4; i++) {
			command(player, "mt menu");
			assertEquals("MT Help", title(player));
			// The four buttons sit at slots 10, 12, 14 and 16.
			player.click(10 + 2 * i, ClickType.LEFT);
			assertEquals(titles[i], title(player));
		}
		player.closeInventory();
		command(player, "mt");
		assertEquals("MT Items", title(player));
		// Slot 49 goes back to the help menu, so "mt" then reopens help, since help is now the
		// last menu.
		player.click(49, ClickType.LEFT);
		assertEquals("MT Help", title(player));
		player.closeInventory();
		command(player, "mt");
		assertEquals("MT Help", title(player));
	}

	@Test
	void guideCategoriesExamplesAndReturn() {
		command(player, "mt guide");
		assertEquals("First Steps", name(18));
		assertTrue(glows(1));
		player.click(3, ClickType.LEFT);
		assertEquals("Movers", name(18));
		assertTrue(glows(3) && !glows(1));
		// Fifteen entries fit on one page: the right arrow stays there.
		player.click(51, ClickType.LEFT);
		assertEquals("Movers", name(18));
		player.closeInventory();
		command(player, "mt guide");
		assertEquals("Movers", name(18));

		// Opening the category at slot 7 and its first entry shows an example page whose second
		// row starts with a mover.
		player.click(7, ClickType.LEFT);
		player.click(18, ClickType.LEFT);
		assertEquals("Chest Sorting", title(player));
		assertEquals("Mover - Grabber", name(10));
		command(player, "mt guide");
		assertEquals("Chest Sorting", title(player));
		// Slot 50 returns to the guide with the last category still shown.
		player.click(50, ClickType.LEFT);
		assertEquals("MT Guide", title(player));
		assertEquals("Chest Sorting", name(18));
		player.click(49, ClickType.LEFT);
		assertEquals("MT Help", title(player));
	}

	@Test
	void itemMenuCategoriesViewerAndTakingItems() {
		command(player, "mt items");
		assertEquals("Battery", name(18));
		player.click(51, ClickType.LEFT);
		assertFalse(name(18).equals("Battery"));
		// The arrow at slot 47 leads back to the first page.
		player.click(47, ClickType.LEFT);
		player.click(8, ClickType.LEFT);
		assertTrue(glows(8));
		assertEquals("Iron Plate", name(21));

		player.click(21, ClickType.LEFT);
		assertEquals("MT Recipes", title(player));
		assertEquals("Iron Plate", name(15));
		server.tick(1);
		assertEquals(Material.IRON_INGOT, viewItem(player, 11).getType());
		player.click(53, ClickType.LEFT);
		assertEquals("MT Items", title(player));

		// Each right click takes one, so two clicks leave 2 on the cursor.
		player.click(21, ClickType.RIGHT);
		player.click(21, ClickType.RIGHT);
		assertEquals(2, player.getOpenInventory().getCursor().getAmount());
		// In a 54-slot view, 54 + 27 is the first hotbar slot, which is the main hand here.
		player.click(54 + 27, ClickType.LEFT);
		assertEquals("Iron Plate", ChatColor.stripColor(player.getInventory().getItemInMainHand().getItemMeta().getDisplayName()));

		CraftPlayer guest = join("Guest", false);
		command(guest, "mt items");
		guest.click(21, ClickType.RIGHT);
		// The guest's cursor stays empty, and the guest stays in the items menu.
		assertEquals(Material.AIR, guest.getOpenInventory().getCursor().getType());
		assertEquals("MT Items", title(guest));
	}
}
