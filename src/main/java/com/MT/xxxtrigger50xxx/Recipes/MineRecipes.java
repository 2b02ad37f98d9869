/*
 * Builds, stores and shows the plugin's shaped crafting recipes, which live as RecipeData records
 * that pair a Bukkit ShapedRecipe with a crafting device name. At startup addDefaultDeviceRecipes
 * first lets validateRecipes drop records with no ID or a shared ID. It then creates a default
 * recipe for each built-in item whose result has no record yet. openRecipeViewer builds a 54-slot
 * chest interface around a LeaderScroller: the right 3x3 area scrolls through result items, and
 * clicking one lays its recipe into the left 3x3 grid. Operators can redraw and save that grid,
 * change where the recipe is crafted, or delete it. Per-player page, filter and locked-visibility
 * choices sit in static UUID-keyed maps, so each reopening restores them.
 */
package com.MT.xxxtrigger50xxx.Recipes;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.BatteryMonitor;
import com.MT.xxxtrigger50xxx.Devices.Defense.BowTurret;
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
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Transport.Elevator;
import com.MT.xxxtrigger50xxx.Devices.Transport.ItemTeleporter;
import com.MT.xxxtrigger50xxx.Devices.Transport.Locomotive;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Technology.ResearchLab;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice.ExactChoice;
import org.bukkit.inventory.RecipeChoice.MaterialChoice;
import org.bukkit.inventory.ShapedRecipe;

public class MineRecipes {
	
	
	
	/**
	 * Result items dropped onto the New Craft entry, shared by all players. getViewerRecipes
	 * appends them after the recipe results until a recipe for one is confirmed, which takes it
	 * out of this list.
	 */
	static ArrayList<ItemStack> tempItems = new ArrayList<ItemStack>();
	/**
	 * Collects the ShapedRecipe of every RecipeData record, in the order getALLRecipeData returns
	 * them, whatever their device.
	 */
	public static ArrayList<ShapedRecipe> getRecipes() {
		ArrayList<ShapedRecipe> recipes = new ArrayList<ShapedRecipe>();
		for(RecipeData data : RecipeData.getALLRecipeData()) {
			recipes.add(data.getRecipe());
		}
		return recipes;
	}
	/**
	 * Returns the recipes whose device string equals craftingStation exactly, e.g. "Basic
	 * Assembler". Records with a null device, meaning crafted nowhere, are skipped before the
	 * comparison, so equals is never called on null.
	 */
	public static ArrayList<ShapedRecipe> getRecipes(String craftingStation) {
		ArrayList<ShapedRecipe> recipes = new ArrayList<ShapedRecipe>();
		for(RecipeData data : RecipeData.getALLRecipeData()) {
			if(data.getCraftingDevice() == null) {
				continue;
			}
			if(data.getCraftingDevice().equals(craftingStation)) {
				recipes.add(data.getRecipe());
			}
		}
		return recipes;
	}
	/**
	 * Uses the same device filter as getRecipes(String) but returns the records themselves, so
	 * callers also get the device and ID along with the recipe.
	 */
	public static ArrayList<RecipeData> getRecipeData(String craftingStation) {
		ArrayList<RecipeData> recipes = new ArrayList<RecipeData>();
		for(RecipeData data : RecipeData.getALLRecipeData()) {
			if(data.getCraftingDevice() == null) {
				continue;
			}
			if(data.getCraftingDevice().equals(craftingStation)) {
				recipes.add(data);
			}
		}
		return recipes;
	}
	/**
	 * Calls removeRecipeData on each record in the list getALLRecipeData returns.
	 */
	public static void wipeRecipeData() {
		for(RecipeData data : RecipeData.getALLRecipeData()) {
			data.removeRecipeData();
		}
	}
	
	/**
	 * Builds the ordered list of stacks the viewer scrolls through: the New Craft button for
	 * editors, then forcedStack, then the recipe results that pass the device filter and tech
	 * check, then the temporary items. requireStation may carry a Filter: prefix, and "None" means
	 * no device filter. With showLocked false, a result is listed only when pd.hasTech accepts the
	 * tech that TechTree names for its colour-stripped display name. A result without a display
	 * name passes null as that tech.
	 */
	public static ArrayList<ItemStack> getViewerRecipes(PlayerData pd, String requireStation, boolean canEdit, ItemStack forcedStack, boolean showLocked) {
		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
		if(canEdit == true) {
			// Lime concrete named New Craft. scrollingActionClick recognises it by name and turns
			// a drop onto it into a temporary item.
			stacks.add(TUItems.createItem(Material.LIME_CONCRETE, ChatColor.GOLD+""+ChatColor.WHITE+"New Craft", TUItems.basicLore(ChatColor.WHITE+"Drop an item on this one to add it.")));
		}
		// The filter button stores filters as "Filter:Basic Assembler", so the prefix is stripped
		// before this value is compared with device names.
		requireStation = requireStation.replace("Filter:", "");
		
		ArrayList<RecipeData> allData = RecipeData.getALLRecipeData();
		// The forced stack goes first in the list, and its own record is taken out of allData so
		// the result is not listed a second time below. When no result equals forcedStack, rd
		// stays null and remove(null) finds nothing to remove.
		if(forcedStack != null) {
			RecipeData rd = null;
			for(RecipeData data : allData) {
				// ItemStack.equals compares amount and meta as well as material, so only an
				// identical result counts.
				if(data.getRecipe().getResult().equals(forcedStack)) {
					rd = data;
					break;
				}
			}
			allData.remove(rd);
			stacks.add(forcedStack);
		}
		for(RecipeData data : allData) {
			// With a device filter, only records whose device equals it are shown. Records with a
			// null device never pass, so they appear only under "None".
			if(requireStation.equals("None") == false) {
				if(data.getCraftingDevice() != null && requireStation.equals(data.getCraftingDevice())) {
					if(showLocked == false) {
						//Only show unlocked. 
						String neededTech = null;
						if(data.getRecipe().getResult().getItemMeta().hasDisplayName()) {
							neededTech = TechTree.getNeededTech(ChatColor.stripColor(data.getRecipe().getResult().getItemMeta().getDisplayName()));
						}
						// Locked results are left out of the list; nothing marks their absence.
						if(pd.hasTech(neededTech) == true) {
							stacks.add(data.getRecipe().getResult());
						}
					}else {
						//Show everything.
						stacks.add(data.getRecipe().getResult());
					}
				}
			}else {
				// With no filter, every record is a candidate, including those crafted nowhere,
				// and the same tech check applies.
				if(showLocked == false) {
					//Only show unlocked. 
					String neededTech = null;
					if(data.getRecipe().getResult().getItemMeta().hasDisplayName()) {
						neededTech = TechTree.getNeededTech(ChatColor.stripColor(data.getRecipe().getResult().getItemMeta().getDisplayName()));
					}
					if(pd.hasTech(neededTech) == true) {
						stacks.add(data.getRecipe().getResult());
					}
				}else {
					//Show everything.
					stacks.add(data.getRecipe().getResult());
				}
			}
		}
		
		// Temporary items always go last, after the filtered results, whatever the filter is.
		stacks.addAll(tempItems);
		return stacks;
	}
	/**
	 * The page each player last scrolled to. The arrow buttons write it, and it is restored with
	 * setPage on the next opening.
	 */
	private static HashMap<UUID, Integer> recipePage = new HashMap<UUID, Integer>();
	/**
	 * The last filter each player chose, stored with its Filter: prefix. A filter argument of
	 * "Last" reads it back.
	 */
	private static HashMap<UUID, String> recipeFilter = new HashMap<UUID, String>();
	/**
	 * Only the presence of a player's UUID matters here: it means locked recipes are shown. The
	 * stored Boolean is never read.
	 */
	private static HashMap<UUID, Boolean> showLocked = new HashMap<UUID, Boolean>();
	/**
	 * Opens the recipe viewer for a player. filter is a device name, "None", "Last" or a
	 * Filter:-prefixed value. from names the menu the return button goes back to, or is null for
	 * no button. forcedStack, when set, is listed first, and its recipe is laid out one tick after
	 * the interface is built. Operators get editing and other players only browse. The button
	 * classes are local so they capture face, the pane stacks, recipeComps and exemptSlots of this
	 * opening.
	 */
	public static void openRecipeViewer(Player player, String filter, String from, ItemStack forcedStack) {
		// Records Recipes as the player's last menu in MainMenu.lastMenu.
		MainMenu.lastMenu.put(player.getUniqueId(), "Recipes");
		boolean isOp = false;
		if(player.isOp()) {
			isOp = true;
		}
	
		// "Last" falls back to "None" for a player who has never changed the filter.
		if(filter.equals("Last")) {
			if(recipeFilter.containsKey(player.getUniqueId()) == false) {
				filter = "None";
			}else {
				filter = recipeFilter.get(player.getUniqueId());
			}
		}
		// Effectively final copies are needed because the local component classes below capture
		// these values.
		final String aFilter = filter;
		final boolean canEdit = isOp;
		final ItemStack oPane = TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, "", null);
		final ItemStack wPane = TUItems.createItem(Material.WHITE_STAINED_GLASS_PANE, "", null);
		// Read once per opening. The right-click toggle reopens the viewer so the new choice takes
		// effect.
		final boolean lockedVisible = showLocked.containsKey(player.getUniqueId());
		PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
		// deviceStacks is built once per opening, so changes to records or tempItems show only
		// after a reopening. That is why several handlers below call openRecipeViewer again.
		ArrayList<ItemStack> deviceStacks = getViewerRecipes(pd, aFilter, canEdit, forcedStack, lockedVisible);
		
