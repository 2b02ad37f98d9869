/*
 * Runs one whole plugin lifecycle in order, because the second half reads files the first stop
 * wrote. Enabling picks the 1.20 version class, writes a default config.yml and loads recipe data.
 * Stopping saves one file per recipe and one per known player. A second server on the same root
 * then re-enables from a hand-trimmed config.yml.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.MT.VersionControl.MTVersion120;
import com.MT.xxxtrigger50xxx.Recipes.RecipeData;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_20_R3.CraftServer;

import org.junit.jupiter.api.Test;

class MineMainTest extends ServerTestBase {

	@Test
	void startAndStop() throws Exception {
		assertTrue(MineMain.version instanceof MTVersion120);
		String cfg = Files.readString(new File(MineMain.getPlugin().getDataFolder(), "config.yml").toPath());
		assertTrue(cfg.contains("Use Power System: false") && cfg.contains("Miner Mode: 2"), cfg);
		assertFalse(RecipeData.getALLRecipeData().isEmpty());
		command(player, "mt commands");
		assertTrue(player.messages.contains("/mt menu || Opens the main menu."), player.messages.toString());
		server.stop();
		assertEquals(RecipeData.getALLRecipeData().size(), new File(MineMain.getPlugin().getDataFolder(), "Server Data/Saved/Recipe Data").list().length);
		// Only the op player joined by the base class exists, hence exactly one player file.
		assertEquals(1, new File(MineMain.getPlugin().getDataFolder(), "Server Data/Saved/Player Data").list().length);
		// a config.yml that lacks keys keeps its own values and comments and gets the missing keys
		File cfgFile = new File(MineMain.getPlugin().getDataFolder(), "config.yml");
		Files.writeString(cfgFile.toPath(), "# mine\nUse Power System: true\n");
		// Reusing root gives the new server the same data folder, so the plugin finds the edited
		// config.yml instead of writing a fresh default.
		server = new CraftServer(root);
		server.loadPlugins();
		server.enablePlugins();
		String synced = Files.readString(cfgFile.toPath());
		assertTrue(synced.startsWith("# mine\nUse Power System: true\n") && synced.contains("Miner Mode: 2"), synced);
		assertTrue(MineMain.usingPowerSystem());
	}
}
