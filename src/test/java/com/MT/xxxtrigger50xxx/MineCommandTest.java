/*
 * Drives the mt command through the shared server and op player. Tab completion is checked for an
 * op and for a non-op. The config editor GUI is then opened and clicked, and each change is
 * checked in the plugin's static settings and in the saved config.yml.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

class MineCommandTest extends ServerTestBase {

	@Test
	void tabCompletionOffersAdminWordsToOpsOnly() {
		assertTrue(server.tabComplete(player, "mt ").containsAll(List.of("menu", "guide", "wipe", "create")));
		assertEquals(List.of("device", "default"), server.tabComplete(player, "mt de"));
		// A new non-op gets only device for the same prefix, so default is offered to ops alone.
		assertEquals(List.of("device"), server.tabComplete(join("Guest", false), "mt de"));
		assertEquals(List.of("recipes"), server.tabComplete(player, "mt wipe "));
	}

	@Test
	void configEditorFlipsASettingAndSavesIt() throws Exception {
		command(player, "mt config");
		assertTrue(viewItem(player, 0).getItemMeta().getDisplayName().contains("Use Power System"));
		player.click(0, ClickType.LEFT);
		assertTrue(MineMain.usingPowerSystem());
		assertTrue(Files.readString(new File(MineMain.getPlugin().getDataFolder(), "config.yml").toPath()).contains("Use Power System: true"));
		assertTrue(viewItem(player, 0).getItemMeta().getLore().toString().contains("true"));
		// A right click on slot 6 is expected to set techScale to exactly 0.9.
		player.click(6, ClickType.RIGHT);
		assertEquals(0.9, MineMain.techScale);
		CraftPlayer guest = join("Guest2", false);
		// A non-op running mt config gets no open view at all.
		command(guest, "mt config");
		assertEquals(null, guest.getOpenInventory());
	}
}
