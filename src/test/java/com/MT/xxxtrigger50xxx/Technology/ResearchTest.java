/*
 * Checks research from two sides. The first test picks Solar Harvesting in the mt research menu
 * and feeds a placed Research Lab science packs until it ends. It then checks the chat line, the
 * in-memory and saved PlayerData, the packs left over and the menu's colour states. The second
 * test turns on place permissions and makes a non-op fail to place a device whose tech is
 * unresearched.
 */
package com.MT.xxxtrigger50xxx.Technology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.ServerTestBase;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ResearchTest extends ServerTestBase {

	/**
	 * Like viewItem's name lookup but for any player, with colours stripped and null for an empty
	 * slot.
	 */
	private static String name(CraftPlayer p, int slot) {
		ItemStack s = p.getOpenInventory().getItem(slot);
		return s == null ? null : ChatColor.stripColor(s.getItemMeta().getDisplayName());
	}

	@Test
	void labAdvancesTheChosenResearchToTheEnd() throws Exception {
		command(player, "mt research");
		int slot = 0;
		while (!"Solar Harvesting".equals(name(player, slot))) slot++;
		// Yellow concrete marks an available tech. Once it is chosen, the menu shows it in slot 0
		// as white concrete.
		assertEquals(Material.YELLOW_CONCRETE, viewItem(player, slot).getType());
		player.click(slot, ClickType.LEFT);
		assertEquals("Solar Harvesting", name(player, 0));
		assertEquals(Material.WHITE_CONCRETE, viewItem(player, 0).getType());
		player.closeInventory();

		// The lab object exists only to supply its item stack. Placing that stack creates the real
		// device at (3, 64, 0).
		player.getInventory().setItemInMainHand(new ResearchLab(null).getDeviceStack());
		assertTrue(player.place(block(3, 64, 0)));
		ItemStack packs = MineItems.getIndustrialComponent("Automation Science Pack");
		packs.setAmount(12);
		player.getInventory().setItem(1, packs);
		player.use(block(3, 64, 0));
		// After the lab's 27-slot top and 27 main slots, raw 55 is hotbar slot 1, where the 12
		// packs were put. The next click drops them into lab slot 0.
		player.click(27 + 27 + 1, ClickType.LEFT);
		player.click(0, ClickType.LEFT);
		player.closeInventory();
		player.messages.clear();
		// Ten packs, each after 7 actions of 3 seconds.
		server.tick(10 * 7 * 60 + 200);
		assertTrue(player.messages.contains("You've finished Solar Harvesting research!"), player.messages.toString());
		PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
		assertTrue(pd.hasTech("Solar Harvesting"));
		assertEquals(null, pd.getCurrentResearch());
		// Reads the player file back with Java serialization to show the cleared research was
		// saved, not only held in memory.
		try (ObjectInputStream saved = new ObjectInputStream(new FileInputStream(pd.getFile()))) {
			assertEquals(null, ((PlayerData) saved.readObject()).getCurrentResearch(), "the saved data");
		}
		// 12 packs minus the 10 used leaves 2 in lab slot 0.
		assertEquals(2, Device.getDevice(block(3, 64, 0).getLocation()).getInventory().getItem(0).getAmount());
		command(player, "mt research");
		assertEquals("Solar Harvesting", name(player, 0));
		// Green concrete marks a finished tech, and black marks a locked one.
		assertEquals(Material.GREEN_CONCRETE, viewItem(player, 0).getType());
		slot = 0;
		while (!"Steam Technology".equals(name(player, slot))) slot++;
		assertEquals(Material.BLACK_CONCRETE, viewItem(player, slot).getType());
		// Neither a locked nor an unlocked tech becomes the research.
		player.click(slot, ClickType.LEFT);
		assertEquals(null, pd.getCurrentResearch());
		player.click(0, ClickType.LEFT);
		assertEquals(null, pd.getCurrentResearch());
	}

	@Test
	void placePermissionsAskANonOpForTheMissingTech() {
		// Settings live in the plugin's statics shared by this class's tests, hence the reset at
		// the end.
		config("Use Place Permissions", true);
		CraftPlayer guest = join("Guest", false);
		guest.getInventory().setItemInMainHand(new SolarPanel(null).getDeviceStack());
		// Placement is refused, the reason is the guest's first chat line and the block stays air.
		assertFalse(guest.place(block(0, 64, 5)));
		assertEquals("You need to research Solar Harvesting before being able to place this!", guest.messages.get(0));
		assertEquals(Material.AIR, block(0, 64, 5).getType());
		config("Use Place Permissions", false);
	}
}
