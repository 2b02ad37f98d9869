package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUItems;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * In game editor of config.yml for ops: one entry per setting, in the order of the file. A click
 * flips a boolean or steps a number, then the file is saved and the settings are read again.
 * Text and list settings are only shown.
 */
public class ConfigEditor {

	public static void openConfigEditor(Player player) {
		// The op check is done again on each click, so a player who loses op with the editor open
		// can change nothing.
		if(!player.isOp()) {
			return;
		}
		FileConfiguration config = MineMain.getPlugin().getConfig();
		// Only top-level keys are listed. A nested section falls into the shown-only branch.
		List<String> keys = new ArrayList<String>(config.getKeys(false));
		// Three rows hold the settings config.yml has; more settings get more rows, six at most.
		int rows = Math.min(6, Math.max(3, (keys.size() + 8) / 9));
		TUInterface inter = new TUInterface(MineItems.goldBold()+"Config Editor", rows);
		for(int slot = 0; slot < keys.size() && slot < rows * 9; slot++) {
			inter.addComponent(createSettingComponent(slot, keys.get(slot)));
		}
		inter.openInterface(player);
		player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);
	}

	private static TUIComponent createSettingComponent(int slot, final String key) {
		return new TUIComponent(slot, createSettingStack(key)) {
			@Override
			public void onLeftClick(Player p) {
				changeSetting(p, this, key, 1);
			}
			@Override
			public void onRightClick(Player p) {
				changeSetting(p, this, key, -1);
			}
		};
	}

	/**
	 * Flips a boolean, or steps a number by direction (1 for integers, 0.1 otherwise; never below
	 * 0). Then saves, re-reads the settings and shows the new value.
	 */
	private static void changeSetting(Player p, TUIComponent comp, String key, int direction) {
		if(!p.isOp()) {
			return;
		}
		FileConfiguration config = MineMain.getPlugin().getConfig();
		Object value = config.get(key);
		Object newValue = null;
		if(value instanceof Boolean) {
			newValue = !((Boolean) value);
		}else if(value instanceof Integer) {
			// Never below 0, so a right click at 0 keeps 0.
			newValue = Math.max(0, (Integer) value + direction);
		}else if(value instanceof Long) {
			newValue = Math.max(0L, (Long) value + direction);
		}else if(value instanceof Number) {
			// Rounding to two places removes float drift, so 0.3 minus 0.1 shows 0.2 rather than
			// 0.19999999999999998.
			double stepped = ((Number) value).doubleValue() + direction * 0.1D;
			newValue = Math.max(0D, Math.round(stepped * 100D) / 100D);
		}
		// Text, list and section values cannot be changed here.
		if(newValue == null) {
			p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5F, 1.0F);
			return;
		}
		config.set(key, newValue);
		MineMain.getPlugin().saveConfig();
		// The value is saved first, then the settings are read again so the plug-in uses the new
		// value.
		MineMain.initConfig();
		// A fresh stack is built from the saved value, and createItemStack shows it in the open
		// editor.
		comp.setLinkedStack(createSettingStack(key));
		comp.createItemStack();
		p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.5F, 1.0F);
	}

	private static ItemStack createSettingStack(String key) {
		Object value = MineMain.getPlugin().getConfig().get(key);
		Material mat = Material.PAPER;
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon("Value", String.valueOf(value)));
		if(value instanceof Boolean) {
			mat = ((Boolean) value) ? Material.LIME_CONCRETE : Material.RED_CONCRETE;
			lore.add(MineUtil.colon("Click", "Toggle"));
		}else if(value instanceof Number) {
			mat = Material.CLOCK;
			String step = (value instanceof Integer || value instanceof Long) ? "1" : "0.1";
			lore.add(MineUtil.colon("Left Click", "+" + step));
			lore.add(MineUtil.colon("Right Click", "-" + step));
		}else {
			lore.add(ChatColor.DARK_GRAY + "Change this one in config.yml.");
		}
		return TUItems.createItem(mat, MineItems.goldBold() + key, lore);
	}
}