		// Grid slots handed to setExemptCancelSlots when an operator starts editing. Filled by the
		// grid loop below.
		final ArrayList<Integer> exemptSlots = new ArrayList<Integer>();
		// Filled by the grid loop below but already captured by the scroller and the save button,
		// so both see the nine grid components once they are added.
		final ArrayList<TUIComponent> recipeComps = new ArrayList<TUIComponent>();
		// Six rows give 54 slots, 0 to 53, which all slot numbers below assume.
		final LeaderScroller face = new LeaderScroller(ChatColor.GOLD+""+ChatColor.BOLD+"Minetorio Recipes", 6, forcedStack, deviceStacks, recipeComps, canEdit, oPane, aFilter, from);
		// Tagged so the filter button can read the current filter back from the interface. Because
		// aFilter may already hold the prefix, the tag can read Filter:Filter:Basic Assembler.
		face.addTag("Filter:"+aFilter);
		
		
		// Save button in slot 2. It is armed only while it shows lime concrete, which happens
		// after an operator clicks a grid slot.
		class confirmRecipeComp extends TUIComponent{

			public confirmRecipeComp(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			@Override
			public void onLeftClick(Player player) {
				// Non-operators and an interface with no selected result cannot save.
				if(canEdit == false || face.selected == null) {
					return;
				}
				//Save the recipe laid out in the grid.
				player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 0.5f, 1);
				// An orange pane here means no edit is in progress, so a click does nothing beyond
				// the sound.
				if(this.getLinkedStack().getType().equals(Material.LIME_CONCRETE) == true) {
					// Once the item gets a recipe it leaves the temporary list and is listed
					// through its record instead.
					if(tempItems.contains(face.selected)) {
						tempItems.remove(face.selected);
					}
					// An existing record is reused so its device and ID survive. A new one is
					// marked "Custom Recipe", an ID that validateRecipes never removes.
					RecipeData data = RecipeData.getRecipeData(face.selected);
					if(data == null) {
						data = new RecipeData();
						data.setRecipeID("Custom Recipe");
					}
					// Disarms the button, and the next step ends editing by emptying the grid's
					// exemption list.
					this.setLinkedStack(oPane);
					this.createItemStack();
					//Now to create a recipe for it.
					
					face.setExemptCancelSlots(new ArrayList<Integer>());
					// Keyed by the record's file name. The result is a clone of the selected
					// stack, so later changes to selected do not reach the recipe.
					ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), face.selected.clone());
					// Maps each distinct grid stack to one of nine letters. There are nine grid
					// slots, so there are at most nine distinct stacks and charList never runs
					// out. ItemStack equality includes the amount, so the same item in stacks of
					// different size gets separate letters.
					HashMap<ItemStack, Character> ingKeys = new HashMap<ItemStack, Character>();
					ArrayList<Character> charList = new ArrayList<Character>();
					charList.add('A');
					charList.add('B');
					charList.add('C');
					charList.add('D');
					charList.add('E');
					charList.add('F');
					charList.add('G');
					charList.add('H');
					charList.add('I');
					
					
					//Give each distinct ingredient its own key.
					for(TUIComponent comp : recipeComps) {
						ItemStack ingStack = this.getTuface().getInv().getItem(comp.getSlot());
						if(TUItems.isValid(ingStack) == true) {
							if(ingKeys.containsKey(ingStack) == false) {
								ingKeys.put(ingStack, charList.get(0));
								charList.remove(0);
							}
						}
					}
					// Each row string takes its three slots left to right, because within one row
					// the slots come up in increasing order. Empty slots become spaces. The
					// example above yields "A A", "B  " and "   ".
					String row1 = "";
					String row2 = "";
					String row3 = "";
					for(TUIComponent comp : recipeComps) {
						ItemStack ingStack = this.getTuface().getInv().getItem(comp.getSlot());
						Character ingChar = ' ';
						if(TUItems.isValid(ingStack) == true) {
							ingChar = ingKeys.get(ingStack);
						}
						if(comp.getSlot() >= 10 && comp.getSlot() <= 12) {
							row1 += ingChar;
						}
						if(comp.getSlot() >= 19 && comp.getSlot() <= 21) {
							row2 += ingChar;
						}
						if(comp.getSlot() >= 28 && comp.getSlot() <= 30) {
							row3 += ingChar;
						}
					}
					// Three rows are always passed, so an ingredient keeps its place in the grid.
					// Iron alone in slot 11 gives " A ", "   ", "   ".
					recipe.shape(row1, row2, row3);
					for(ItemStack stack : new ArrayList<ItemStack>(ingKeys.keySet())) {
						char keyChar = ingKeys.get(stack);
						// ExactChoice makes the recipe accept only stacks equal to the ones laid
						// out, name and meta included, not just their material.
						recipe.setIngredient(keyChar, new ExactChoice(stack));
					}
					data.setRecipe(recipe);
					// A vanilla table registration has to be replaced for the new shape to take
					// effect there. Records for other devices get no registration here.
					if(data.getCraftingDevice() != null && data.getCraftingDevice().equals("Crafting Table")) {
						data.removeMCCraftingRecipe();
						data.registerMCCraftingRecipe();
					}
					
				}
				
				
			}
		}
		face.addComponent(new confirmRecipeComp(2, oPane));
		
		
		// Button in slot 38 that shows where the selected recipe is crafted. Left click cycles
		// through null, Crafting Table, Basic Assembler, Advanced Assembler and back to null.
		// Right click deletes the record. Both act only for operators with a selected record.
		class craftedATComp extends TUIComponent{

			public craftedATComp(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			@Override
			public void onLeftClick(Player player) {
				if(canEdit == false || face.selectedData == null) {
					return;
				}
				//Change where it's crafted.
				player.playSound(player.getLocation(), Sound.ITEM_BOOK_PUT, 0.5f, 1);
				// Noted before the change so the old table registration can be removed once the
				// recipe moves to another device.
				String craftingDevice = face.selectedData.getCraftingDevice();
				boolean wasTableCrafted = false;
				if(craftingDevice != null && craftingDevice.equals("Crafting Table")){
					wasTableCrafted = true;
				}
				// Null means crafted nowhere, so the next step is the table, which needs a server
				// registration.
				if(craftingDevice == null) {
					craftingDevice = "Crafting Table";
					face.selectedData.registerMCCraftingRecipe();
				}else {
					// A device string other than these three has no case and stays unchanged.
					switch(craftingDevice) {
					case "Crafting Table":
						craftingDevice = "Basic Assembler";
						break;
					case "Basic Assembler":
						craftingDevice = "Advanced Assembler";
						break;
					case "Advanced Assembler":
						craftingDevice = null;
						break;
					}
				}
				face.selectedData.setCraftingDevice(craftingDevice);
				if(craftingDevice != null && craftingDevice.equals("Crafting Table")){
					face.selectedData.registerMCCraftingRecipe();
				}
				
				// Redrawn from the updated record. The table registration is removed only after
				// this, and only when the recipe has just left the table.
				this.setLinkedStack(getCraftedAtStack(face.selectedData, canEdit));
				this.createItemStack();
				if(wasTableCrafted == true) {
					face.selectedData.removeMCCraftingRecipe();
				}
			}
			@Override
			public void onRightClick(Player player) {
				if(canEdit == false || face.selectedData == null) {
					return;
				}
				//Delete it.
				face.selectedData.removeRecipeData();
				player.playSound(player.getLocation(), Sound.BLOCK_LAVA_EXTINGUISH, 0.5f, 1);
				// Reopening rebuilds the list without the deleted record and keeps the filter,
				// return target and forced stack.
				openRecipeViewer(player, aFilter, from, forcedStack);
			}
		}
		// selectedData is still null at this point, so the button starts as a plain orange pane
		// until a result is chosen.
		face.addComponent(new craftedATComp(38, getCraftedAtStack(face.selectedData, canEdit)));
		
		
		//Now to create the interface. 
		for(int slot = 10; slot <= 12; slot++) {
			// One class serves all nine grid slots. Clicking any of them arms editing for
			// operators.
			class craftingIngComp extends TUIComponent{

				public craftingIngComp(int slot, ItemStack linkStack) {
					super(slot, linkStack);
				}
				@Override
				public void onLeftClick(Player player) {
					//Edit the crafting recipe.
					if(canEdit == false) {
						return;
					}
					// Slot 2 holds the save button. Its material shows whether editing was already
					// armed, which picks the sound.
					TUIComponent confirmComp = face.getComponent(2);
					if(confirmComp.getLinkedStack().getType().equals(Material.LIME_CONCRETE)) {
						player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.5f, 1);
					}else {
						player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 0.5f, 1);
					}
					//Clear the barrier from the middle of the grid.
					if(TUItems.isValid(face.getInv().getItem(20))) {
						if(face.getInv().getItem(20).getType().equals(Material.BARRIER)) {
							face.getComponent(20).setLinkedStack(new ItemStack(Material.AIR));
							face.getComponent(20).createItemStack();
						}
					}
					
					// Lets the player place items in the grid slots. Saving, or selecting another
					// result, sets the list back to empty.
					face.setExemptCancelSlots(exemptSlots);
					confirmComp.setLinkedStack(TUItems.createItem(Material.LIME_CONCRETE, "CONFIRM RECIPE", null));
					confirmComp.createItemStack();
				}
			}
			// Each pass of the outer loop fills one column: slot, slot+9 and slot+18 are its top,
			// middle and bottom cells. recipeComps and exemptSlots therefore hold the grid in
			// column order.
			face.addComponent(new craftingIngComp(slot, new ItemStack(Material.AIR)));
			face.addComponent(new craftingIngComp(slot+9, new ItemStack(Material.AIR)));
			face.addComponent(new craftingIngComp(slot+18, new ItemStack(Material.AIR)));
			recipeComps.add(face.getComponent(slot));
			recipeComps.add(face.getComponent(slot+9));
			recipeComps.add(face.getComponent(slot+18));
			exemptSlots.add(slot);
			exemptSlots.add(slot+9);
			exemptSlots.add(slot+18);
		}
		//Now to implement all of the preset values for displaying the recipe.
		for(int i = 0; i < 9; i++) {
			// Orange frame around the grid: the top row 0-8, the left column 0, 9, 18 and 27, the
			// right column 17, 26, 35 and 44, and the row 36-44.
			face.addComponent(new TUIComponent(i, oPane));
		}
		for(int i = 0; i < 36; i+=9) {
			face.addComponent(new TUIComponent(i, oPane));
		}
		for(int i = 17; i < 45; i+=9) {
			face.addComponent(new TUIComponent(i, oPane));
		}
		for(int i = 36; i < 45; i++) {
			face.addComponent(new TUIComponent(i, oPane));
		}
		
		// White bottom row. Slots 48, 49 and 50 are left for the scroll arrows and the filter
		// button.
		for(int i = 45; i <= 53; i++) {
			if(i == 48|| i == 49 || i == 50) {
				continue;
			}
			face.addComponent(new TUIComponent(i, wPane));
		}
		// The white column 13, 22, 31 separates the grid from the list.
		face.addComponent(new TUIComponent(13, wPane));
		face.addComponent(new TUIComponent(22, wPane));
		face.addComponent(new TUIComponent(31, wPane));
		
		// The nine list slots are 14-16, 23-25 and 32-34, three per row to the right of the
		// separator.
		ArrayList<Integer> scrollingSlots = new ArrayList<Integer>();
		for(int j = 14; j <= 16; j++) {
			scrollingSlots.add(j);
		}
		for(int j = 14; j <= 16; j++) {
			scrollingSlots.add(j+9);
		}
		for(int j = 14; j <= 16; j++) {
			scrollingSlots.add(j+18);
		}
		face.setScrollingSlots(scrollingSlots);
		
		
		
		
		//Now add in the other buttons. 
		
		
		class assembler extends TUIComponent{

			public assembler(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			/**
			 * Left click steps the filter through None, Crafting Table, Basic Assembler, Advanced
			 * Assembler and back to None. Any other value yields plain "None". The choice is saved
			 * for the player and the viewer is reopened with it.
			 */
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1);
				// replace removes every copy of the prefix, so a doubled tag such as
				// Filter:Filter:Crafting Table still reduces to Crafting Table.
				String lastFilter = face.getTag("Filter:").replace("Filter:", "");
				String newFilter = "None";
				if(lastFilter.equals("None")) {
					newFilter = "Filter:Crafting Table";
				}
				if(lastFilter.equals("Crafting Table")) {
					newFilter = "Filter:Basic Assembler";
				}
				if(lastFilter.equals("Basic Assembler")) {
					newFilter = "Filter:Advanced Assembler";
				}
				if(lastFilter.equals("Advanced Assembler")) {
					newFilter = "Filter:None";
				}
				recipeFilter.put(player.getUniqueId(), newFilter);
				openRecipeViewer(player, newFilter, from, forcedStack);
			}
			/**
			 * Right click adds or removes the player's entry in showLocked and reopens with the
			 * same filter.
			 */
			@Override
			public void onRightClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1);
				if(showLocked.containsKey(player.getUniqueId())) {
					showLocked.remove(player.getUniqueId());
				}else {
					showLocked.put(player.getUniqueId(), true);
				}
				openRecipeViewer(player, aFilter, from, forcedStack);
			}
		}
		// The filter button's icon uses the same mapping as getCraftedAtStack. A barrier stands
		// for None or any unknown filter.
		Material filterMat = Material.BARRIER;
		String activeFilter = aFilter.replace("Filter:", "");
		if(activeFilter.equals("Crafting Table")) {
			filterMat = Material.CRAFTING_TABLE;
		}
		if(activeFilter.equals("Basic Assembler")) {
			filterMat = Material.LOOM;
		}
		if(activeFilter.equals("Advanced Assembler")) {
			filterMat = Material.SMITHING_TABLE;
		}
		ArrayList<String> filterLore = TUItems.basicLore(ChatColor.GOLD+"Filter Device: "+ChatColor.WHITE+activeFilter);
		filterLore.add(MineUtil.colon("Left Click", "Cycle Device Filter"));
		filterLore.add(MineUtil.colon("Right Click", "Toggle Unlocked/Locked"));
		if(showLocked.containsKey(player.getUniqueId())) {
			//show locked
			filterLore.add(" ");
			filterLore.add(MineItems.whiteBold()+"Showing Locked Recipes");
		}else {
			filterLore.add(" ");
			filterLore.add(MineItems.whiteBold()+"Hiding Locked Recipes");
		}
		face.addComponent(new assembler(49, TUItems.createItem(filterMat, ChatColor.GOLD+""+ChatColor.BOLD+"Filters", filterLore)));
		
		// Left arrow. Both arrows clear the grid and reset the crafted-at and save buttons to
		// orange panes, because the grid no longer matches the list after a scroll. They then
		// store the page for the next opening.
		class leftScroll extends TUIComponent{

			public leftScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 0.5f, 1);
				for(TUIComponent comp : recipeComps) {
					comp.setLinkedStack(new ItemStack(Material.AIR));
					comp.createItemStack();
				}
				face.getComponent(38).setLinkedStack(oPane);
				face.getComponent(38).createItemStack();
				face.getComponent(2).setLinkedStack(oPane);
				face.getComponent(2).createItemStack();
				// Clamped at zero, so a click on the first page stores page 0 rather than -1.
				int newPage = face.getPage()-1;
				if(newPage < 0) {
					newPage = 0;
				}
				recipePage.put(player.getUniqueId(), newPage);
			}
		}
		
		leftScroll leftScroller = new leftScroll(48, TUItems.createItem(Material.ARROW, ChatColor.DARK_AQUA+""+ChatColor.BOLD+"Scroll Left", null));
		
		
		
		class rightScroll extends TUIComponent{

			public rightScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 0.5f, 1);
				for(TUIComponent comp : recipeComps) {
					comp.setLinkedStack(new ItemStack(Material.AIR));
					comp.createItemStack();
				}
				face.getComponent(38).setLinkedStack(oPane);
				face.getComponent(38).createItemStack();
				face.getComponent(2).setLinkedStack(oPane);
				face.getComponent(2).createItemStack();
				// Stores one past the current page for this player.
				recipePage.put(player.getUniqueId(), face.getPage()+1);
			}
		}
		
		rightScroll rightScroller = new rightScroll(50, TUItems.createItem(Material.ARROW, ChatColor.DARK_AQUA+""+ChatColor.BOLD+"Scroll Right", null));
		
		
		face.addComponent(leftScroller);
		face.addComponent(rightScroller);
		// Both arrows are added as components and also registered with the scrolling base as its
		// left and right controls.
		face.setLeftComp(leftScroller);
		face.setRightComp(rightScroller);
		// Restores the page saved by an earlier arrow click. A player with no saved page starts at
		// the base class's default.
		if(recipePage.containsKey(player.getUniqueId())) {
			face.setPage(recipePage.get(player.getUniqueId()));
		}
		
		// Without a from value, no return button is added.
		if(from != null) {
			class returnButton extends TUIComponent{

				public returnButton(int slot, ItemStack linkStack) {
					super(slot, linkStack);
				}
				@Override
				public void onLeftClick(Player player) {
					player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1);
					// Only "Main Menu" and "Item Menu" lead anywhere. Any other from value gives a
					// button that only plays the sound.
					if(from.equals("Main Menu")) {
						MainMenu.openMainMenu(player, null);
					}
					if(from.equals("Item Menu")) {
						ItemMenu.openItemMenu(player);
					}
				}
			}
			returnButton rButton = new returnButton(53, TUItems.createItem(Material.SPECTRAL_ARROW, ChatColor.RED+""+ChatColor.BOLD+"Return", null));
			face.addComponent(rButton);
		}
		
		// Slot 45's white pane is replaced by an info component whose text depends on operator
		// status.
		face.removeComponent(45);
		
		if(player.isOp()) {
			face.addComponent(MineUtil.createInfoComponent(45, "Use the filters to help find what your looking for! It's the barrier block between the two arrows! Click the green concrete with an item in your cursor to create a new craft. It will be added to the very end of the recipe list. You'll then need to select it and then click the barrier block named no recipe. Items with no recipes set will be removed on server shutdown. After you have set the recipe save it by clicking the concrete in slot 3. Now you can edit the recipe again and change its crafting location. You can also disable it here by setting it to nowhere."));
		}else {
			face.addComponent(MineUtil.createInfoComponent(45, "Use the filters to help find what your looking for! It's the barrier block between the two arrows!"));
		}
		
		
		
		// Fills the list slots from deviceStacks before the inventory is shown.
		face.updateScrolling();
		face.openInterface(player);
	}
	/**
	 * Builds the crafted-at button for a record. The table maps to a crafting table, Basic
	 * Assembler to a loom, Advanced Assembler to a smithing table, and null or any other device to
	 * a barrier. The title names the device, or "Nowhere" for null. Editors get lore for left and
	 * right clicks, and others get an empty lore list. A null record gives the same plain orange
	 * pane used for the border.
	 */
	static ItemStack getCraftedAtStack(RecipeData data, boolean canEdit) {
		if(data == null) {
			return TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, "", null);
		}
		Material mat = Material.BARRIER;
		if(data.getCraftingDevice() != null) {
			if(data.getCraftingDevice().equals("Crafting Table")) {
				mat = Material.CRAFTING_TABLE;
			}
			if(data.getCraftingDevice().equals("Basic Assembler")) {
				mat = Material.LOOM;
			}
			if(data.getCraftingDevice().equals("Advanced Assembler")) {
				mat = Material.SMITHING_TABLE;
			}
		}
		String at = data.getCraftingDevice();
		if(at == null) {
			at = "Nowhere";
		}
		ArrayList<String> lore = new ArrayList<String>();
		if(canEdit == true) {
			lore = TUItems.basicLore(ChatColor.GOLD+"Left Click: "+ChatColor.WHITE+"Change", 
					ChatColor.GOLD+"Right Click: "+ChatColor.WHITE+"Delete Recipe");
		}
		return TUItems.createItem(mat, ChatColor.GOLD+""+ChatColor.BOLD+"Crafted At: "+ChatColor.WHITE+""+ChatColor.BOLD+at, lore);
	}
	/**
	 * Collects records to drop before the defaults are rebuilt. These are every record without an
	 * ID, and every record whose ID another record shares, unless the ID is "Custom Recipe".
	 * Example: two records that both have the ID Solar Panel are both removed, while any number of
	 * Custom Recipe records stay.
	 */
	private static void validateRecipes() {
		ArrayList<RecipeData> dated = new ArrayList<RecipeData>();
		for(RecipeData rd : RecipeData.getALLRecipeData()) {
			if(rd.getRecipeID() == null) {
				dated.add(rd);
				continue;
			}
			if(rd.getRecipeID().equals("Custom Recipe")) {
				continue;
			}
			// A pairwise scan, so n records take n*n comparisons. The dated.contains checks keep
			// any record from being listed twice.
			for(RecipeData other : RecipeData.getALLRecipeData()) {
				if( 	dated.contains(other) == false &&
						rd.equals(other) == false &&
						rd.getRecipeID().equals(other.getRecipeID()) == true) {
					
					dated.add(other);
					if(dated.contains(rd) == false) {
						dated.add(rd);
					}
				}
			}
		}
		// The console reports the count only when at least one record is dropped.
		if(dated.size() > 0) {
			TUMaths.consoleMessage(MineMain.getBanner()+"Updating "+dated.size()+" default recipes.");
		}
		// Removal waits until the scan has finished, so the scan always runs over the full record
		// set.
		for(RecipeData rd : new ArrayList<RecipeData>(dated)) {
			rd.removeRecipeData();
		}
	}
	/**
	 * Makes sure each built-in item has a default recipe. validateRecipes runs first, so its
	 * removals happen before any lookup here. Each block looks up a record by its result stack and
	 * builds a new one only when none is found, so recipes an operator has edited are kept. A new
	 * record gets its ShapedRecipe keyed by the record's file name, a device, and an ID taken from
	 * the colour-stripped display name, which validateRecipes later uses to find duplicates.
	 */
	public static void addDefaultDeviceRecipes() {
		validateRecipes();
		ItemStack stack = new SolarPanel(null).getDeviceStack();
		RecipeData data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			// Material ingredients accept any stack of that material. The ExactChoice ingredients
			// in later blocks accept only stacks equal to the given plugin item.
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("GGG", 
					 	 "QRQ", 
					 	 "CRC");
			recipe.setIngredient('G', Material.GLASS);
			recipe.setIngredient('Q', Material.QUARTZ);
			recipe.setIngredient('R', Material.REDSTONE);
			recipe.setIngredient('C', Material.COPPER_INGOT);
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			// The ID is the display name with its colour codes stripped, leaving only the text.
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getGrenadeStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("FIF", 
					 	 "CCC", 
					 	 "FIF");
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			// MaterialChoice accepts either coal or charcoal in the C cells.
			recipe.setIngredient('C', new MaterialChoice(Material.COAL, Material.CHARCOAL));
			recipe.setIngredient('F', Material.FLINT);
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Automation Science Pack");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			// Spaces are empty cells, so this recipe needs only the top two centre cells filled.
			recipe.shape(" C ", 
					 	 " G ", 
					 	 "   ");
			recipe.setIngredient('C', new ExactChoice(MineItems.getIndustrialComponent("Copper Plate")));
			recipe.setIngredient('G', new ExactChoice(MineItems.getIndustrialComponent("Iron Gear Wheel")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Flint Powder");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("FFF", 
					 	 "FFF", 
					 	 "FFF");
			recipe.setIngredient('F', Material.FLINT);
			data.setRecipe(recipe);
			// Flint powder and several later items are set to the Advanced Assembler rather than
			// the vanilla table.
			data.setCraftingDevice("Advanced Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new ItemStack(Material.GUNPOWDER);
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape(" F ", 
					 	 " F ", 
					 	 "   ");
			recipe.setIngredient('F', new ExactChoice(MineItems.getIndustrialComponent("Flint Powder")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Advanced Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Logistic Science Pack");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape(" M ", 
					 	 " G ", 
					 	 "   ");
			// Ingredients can be other plugin items. This one requires a mover, whose own default
			// recipe is set further down.
			recipe.setIngredient('M', new ExactChoice(Mover.getMoverStack()));
			recipe.setIngredient('G', new ExactChoice(MineItems.getIndustrialComponent("Iron Gear Wheel")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = Locomotive.getLocomotiveStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("III", 
					 	 "GFG", 
					 	 "III");
			recipe.setIngredient('F', Material.FURNACE);
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			recipe.setIngredient('G', new ExactChoice(MineItems.getIndustrialComponent("Iron Gear Wheel")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getCliffExplosive();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("T T", 
					 	 " G ", 
					 	 "T T");
			recipe.setIngredient('T', Material.TNT);
			// Needs the grenade item, whose default recipe is built above.
			recipe.setIngredient('G', new ExactChoice(MineItems.getGrenadeStack()));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new BatteryMonitor(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("CCC", 
					 	 "RER", 
					 	 "CCC");
			recipe.setIngredient('E', new ExactChoice(MineItems.getIndustrialComponent("Electronic Circuit")));
			recipe.setIngredient('R', Material.REDSTONE);
			recipe.setIngredient('C', Material.COPPER_INGOT);
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new Elevator(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("RPR", 
					 	 "CEC", 
					 	 "III");
			recipe.setIngredient('P', Material.ENDER_PEARL);
			recipe.setIngredient('C', new ExactChoice(MineItems.getIndustrialComponent("Copper Cable")));
			recipe.setIngredient('R', Material.REDSTONE);
			recipe.setIngredient('E', new ExactChoice(MineItems.getIndustrialComponent("Electronic Circuit")));
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new ResearchLab(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("GGG", 
					 	 "CCC", 
					 	 "CXC");
			recipe.setIngredient('G', Material.GLASS);
			recipe.setIngredient('C', Material.COPPER_INGOT);
			recipe.setIngredient('X', new ExactChoice(MineItems.getIndustrialComponent("Electronic Circuit")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new TrainStation(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("RRR", 
					 	 "IGI", 
					 	 "IGI");
			recipe.setIngredient('R', Material.RAIL);
			recipe.setIngredient('G', new ExactChoice(MineItems.getIndustrialComponent("Electronic Circuit")));
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new AutoTimer(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("   ", 
					 	 "RCR", 
					 	 "SSS");
			recipe.setIngredient('R', Material.REDSTONE);
			recipe.setIngredient('S', Material.SMOOTH_STONE);
			recipe.setIngredient('C', Material.CLOCK);
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new Incinerator(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("SSS", 
					 	 "SFS", 
					 	 "CCC");
			recipe.setIngredient('F', Material.FURNACE);
			recipe.setIngredient('S', Material.SMOOTH_STONE);
			recipe.setIngredient('C', Material.COPPER_BLOCK);
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new BowTurret(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("III", 
					 	 "IBI", 
					 	 "CRC");
			recipe.setIngredient('I', Material.IRON_INGOT);
			recipe.setIngredient('B', Material.BOW);
			recipe.setIngredient('R', Material.REDSTONE_BLOCK);
			recipe.setIngredient('C', Material.COPPER_INGOT);
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new Crafter2(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("III", 
					 	 "QQQ", 
					 	 "CCC");
			recipe.setIngredient('I', Material.IRON_INGOT);
			recipe.setIngredient('Q', Material.GOLD_INGOT);
			recipe.setIngredient('C', Material.COPPER_INGOT);
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = Mover.getMoverStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("SSS", 
					 	 "SDS", 
					 	 "SSS");
			recipe.setIngredient('S', Material.SMOOTH_STONE);
			recipe.setIngredient('D', Material.DROPPER);
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new CombustionGenerator(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("SSS", 
					 	 "SFS", 
					 	 "SSS");
			recipe.setIngredient('S', Material.SMOOTH_STONE);
			recipe.setIngredient('F', Material.FURNACE);
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new Battery2(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("SSS", 
					 	 "SRS", 
					 	 "SQS");
			recipe.setIngredient('Q', Material.QUARTZ_BLOCK);
			recipe.setIngredient('R', Material.REDSTONE_BLOCK);
			recipe.setIngredient('S', Material.SMOOTH_STONE);
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new PowerPylon(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("SSS", 
					 	 "CRC", 
					 	 "SSS");
			recipe.setIngredient('C', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			recipe.setIngredient('R', Material.REDSTONE);
			recipe.setIngredient('S', Material.SMOOTH_STONE);
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new OverDriver(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("SSS", 
					 	 "CAC", 
					 	 "SSS");
			recipe.setIngredient('C', new ExactChoice(MineItems.getIndustrialComponent("Copper Plate")));
			recipe.setIngredient('A', new ExactChoice(MineItems.getIndustrialComponent("Electronic Circuit")));
			recipe.setIngredient('S', Material.SMOOTH_STONE);
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		// The two assemblers get default recipes only when MineMain.isFree is false.
		if(MineMain.isFree == false) {
			stack = new BasicAssembler(null).getDeviceStack();
			data = RecipeData.getRecipeData(stack);
			if(data == null) {
				data = new RecipeData();
				ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
				recipe.shape("SSS", 
						 	 "CAC", 
						 	 "SSS");
				recipe.setIngredient('C', Material.COPPER_INGOT);
				recipe.setIngredient('A', Material.IRON_BLOCK);
				recipe.setIngredient('S', Material.SMOOTH_STONE);
				data.setRecipe(recipe);
				data.setCraftingDevice("Crafting Table");
				data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
			}
			stack = new AdvancedAssembler(null).getDeviceStack();
			data = RecipeData.getRecipeData(stack);
			if(data == null) {
				data = new RecipeData();
				ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
				recipe.shape("SSS", 
						 	 "CAC", 
						 	 "SSS");
				recipe.setIngredient('C', new ExactChoice(MineItems.getIndustrialComponent("Copper Cable")));
				recipe.setIngredient('A', new ExactChoice(MineItems.getIndustrialComponent("Electronic Circuit")));
				recipe.setIngredient('S', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
				data.setRecipe(recipe);
				data.setCraftingDevice("Basic Assembler");
				data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
			}
		}
		stack = new Boiler(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("SSS", 
					 	 "SFS", 
					 	 "SSS");
			recipe.setIngredient('F', Material.FURNACE);
			recipe.setIngredient('S', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new Crusher(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			// Leaves the left and right cells of the middle row empty, under the piston.
			recipe.shape(" M ", 
					 	 "I I", 
					 	 "III");
			recipe.setIngredient('M', Material.PISTON);
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new Pump(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape(" B ", 
					 	 "CHC", 
					 	 "   ");
			recipe.setIngredient('B', Material.BUCKET);
			recipe.setIngredient('C', Material.COPPER_INGOT);
			recipe.setIngredient('H', Material.HOPPER);
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new BarrelPump(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape(" P ", 
					 	 "CBC", 
					 	 "   ");
			// A fresh Pump device stack is the ingredient, matching the result of the pump recipe
			// above.
			recipe.setIngredient('P', new ExactChoice(new Pump(null).getDeviceStack()));
			recipe.setIngredient('C', Material.COPPER_INGOT);
			recipe.setIngredient('B', Material.BARREL);
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new SteamEngine(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("III", 
					 	 "CCC", 
					 	 "PPP");
			recipe.setIngredient('C', new ExactChoice(MineItems.getIndustrialComponent("Copper Cable")));
			recipe.setIngredient('P', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Gear Wheel")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		
		stack = MineItems.getBarrelStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("I I", 
					 	 "I I", 
					 	 "III");
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new ElectricFurnace(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("SSS", 
					 	 "AAA", 
					 	 "III");
			recipe.setIngredient('S', Material.SMOOTH_STONE);
			recipe.setIngredient('A', new ExactChoice(MineItems.getIndustrialComponent("Advanced Circuit")));
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Steel Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Advanced Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new ItemTeleporter(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape(" E ", 
					 	 "RCR", 
					 	 "III");
			recipe.setIngredient('R', Material.REDSTONE);
			recipe.setIngredient('E', Material.ENDER_PEARL);
			recipe.setIngredient('C', new ExactChoice(MineItems.getIndustrialComponent("Electronic Circuit")));
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Advanced Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new OilRefinery(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("SSS", 
					 	 "CAC", 
					 	 "SSS");
			// A boiler device stack, the result of the boiler recipe, is needed in both C cells.
			recipe.setIngredient('C', new ExactChoice(new Boiler(null).getDeviceStack()));
			recipe.setIngredient('A', new ExactChoice(MineItems.getIndustrialComponent("Electronic Circuit")));
			recipe.setIngredient('S', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Advanced Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new PetroleumEngine(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("SSS", 
					 	 "CAC", 
					 	 "SSS");
			recipe.setIngredient('C', new ExactChoice(MineItems.getIndustrialComponent("Iron Gear Wheel")));
			recipe.setIngredient('A', new ExactChoice(MineItems.getIndustrialComponent("Electronic Circuit")));
			recipe.setIngredient('S', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Advanced Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = new Sifter(null).getDeviceStack();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("IBI", 
					 	 "CCC", 
					 	 "III");
			recipe.setIngredient('B', Material.BOWL);
			recipe.setIngredient('C', Material.COPPER_INGOT);
			recipe.setIngredient('I', Material.IRON_INGOT);
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getWireTool();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape(" C ", 
					 	 " S ", 
					 	 " C ");
			recipe.setIngredient('C', Material.COPPER_INGOT);
			recipe.setIngredient('S', Material.SHEARS);
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getSeismicCharge();
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape(" C ", 
					 	 " G ", 
					 	 " C ");
			recipe.setIngredient('C', Material.COPPER_INGOT);
			recipe.setIngredient('G', Material.GUNPOWDER);
			data.setRecipe(recipe);
			data.setCraftingDevice("Crafting Table");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		// Plates, cables, gears and circuits follow. Many recipes above use them as ExactChoice
		// ingredients, built through MineItems.getIndustrialComponent.
		stack = MineItems.getIndustrialComponent("Iron Plate");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape(" I ", 
					 	 "   ", 
					 	 "   ");
			recipe.setIngredient('I', Material.IRON_INGOT);
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Steel Plate");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			// Three iron plates across the top row, with the lower rows empty.
			recipe.shape("III", 
					 	 "   ", 
					 	 "   ");
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Advanced Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Copper Plate");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape(" I ", 
					 	 "   ", 
					 	 "   ");
			recipe.setIngredient('I', Material.COPPER_INGOT);
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Copper Cable");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape(" I ", 
					 	 "   ", 
					 	 "   ");
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Copper Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Iron Gear Wheel");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape(" I ", 
					 	 " I ", 
					 	 "   ");
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Electronic Circuit");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("CCC", 
					 	 " I ", 
					 	 "   ");
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			recipe.setIngredient('C', new ExactChoice(MineItems.getIndustrialComponent("Copper Cable")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Plastic Bar");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape(" C ", 
					 	 " P ", 
					 	 "   ");
			// Matched exactly against a water bucket carrying this display name.
			recipe.setIngredient('P', new ExactChoice(TUItems.createItem(Material.WATER_BUCKET, "LIQUID:PETROL:10", null)));
			recipe.setIngredient('C', new MaterialChoice(Material.COAL));
			data.setRecipe(recipe);
			data.setCraftingDevice("Advanced Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Advanced Circuit");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("ECE", 
					 	 "CCC", 
					 	 "P P");
			recipe.setIngredient('E', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			recipe.setIngredient('C', new ExactChoice(MineItems.getIndustrialComponent("Copper Cable")));
			recipe.setIngredient('P', new ExactChoice(MineItems.getIndustrialComponent("Plastic Bar")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Advanced Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Auto Bow");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("IBI", 
					 	 "IEI", 
					 	 "   ");
			recipe.setIngredient('B', Material.BOW);
			recipe.setIngredient('E', new ExactChoice(MineItems.getIndustrialComponent("Electronic Circuit")));
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Burst Bow");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("IBI", 
					 	 "IEI", 
					 	 " L ");
			recipe.setIngredient('L', Material.LEVER);
			recipe.setIngredient('B', Material.BOW);
			recipe.setIngredient('E', new ExactChoice(MineItems.getIndustrialComponent("Electronic Circuit")));
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		stack = MineItems.getIndustrialComponent("Explosive Crossbow");
		data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("IBI", 
					 	 "IEI", 
					 	 " L ");
			recipe.setIngredient('L', Material.LEVER);
			recipe.setIngredient('B', Material.CROSSBOW);
			recipe.setIngredient('E', new ExactChoice(MineItems.getIndustrialComponent("Advanced Circuit")));
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Steel Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Advanced Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
		
		//BELOW ARE THE AUTOMATION AUTO-CRAFTERS.
		addAutoRecipeDefault(new AutoPlanter(null).getDeviceStack(), Material.COMPOSTER);
		// Each auto device uses the shared layout in addAutoRecipeDefault with its own centre
		// item.
		addAutoRecipeDefault(new AutoHarvester(null).getDeviceStack(), Material.GOLDEN_HOE);
		addAutoRecipeDefault(new AutoLogger(null).getDeviceStack(), Material.GOLDEN_AXE);
		addAutoRecipeDefault(new AutoShearer(null).getDeviceStack(), Material.SHEARS);
		addAutoRecipeDefault(new AutoMilker(null).getDeviceStack(), Material.BUCKET);
		addAutoRecipeDefault(new AutoCollector(null).getDeviceStack(), Material.HOPPER);
		addAutoRecipeDefault(new AutoMiner(null).getDeviceStack(), Material.GOLDEN_PICKAXE);
		addAutoRecipeDefault(new AutoBreeder(null).getDeviceStack(), Material.WHEAT);
		addAutoRecipeDefault(new AutoButcher(null).getDeviceStack(), Material.GOLDEN_SWORD);
		addAutoRecipeDefault(new AutoPlucker(null).getDeviceStack(), Material.FEATHER);
	}
	/**
	 * Builds the shared Basic Assembler recipe for an auto device unless it already has a record.
	 * The layout is iron plates across the top, observers on either side of deviceUniqueItem in
	 * the middle, and copper cables around an electronic circuit at the bottom.
	 */
	private static void addAutoRecipeDefault(ItemStack stack, Material deviceUniqueItem) {
		RecipeData data = RecipeData.getRecipeData(stack);
		if(data == null) {
			data = new RecipeData();
			ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), data.getFileName()), stack);
			recipe.shape("III", 
					 	 "ODO", 
					 	 "CRC");
			recipe.setIngredient('O', Material.OBSERVER);
			recipe.setIngredient('D', deviceUniqueItem);
			recipe.setIngredient('R', new ExactChoice(MineItems.getIndustrialComponent("Electronic Circuit")));
			recipe.setIngredient('C', new ExactChoice(MineItems.getIndustrialComponent("Copper Cable")));
			recipe.setIngredient('I', new ExactChoice(MineItems.getIndustrialComponent("Iron Plate")));
			data.setRecipe(recipe);
			data.setCraftingDevice("Basic Assembler");
			data.setRecipeID(ChatColor.stripColor(stack.getItemMeta().getDisplayName().toString()));
		}
	}
	
	/**
	 * Scrolling interface for the viewer. It lists deviceStacks in the list slots, remembers the
	 * selected result and its record for the buttons, lays recipes into the grid and handles
	 * clicks on list entries. The fields typed as raw ArrayList are cast back to ItemStack and
	 * TUIComponent where they are read.
	 */
	static class LeaderScroller extends TUInterfaceScrolling{
		
		//Scrolling list used by the recipe viewer
		ItemStack selected = null;
		/**
		 * Record of the selected result, or null when the selection has none. The crafted-at
		 * button acts only when this is set.
		 */
		RecipeData selectedData = null;
		private final ArrayList deviceStacks;
		private final ItemStack forcedStack;
		private final ArrayList recipeComps;
		private final boolean canEdit;
		private final ItemStack oPane;
		private final String aFilter;
		private final String from;

		/**
		 * When forcedStack is not null, it is laid into the grid one tick later. The grid
		 * components that populateRecipes writes to are added by openRecipeViewer only after this
		 * constructor returns.
		 */
		public LeaderScroller(String name, int size, ItemStack forcedStack, ArrayList deviceStacks, ArrayList recipeComps, boolean canEdit, ItemStack oPane, String aFilter, String from) {
			super(name, size);
			this.forcedStack = forcedStack;
			this.deviceStacks = deviceStacks;
			this.recipeComps = recipeComps;
			this.canEdit = canEdit;
			this.oPane = oPane;
			this.aFilter = aFilter;
			this.from = from;
			if(forcedStack != null) {
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					@Override
					public void run() {
						populateRecipes(forcedStack);
					}
				}, 1L);
			}
		}
		/**
		 * Supplies the stack for a list position: the entry at that index of deviceStacks, or null
		 * past its end.
		 */
		@Override
		public ItemStack defineScrolling(int slot) {
			if(deviceStacks.size()>slot) {
				return (ItemStack) deviceStacks.get(slot);
			}else {
				return null;
			}
		}
		/**
		 * Finds the first recipe whose result equals item, copies its ingredients into the grid,
		 * and returns whether one was found. With a forced stack, it then adds glow to the first
		 * of slots 14 and 15 that holds it.
		 */
		final boolean populateRecipes(ItemStack item) {
			boolean isRecipe = false;
			// Read through getRecipes on every call, so it reflects edits saved since the viewer
			// opened.
			ArrayList<ShapedRecipe> recipes = new ArrayList(MineRecipes.getRecipes());
			for(ShapedRecipe rec : recipes) {
				if(rec.getResult().equals(item)) {
					isRecipe = true;
					String[] shape = rec.getShape();
					// Grid slots are 10-12 for row 0, 19-21 for row 1 and 28-30 for row 2. After
					// each row the next start is 10 + 9*(row+1), so 19 and then 28.
					int slotPlace = 10;
					for(int row = 0; row < 3; ++row) {
						for(int column = 0; column < 3; ++column) {
							ItemStack ingredient = new ItemStack(Material.AIR);
							// A space gives air. A shape row " C " puts air in the outer cells and
							// C's ingredient in the middle one.
							if(shape[row].charAt(column) != ' ') {
								// getIngredientMap gives one representative stack per shape
								// letter.
								ingredient = rec.getIngredientMap().get(shape[row].charAt(column));
							}
				    		TUIComponent comp = getComponent(slotPlace);
				    		comp.setLinkedStack(ingredient);
				    		comp.createItemStack();
				    		slotPlace++;
						}
						slotPlace = 10 + (9*(row+1));
					}
					break;
				}
			}
			if(forcedStack != null) {
				for (int i = 14; i <= 15; i++) {
					if (TUItems.isValid(getInv().getItem(i))) {
						ItemStack checkStack = getInv().getItem(i);
						if (checkStack.equals(forcedStack)) {
							TUMaths.addGlow(getInv().getItem(i));
							return isRecipe;
						}
					}
				}
			}
			return isRecipe;
		}

		/**
		 * Handles a click on a list entry. Entries with the ARROW_KNOCKBACK enchantment are
		 * ignored. Any entry other than New Craft is selected and shown, and New Craft instead
		 * takes the cursor item for an operator.
		 */
		@Override
		public void scrollingActionClick(Player p, ItemStack specStack, InventoryClickEvent e) {
			if(specStack.getItemMeta().hasEnchant(Enchantment.ARROW_KNOCKBACK)) {
				//Dummy item
			}else {
				// Temporary items take this branch too; without a recipe they show the barrier.
				if(!TUItems.hasName(specStack, "New Craft", false, false)) {
					boolean isCraft = populateRecipes(specStack);
					// Without a recipe, the grid is cleared and the centre slot 20 shows a No
					// Recipe barrier, with an Add Recipe hint for editors. Clicking a grid slot
					// later clears that barrier.
					if(!isCraft) {
						for(Object obj : recipeComps) {
							TUIComponent comp = (TUIComponent)obj;
							comp.setLinkedStack(new ItemStack(Material.AIR));
							comp.createItemStack();
						}
						TUIComponent comp = getComponent(20);
				    	ItemStack compDis;
						if(canEdit) {
				    		compDis = TUItems.createItem(Material.BARRIER, ChatColor.YELLOW+"No Recipe", TUItems.basicLore("Left Click: Add Recipe"));
						}else {
				    		compDis = TUItems.createItem(Material.BARRIER, ChatColor.YELLOW+"No Recipe", null);
						}
				    	comp.setLinkedStack(compDis);
				    	comp.createItemStack();
					}
					p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.5F, 1.0F);
					// Selecting ends any edit in progress by emptying the exempt list that was set
					// while editing.
					setExemptCancelSlots(new ArrayList<Integer>());
					updateScrolling();
					// Cloned before TUMaths.addGlow changes the slot, so selected and selectedData
					// match the listed stack without the glow.
					selected = getInv().getItem(e.getSlot()).clone();
					selectedData = RecipeData.getRecipeData(selected);
		      		TUMaths.addGlow(getInv().getItem(e.getSlot()));
		      		// The save button is disarmed and the crafted-at button is redrawn for the new
		      		// selection.
		      		TUIComponent comp = getComponent(2);
		      		comp.setLinkedStack(oPane);
		      		comp.createItemStack();
		      		TUIComponent compCraft = getComponent(38);
		      		compCraft.setLinkedStack(MineRecipes.getCraftedAtStack(selectedData, canEdit));
		      		compCraft.createItemStack();
		      		return;
				}else if(canEdit) {
					// When MineMain.isFree is set, adding crafts is refused with a chat message.
					if(MineMain.isFree) {
						p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5F, 1.0F);
						p.sendMessage(ChatColor.YELLOW + "You cannot add crafts in the free version. Please consider getting premium! :)");
						return;
					}
					// The item held on the cursor becomes a temporary entry, and an empty cursor
					// adds nothing. Reopening shows the new entry at the end of the list.
					ItemStack cstack = e.getCursor();
					if(TUItems.isValid(cstack)) {
						MineRecipes.tempItems.add(cstack.clone());
						p.playSound(p.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.5F, 1.0F);
					}
					MineRecipes.openRecipeViewer(p, aFilter, from, forcedStack);
				}
			}
		}		
	}
}
