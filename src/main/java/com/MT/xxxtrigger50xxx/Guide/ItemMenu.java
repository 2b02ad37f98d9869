/*
 * Builds and runs a six-row chest menu that lists the plugin's devices and components by category.
 * Any player can open an item's recipe, and creative-mode players or operators can also take
 * copies. populateItemCategorys fills the static catSets cache, and every menu reads from it
 * through getCategoryStack, so that cache must be filled before a menu is opened. The chosen
 * category is kept as a "CAT:<name>" tag on the interface and copied per player into lastItem, so
 * a reopened menu starts on the previous choice. Category buttons swap that tag and refresh the
 * scrolling area, which maps each scroll index to the cached list.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.BatteryMonitor;
import com.MT.xxxtrigger50xxx.Devices.Generators.ColdFusionReactor;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.PetroleumEngine;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Devices.Generators.SteamEngine;
import com.MT.xxxtrigger50xxx.Devices.Liquids.BarrelPump;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Boiler;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.AdvancedAssembler;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.AutoTimer;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.BasicAssembler;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Crafter2;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Crusher;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Incinerator;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.ItemForge;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Sifter;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.OverDriver;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoBreeder;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoButcher;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoCollector;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoHarvester;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoLogger;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoMilker;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoMiner;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoPlanter;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoPlucker;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoShearer;
import com.MT.xxxtrigger50xxx.Devices.Producers.DeepDrill;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Transport.Elevator;
import com.MT.xxxtrigger50xxx.Devices.Transport.ItemTeleporter;
import com.MT.xxxtrigger50xxx.Devices.Transport.Locomotive;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Recipes.MineRecipes;
import com.MT.xxxtrigger50xxx.Technology.ResearchLab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ItemMenu {
	/**
	 * Holds, per player, the last category tag chosen, in the same "CAT:<name>" form stored on the
	 * interface, e.g. "CAT:CLOCK". It is read only when a freshly built menu has no tag yet.
	 */
	public static HashMap<UUID, String> lastItem = new HashMap<UUID, String>();
	public static void openItemMenu(Player player){
		// Recording "Items" lets the main menu know which submenu this player last visited.
		MainMenu.lastMenu.put(player.getUniqueId(), "Items");
		TUInterfaceScrolling face = getScrollingFace(player);
		face.openInterface(player);
	}
	private static TUInterfaceScrolling getScrollingFace(Player player) {
		// Computed once per built menu and captured by the anonymous class below, so a change of
		// game mode or op status only counts from the next open.
		boolean canCreate = player.getGameMode().equals(GameMode.CREATIVE) || player.isOp();
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.goldBold() + "Minetorio Items", 6){
			@Override
			public ItemStack defineScrolling(int index) {
				// The tag is missing only on the first fill of a freshly built face. After that
				// the block below is skipped and each index reuses the stored tag.
				String tag = getTag("CAT:");
				if(tag == null){
					if(lastItem.containsKey(player.getUniqueId())){
						tag = lastItem.get(player.getUniqueId());
					}else{
						tag = "CAT:ANY";
					}
					// Adding the tag here, before returning, is what stops later indices of the
					// same refresh from repeating this setup.
					addTag(tag);
					// Category buttons sit on the even top-row slots, so the remembered category's
					// button at 0, 2, 4, 6 or 8 is marked. createItemStack runs for every button
					// to redraw it.
					if(hasTag("CAT:DAYLIGHT_DETECTOR")) {TUMaths.addGlow(getComponent(0).getLinkedStack());} getComponent(0).createItemStack();
					if(hasTag("CAT:CRAFTING_TABLE")) {TUMaths.addGlow(getComponent(2).getLinkedStack());} getComponent(2).createItemStack();
					if(hasTag("CAT:MINECART")) {TUMaths.addGlow(getComponent(4).getLinkedStack());} getComponent(4).createItemStack();
					if(hasTag("CAT:CLOCK")) {TUMaths.addGlow(getComponent(6).getLinkedStack());} getComponent(6).createItemStack();
					if(hasTag("CAT:IRON_INGOT")) {TUMaths.addGlow(getComponent(8).getLinkedStack());} getComponent(8).createItemStack();
				}
				
				// Splitting "CAT:CRAFTING_TABLE" on the colon gives "CRAFTING_TABLE", which is a
				// catSets key.
				return ItemMenu.getCategoryStack(tag.split(":")[1], index);
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// Left click opens the recipe viewer for every player, while the copying below is
				// reserved for canCreate.
				if(event.getClick().equals(ClickType.LEFT)){
					MineRecipes.openRecipeViewer(player, "Last", "Item Menu", event.getCurrentItem());
				}
				if(!canCreate) return;
				ItemStack cursor = event.getCursor();
				
				// Right click with a matching cursor adds one, up to the material's max stack
				// size: 63 becomes 64, and 64 stays 64. Any other cursor is replaced by a single
				// copy of the clicked item.
				if(event.getClick().equals(ClickType.RIGHT)){
					if(cursor.isSimilar(item)){
						if(cursor.getAmount() + 1 <= cursor.getType().getMaxStackSize()) cursor.setAmount(cursor.getAmount() + 1);
					} else {
						cursor = item.clone();
					}
				}
				
				// Middle click hands over a full stack, replacing whatever the cursor held.
				if(event.getClick().equals(ClickType.MIDDLE)){
					cursor = item.clone();
					cursor.setAmount(cursor.getType().getMaxStackSize());
				}
				// On left or other clicks the cursor is the event's own; a null one is not written
				// back.
				if(cursor == null) return;
				event.setCursor(cursor);
			}
			
		};
		// The arrows are added as ordinary components and also set as the face's left and right
		// scroll controls. Their own click handlers only play a sound.
		TUIComponent leftScroll = createLeftScroll();
		TUIComponent rightScroll = createRightScroll();
		face.addComponent(leftScroll);
		face.addComponent(rightScroll);
		face.setLeftComp(leftScroll); face.setRightComp(rightScroll);
		// Slots 9 to 17 form a white divider row, with slot 13 left open for the info component
		// added below.
		for(int i = 9; i < 18; i ++){
			if(i == 13) continue;
			face.addComponent(pane(Material.WHITE_STAINED_GLASS_PANE, i));
		}
		// The bottom row, 45 to 53, gets orange filler except 47, 49 and 51, which hold the left
		// arrow, the return arrow and the right arrow.
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 45));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 46));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 48));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 50));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 52));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 53));
		face.addComponent(createReturnArrow());
		face.addComponent(createCategoryButton(Material.DAYLIGHT_DETECTOR, "Power Items", 0, "All power geneators and related items."));
		face.addComponent(createCategoryButton(Material.CRAFTING_TABLE, "Manufactoring", 2, "All devices that perform crafting, assembling or processing."));
		face.addComponent(createCategoryButton(Material.MINECART, "Logistics", 4, "All items related to moving goods."));
		face.addComponent(createCategoryButton(Material.CLOCK, "Automation", 6, "All items related to general automation."));
		face.addComponent(createCategoryButton(Material.IRON_INGOT, "Components & Items", 8, "Items created by MT and used by MT."));
		// Only players with canCreate are told about right and middle click, matching the early
		// return in scrollingActionClick.
		if(!canCreate){
			face.addComponent(MineUtil.createInfoComponent(13, "Left clicking any item will take you to the recipe viewer for that item. "));
		} else {
		face.addComponent(MineUtil.createInfoComponent(13, "Left clicking any item will take you to the recipe viewer for that item. Right click to add one and middle click to get a stack."));
		}
		// The slots are set before updateScrolling so the first fill knows where to place the
		// entries.
		face.setScrollingSlots(getScrollingSlots());
		face.updateScrolling();
		return face;
	}
	/**
	 * Strips enchantments, which carry the selection glow, from the components in the top row.
	 * Empty slots return null and are skipped.
	 */
	private static void deselectAll(TUInterface face){
		for(int i = 0; i < 9; i++){
			TUIComponent comp = face.getComponent(i);
			if(comp != null){
				ItemStack stack = comp.getLinkedStack();
				stack.removeEnchantments();
				comp.setLinkedStack(stack);
				comp.createItemStack();
			}
		}
	}
	private static TUIComponent pane(Material mat, int slot){
		ItemStack itemStack = TUItems.createItem(mat, " ");
		return new TUIComponent(slot, itemStack);
	}
	private static TUIComponent createLeftScroll(){
		ItemStack itemStack = TUItems.createItem(Material.ARROW, MineItems.goldBold() + "Scroll Left");
		return new TUIComponent(47, itemStack){
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			}
        };
	}
	private static TUIComponent createRightScroll(){
		ItemStack itemStack = TUItems.createItem(Material.ARROW, MineItems.goldBold() + "Scroll Right");
		return new TUIComponent(51, itemStack){
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			}
        };
	}
	private static TUIComponent createReturnArrow() {
		ItemStack itemStack = TUItems.createItem(Material.SPECTRAL_ARROW, MineItems.redBold() + "Return");
		return new TUIComponent(49, itemStack){
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				MainMenu.openMainMenu(player, null);
			}
        };
	}
	/**
	 * desc is wrapped at 60 characters into dark gray lore. mat also acts as the category key,
	 * because its enum name forms the tag: Material.CLOCK gives "CAT:CLOCK".
	 */
	private static TUIComponent createCategoryButton(Material mat, String name, int slot, String desc){
		ItemStack itemStack = TUItems.createItem(mat, MineItems.goldBold() + name);
		ArrayList<String> lore = new ArrayList<String>();
		for(String line : MineUtil.wrapText(desc, 60)){
			lore.add(ChatColor.DARK_GRAY + line);
		}
		TUItems.addLore(itemStack, lore);
		return new TUIComponent(slot, itemStack){
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				// The old tag is read before it is removed so that a click on the already selected
				// button can be recognised.
				String oldTag = getTuface().getTag("CAT:");
				getTuface().removeTag("CAT:");
				boolean addGlow = false;
				// Clicking a different category selects it and makes it glow. Clicking the
				// selected one again toggles back to "CAT:ANY" with no button glowing.
				if(!oldTag.equals("CAT:" + mat.toString())){
					getTuface().addTag("CAT:" + mat.toString());
					lastItem.put(player.getUniqueId(), "CAT:" + mat.toString());
					addGlow = true;
				}else {
					getTuface().addTag("CAT:ANY");
					lastItem.put(player.getUniqueId(), "CAT:ANY");
				}
				((TUInterfaceScrolling)getTuface()).updateScrolling();
				// Clearing every glow must come after the tag change and before the new glow.
				// Otherwise the new glow would be stripped, or the old one would stay lit.
				deselectAll(getTuface());
				if(addGlow){
					// itemStack is the button's stack captured when it was created, so the glow is
					// applied to that stack.
					ItemStack stack = TUMaths.addGlow(itemStack);
					this.setLinkedStack(stack);
					this.createItemStack();
				}
			}
        };
	}
	/**
	 * Returns the 27 slots from 18 to 44 in row order (18–26, then 27–35, then 36–44), which is
	 * the order scroll indices fill.
	 */
	private static ArrayList<Integer> getScrollingSlots(){
		ArrayList<Integer> slots = new ArrayList<Integer>();
		for(int i = 18; i <= 26; i++)
		{
			slots.add(i);
		}
		for(int i = 18; i <= 26; i++)
		{
			slots.add(i + 9);
		}
		for(int i = 18; i <= 26; i++)
		{
			slots.add(i + 18);
		}
		
		return slots;
	}
	/**
	 * Returns the cached stack at index, or null once index passes the end of the list. With 5
	 * entries, index 4 gives the last item and index 5 gives null. The category must already be in
	 * catSets.
	 */
	private static ItemStack getCategoryStack(String category, int index) {
		if(catSets.get(category).size() - 1 >= index) return catSets.get(category).get(index);
		return null;
	}
	/**
	 * Keyed by "ANY" or a category Material name; filled by populateItemCategory and read by
	 * getCategoryStack.
	 */
	private static HashMap<String, ArrayList<ItemStack>> catSets = new HashMap<String, ArrayList<ItemStack>>();
	/**
	 * Builds all six lists, including "ANY", which collects every section.
	 */
	public static void populateItemCategorys() {
		populateItemCategory("ANY");
		populateItemCategory("DAYLIGHT_DETECTOR");
		populateItemCategory("CRAFTING_TABLE");
		populateItemCategory("MINECART");
		populateItemCategory("CLOCK");
		populateItemCategory("IRON_INGOT");
	}
	public static void populateItemCategory(String category) {
		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
		// "ANY" passes every section test below, so its list is all the sections joined in this
		// order before duplicates are removed.
		boolean all = category.equals("ANY");
		if(category.equals("DAYLIGHT_DETECTOR") || all){
			//Power - DDt
			stacks.add(new Battery2(null).getDeviceStack());
			stacks.add(new PowerPylon(null).getDeviceStack());
			stacks.add(new CombustionGenerator(null).getDeviceStack());
			stacks.add(new SolarPanel(null).getDeviceStack());
			// When MineMain.isFree is set, these guarded entries are left out of every list.
			if(!MineMain.isFree){
				stacks.add(new Pump(null).getDeviceStack());
				stacks.add(new BarrelPump(null).getDeviceStack());
				stacks.add(new OilRefinery(null).getDeviceStack());
				stacks.add(new Boiler(null).getDeviceStack());
				stacks.add(new SteamEngine(null).getDeviceStack());
				stacks.add(new PetroleumEngine(null).getDeviceStack());
				stacks.add(new ColdFusionReactor(null).getDeviceStack());
				stacks.add(new BatteryMonitor(null).getDeviceStack());
			}
		}
		if(category.equals("CRAFTING_TABLE") || all){
			stacks.add(new Crafter2(null).getDeviceStack());
			if(!MineMain.isFree){
				stacks.add(new BasicAssembler(null).getDeviceStack());
				stacks.add(new AdvancedAssembler(null).getDeviceStack());
				stacks.add(new ResearchLab(null).getDeviceStack());
				stacks.add(new Sifter(null).getDeviceStack());
				stacks.add(new Crusher(null).getDeviceStack());
				stacks.add(new ElectricFurnace(null).getDeviceStack());
				stacks.add(new OilRefinery(null).getDeviceStack());
				stacks.add(new ItemForge(null).getDeviceStack());
			}
		}
		if(category.equals("MINECART") || all){
			stacks.add(Mover.getMoverStack());
			// These entries are not devices but display stacks explained by their lore; the white
			// carpet stands in for every carpet.
			stacks.add(TUItems.createItem(Material.REPEATER, MineItems.goldBold() + "Repeater", TUItems.basicLore(ChatColor.DARK_GRAY + "Repeaters are placed above a mover to give it a motor, which will move any belt attached to it!")));
			stacks.add(TUItems.createItem(Material.WHITE_CARPET, MineItems.goldBold() + "Any Carpet", TUItems.basicLore(ChatColor.DARK_GRAY + "All carpets are used as belts!")));
			stacks.add(TUItems.createItem(Material.SMOOTH_STONE, MineItems.goldBold() + "Smoothstone", TUItems.basicLore(ChatColor.DARK_GRAY + "Smoothstone gives a small speed buff!")));
			stacks.add(TUItems.createItem(Material.BLACK_CONCRETE, MineItems.goldBold() + "Any Concrete", TUItems.basicLore(ChatColor.DARK_GRAY + "Concrete gives speed buff, double that of smoothstone.")));
			if(!MineMain.isFree){
				stacks.add(new Pump(null).getDeviceStack());
				stacks.add(new BarrelPump(null).getDeviceStack());
				stacks.add(new OverDriver(null).getDeviceStack());
				stacks.add(new TrainStation(null).getDeviceStack());
				stacks.add(new AutoCollector(null).getDeviceStack());
				stacks.add(new Elevator(null).getDeviceStack());
				stacks.add(new ItemTeleporter(null).getDeviceStack());
			}
			stacks.add(new AutoTimer(null).getDeviceStack());
			stacks.add(MineItems.getBarrelStack());
			stacks.add(Locomotive.getLocomotiveStack());
		}
		if(category.equals("CLOCK") || all){
			if(!MineMain.isFree){
				stacks.add(new AutoMiner(null).getDeviceStack());
				stacks.add(new Incinerator(null).getDeviceStack());
				stacks.add(new AutoButcher(null).getDeviceStack());
				stacks.add(new DeepDrill(null).getDeviceStack());
				stacks.add(new Sifter(null).getDeviceStack());
				stacks.add(new AutoCollector(null).getDeviceStack());
			}
			stacks.add(new AutoTimer(null).getDeviceStack());
			stacks.add(new AutoBreeder(null).getDeviceStack());
			stacks.add(new AutoMilker(null).getDeviceStack());
			stacks.add(new AutoShearer(null).getDeviceStack());
			stacks.add(new AutoHarvester(null).getDeviceStack());
			stacks.add(new AutoLogger(null).getDeviceStack());
			stacks.add(new AutoPlanter(null).getDeviceStack());
			stacks.add(new AutoPlucker(null).getDeviceStack());
		}
		if(category.equals("IRON_INGOT") || all){
			stacks.add(MineItems.getIndustrialComponent("Copper Cable"));
			stacks.add(MineItems.getIndustrialComponent("Copper Plate"));
			stacks.add(MineItems.getIndustrialComponent("Iron Gear Wheel"));
			stacks.add(MineItems.getIndustrialComponent("Iron Plate"));
			stacks.add(MineItems.getIndustrialComponent("Electronic Circuit"));
			stacks.add(MineItems.getIndustrialComponent("Advanced Circuit"));
			stacks.add(MineItems.getIndustrialComponent("Plastic Bar"));
			if(!MineMain.isFree){
				stacks.add(MineItems.getIndustrialComponent("Automation Science Pack"));
				stacks.add(MineItems.getIndustrialComponent("Logistic Science Pack"));
				stacks.add(MineItems.getIndustrialComponent("Military Science Pack"));
				stacks.add(MineItems.getSeismicCharge());
				stacks.add(MineItems.getBarrelStack());
				stacks.add(MineItems.getIndustrialComponent("Burst Bow"));
				stacks.add(MineItems.getIndustrialComponent("Explosive Crossbow"));
			}
			stacks.add(MineItems.getIndustrialComponent("Explosive Charge"));
			stacks.add(MineItems.getIndustrialComponent("Flint Powder"));
			stacks.add(MineItems.getIndustrialComponent("Auto Bow"));
			stacks.add(MineItems.getWireTool());
			stacks.add(MineItems.getGrenadeStack());
			stacks.add(MineItems.getCliffExplosive());
		}
		// Removes duplicates while keeping first positions. Each stack still present is copied to
		// addBack, then every stack isSimilar to it (same item apart from amount), itself
		// included, is removed. Looping over copies keeps the list being changed apart from the
		// list being iterated. Since every stack is removed, stacks is empty after the loop and
		// addAll leaves only addBack. For "ANY", OilRefinery is listed under power and under
		// manufacturing but kept once, in its power position.
		ArrayList<ItemStack> addBack = new ArrayList<ItemStack>();
		for(ItemStack stack : new ArrayList<ItemStack>(stacks)){
			if(stacks.contains(stack)){
				addBack.add(stack);
				for(ItemStack stack2 : new ArrayList<ItemStack>(stacks)){
					if(stack.isSimilar(stack2)){
							stacks.remove(stack2);
					}
				}
			}
		}
		stacks.addAll(addBack);
		// Replaces any earlier list for this category, so calling this again rebuilds it.
		catSets.put(category, stacks);
	}
}
