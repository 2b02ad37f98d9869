/*
 * Builds and opens a three-row help hub with buttons for research, the guide, recipes and items,
 * and remembers for each player which menu was opened last. When called with "Last", openMainMenu
 * replays the remembered menu. Otherwise it records "Main" and lays out a gold-pane border around
 * four clickable buttons, with an info bell in the bottom row. Each button's click handler opens
 * its target menu and plays a click sound.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Recipes.MineRecipes;
import com.MT.xxxtrigger50xxx.Technology.ResearchLab;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MainMenu{
	
	/**
	 * Keyed by player UUID. openMainMenu writes "Main" here, and reads the stored name only when
	 * it is called with from equal to "Last".
	 */
	public static HashMap<UUID,String> lastMenu = new HashMap<UUID,String>();

	
	
	public static void openMainMenu(Player p, String from) {
		// If no entry is stored, or from is any other value including null, the main menu is built
		// directly.
		if(from != null && from.equals("Last") && lastMenu.containsKey(p.getUniqueId())) {
			String id = lastMenu.get(p.getUniqueId());
			if(id.equals("Research")) {
				ResearchLab.openResearchSelect(p, null);
			}
			if(id.equals("Guide")) {
				GuideMenu.openGuideMenu(p, true);
			}
			if(id.equals("Recipes")) {
				MineRecipes.openRecipeViewer(p, "Last", "Main Menu", null);
			}
			if(id.equals("Items")) {
				ItemMenu.openItemMenu(p);
			}
			// Only "Main" falls through to rebuild the main menu. For every other stored name the
			// method returns here, so a name that matches none of the checks above opens nothing.
			if(id.equals("Main")) {
				
			}else {
				return;
			}
		}
		// This is recorded before the layout is built, so a later "Last" request reopens this
		// menu.
		lastMenu.put(p.getUniqueId(), "Main");
		// Three rows give slots 0 to 26.
		TUInterface inter = new TUInterface(MineItems.goldBold()+"Minetorio Help", 3);
				
		// The top row is slots 0 to 8 and the bottom row is 18 to 26. Slot 22 is skipped so the
		// info bell added below owns it.
		fillRowWithGoldPanes(inter, 0);
		fillRowWithGoldPanes(inter, 18);
		// Slots 9 and 17 close the ends of the middle row. The buttons sit at 10, 12, 14 and 16,
		// which leaves 11, 13 and 15 empty.
		inter.addComponent(createComponentForSlot(9, createGoldPane()));
		inter.addComponent(createResearchComponent());
		inter.addComponent(createHelpComponent());
		inter.addComponent(createItemsComponent());
		inter.addComponent(createRecipeComponent());
		inter.addComponent(createComponentForSlot(17, createGoldPane()));
		inter.addComponent(MineUtil.createInfoComponent(22, "This bell icon is present in multiple menus, use it for extra help!"));
		inter.openInterface(p);
	}
	private static ItemStack createGoldPane() {
		return TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, " ");
	}
	/**
	 * Fills nine consecutive slots from startSlot, so startSlot must be the first slot of a row.
	 * Slot 22 is always left free.
	 */
	private static void fillRowWithGoldPanes(TUInterface tuInter, int startSlot) {
		for(int i = startSlot; i < startSlot + 9; ++i) {
			if (i == 22) {
				continue;
			}
			tuInter.addComponent(new TUIComponent(i, createGoldPane()));
		}
	}
	private static TUIComponent createComponentForSlot(int slot, ItemStack item) {
		return new TUIComponent(slot, item);
	}	
	private static TUIComponent createResearchComponent() {
		ItemStack item = TUItems.createItem(Material.BREWING_STAND, MineItems.goldBold()+"Research");
		TUItems.addLore(item, MineUtil.colon("Left Click", "Open"));
		TUItems.addLore(item, MineUtil.colon("Command", "/mt research"));
		// Slot 10 is the first button in the middle row; the click reopens research selection with
		// a null second argument, the same call used by the "Last" path.
		return new TUIComponent(10, item) {
			@Override
			public void onLeftClick(Player p) {
				ResearchLab.openResearchSelect(p, null);
				p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);
			}
		};
	}
	private static TUIComponent createHelpComponent() {
		ItemStack item = TUItems.createItem(Material.KNOWLEDGE_BOOK, MineItems.goldBold()+"Minetorio Guide");
		TUItems.addLore(item, MineUtil.colon("Left Click", "Open"));
		TUItems.addLore(item, MineUtil.colon("Command", "/mt guide"));
		return new TUIComponent(12, item) {
			@Override
			public void onLeftClick(Player p) {
				// Passes false here, whereas the "Last" path in openMainMenu passes true.
				GuideMenu.openGuideMenu(p, false);
				p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);
			}
		};
	}
	private static TUIComponent createRecipeComponent() {
		ItemStack item = TUItems.createItem(Material.ENCHANTED_BOOK, MineItems.goldBold()+"Minetorio Recipes");
		TUItems.addLore(item, MineUtil.colon("Left Click", "Open"));
		TUItems.addLore(item, MineUtil.colon("Command", "/mt recipes"));
		return new TUIComponent(14, item) {
			@Override
			public void onLeftClick(Player p) {
				MineRecipes.openRecipeViewer(p, "Last", "Main Menu", null);
				p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);
			}
		};
	}
	private static TUIComponent createItemsComponent() {
		ItemStack item = TUItems.createItem(Material.PAPER, MineItems.goldBold()+"Minetorio Items");
		TUItems.addLore(item, MineUtil.colon("Left Click", "Open"));
		TUItems.addLore(item, MineUtil.colon("Command", "/mt items"));
		return new TUIComponent(16, item) {
			@Override
			public void onLeftClick(Player p) {
				ItemMenu.openItemMenu(p);
				p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);
			}
		};
	}
}
