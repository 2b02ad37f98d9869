/*
 * Drives /mt admin subcommands through the test server of ServerTestBase and checks what they
 * answer and leave behind. Each test sends a command line with command(), as the base class's
 * player or as a guest made by join(name, false), then reads the chat lines that player got. The
 * recipe test also compares the size of RecipeData.getALLRecipeData() and the items of the opened
 * viewer. The zone test looks the new zone up through ResourceZone.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Recipes.RecipeData;

import java.util.ArrayList;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class AdminCommandTest extends ServerTestBase {

	@Test
	void commandListPutsTheAdminBlockFirstForOpsOnly() {
		command(player, "mt commands");
		int admin = player.messages.indexOf(" --ADMIN ONLY-- ");
		// The admin header has to come before the first player entry, so the op block sits at the
		// top of the list.
		assertTrue(admin >= 0 && admin < player.messages.indexOf("/mt menu || Opens the main menu."), player.messages.toString());
		assertTrue(player.messages.contains("/mt wipe recipes || Wipes all of the recipes"));
		assertFalse(player.messages.contains("/mt"), "no usage line after the command's own answer");
		CraftPlayer guest = join("Guest", false);
		command(guest, "mt commands");
		// The guest still gets the player entries, which shows the list was sent and only the
		// admin part was left out.
		assertFalse(guest.messages.contains(" --ADMIN ONLY-- ") || guest.messages.contains("/mt wipe recipes || Wipes all of the recipes"));
		assertTrue(guest.messages.contains("/mt recipes || Opens a menu for viewing recipes."), guest.messages.toString());
	}

	@Test
	void deviceCountTalliesPlacedDevicesByName() {
		// A device built with a null location serves only for its item; an amount of 2 lets one
		// stack place both panels.
		ItemStack solar = new SolarPanel(null).getDeviceStack();
		solar.setAmount(2);
		player.getInventory().setItemInMainHand(solar);
		assertTrue(player.place(block(3, 64, 0)) && player.place(block(5, 64, 0)));
		player.getInventory().setItemInMainHand(new CombustionGenerator(null).getDeviceStack());
		assertTrue(player.place(block(7, 64, 0)));
		command(player, "mt device count");
		assertEquals("DEVICE : COUNT", player.messages.get(0));
		// The order of the tally lines is not fixed, so the two lines after the header are
		// compared as a set.
		assertEquals(Set.of("Solar Panel: 2", "Combustion Generator: 1"), Set.copyOf(player.messages.subList(1, 3)));
	}

	@Test
	void recipeCommandsEmptyAndRefillTheViewer() {
		ArrayList<RecipeData> defaults = RecipeData.getALLRecipeData();
		// A wipe sent by a non-op must leave the recipe count unchanged.
		command(join("Guest2", false), "mt wipe recipes");
		assertEquals(defaults.size(), RecipeData.getALLRecipeData().size());

		command(player, "mt wipe recipes");
		assertEquals("All MT recipes have been wiped.", player.messages.get(0));
		assertTrue(RecipeData.getALLRecipeData().isEmpty());
		command(player, "mt recipes");
		// With no recipes left, slot 14 of the viewer holds only the New Craft entry and slot 15
		// is empty.
		assertEquals("New Craft", ChatColor.stripColor(viewItem(player, 14).getItemMeta().getDisplayName()));
		assertNull(viewItem(player, 15));

		command(player, "mt default recipes");
		assertEquals("Default recipes have been populated.", player.messages.get(0));
		assertEquals(defaults.size(), RecipeData.getALLRecipeData().size());
		command(player, "mt reset recipes");
		assertEquals("All MT recipes have been wiped and repopulated with defaults.", player.messages.get(0));
		assertEquals(defaults.size(), RecipeData.getALLRecipeData().size());
		command(player, "mt recipes");
		assertTrue(viewItem(player, 15).getItemMeta().hasDisplayName());
	}

	@Test
	void createResourceZoneAtThePlayer() {
		// The words after "rz" are the resource type, the stored amount and the zone size, in that
		// order.
		command(player, "mt create rz RAW_IRON 500 20");
		assertEquals("New resource zone created", player.messages.get(0));
		ResourceZone rz = ResourceZone.getNearResourceZone(player.getLocation());
		assertEquals("RAW_IRON", rz.getResourceType());
		assertEquals(500, rz.getStoredResource());
		assertEquals(20, rz.getZoneSize());
		// A non-number amount is refused by the parse, before any zone is built.
		command(player, "mt create rz RAW_IRON lots 20");
		assertTrue(player.messages.get(0).contains("internal error"), player.messages.toString());
		// The refused command adds no zone, so only the first one exists.
		assertEquals(1, ResourceZone.getAllResourceZones().size());
	}
}
