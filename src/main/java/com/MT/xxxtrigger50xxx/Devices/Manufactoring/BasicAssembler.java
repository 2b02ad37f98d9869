/*
 * Crafts one chosen recipe from a 3x3 input grid into three output slots, drawing power from its
 * grid. A player picks a result in openRecipeSelector, which stores the recipe file name and
 * refreshes updateUI. updateUI turns that name into cachedTarget, the item produceCraft tries to
 * make. Each powered action with enough grid power runs produceCraft. It matches this device's
 * recipes by result, compares summed ingredient counts against summed input counts, then removes
 * the ingredients and places the result, plus empty buckets for bucket ingredients. failReason
 * records the outcome and updateUI shows it in the info item.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MineRecipes;
import com.MT.xxxtrigger50xxx.Recipes.RecipeData;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.Damageable;

public class BasicAssembler extends Device{

	private static final long serialVersionUID = 7571974070728037012L;

	/**
	 * Status text for the info item. The value "None" means no error and hides the red line.
	 */
	private String failReason = "None";
	
	public BasicAssembler(Location loc) { 
		super(loc);
		materialType = Material.LOOM;
		deviceName = "Basic Assembler";
		setActionTimer(5);
		setGridRange(0);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		// Input slots form a 3x3 block in the left three columns of the three rows. Output slots
		// 15-17 sit in the middle row on the right.
		ArrayList<Integer> inputSlots = new ArrayList<>();
		{
			inputSlots.add(0);
			inputSlots.add(1);
			inputSlots.add(2);
			inputSlots.add(9);
			inputSlots.add(10);
			inputSlots.add(11);
			inputSlots.add(18);
			inputSlots.add(19);
			inputSlots.add(20);
		}
		setInputSlots(inputSlots);
		ArrayList<Integer> outputSlots = new ArrayList<>();
		{
			outputSlots.add(15);
			outputSlots.add(16);
			outputSlots.add(17);
		}
		setOutputSlots(outputSlots);
		ArrayList<Integer> allSlots = new ArrayList<>();
		allSlots.addAll(inputSlots);
		allSlots.addAll(outputSlots);
		setClickableSlots(allSlots);
	}
	
	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<>();
		lore.add(MineItems.descColor + "- Attempts to craft the item in the craft slot.");
		lore.add(MineItems.descColor + "- Uses resources from in its input slots to craft.");
		lore.add(MineItems.descColor + "- Outputs crafted item into output slots.");
		return lore;
	}
	
	@Override
	public void updateUI() {
		Inventory inv = null;
		// The inventory is built once and reused, so the slots keep their items across refreshes.
		// Only the decoration, the target and the info slot are rewritten.
		if(this.inv == null) {
			this.inv = TUInventory.createInventory(ChatColor.GOLD + "" + ChatColor.BOLD + "Crafter", 3, "Crafter");
		}
		inv = this.inv;
		// White panes border the input grid and the target slot 22. The same stack then turns
		// yellow to frame outputs 15-17 above and below.
		ItemStack pane = TUItems.createItem(Material.WHITE_STAINED_GLASS_PANE, "", null);
		inv.setItem(3, pane);
		inv.setItem(5, pane);
		inv.setItem(12, pane);
		inv.setItem(13, pane);
		inv.setItem(14, pane);
		inv.setItem(21, pane);
		inv.setItem(23, pane);
		pane.setType(Material.YELLOW_STAINED_GLASS_PANE);
		inv.setItem(6, pane);
		inv.setItem(7, pane);
		inv.setItem(8, pane);
		inv.setItem(24, pane);
		inv.setItem(25, pane);
		inv.setItem(26, pane);
		ItemStack targetCraft = TUItems.createItem(Material.BARRIER, ChatColor.RED + "No Recipe Selected", 
			TUItems.basicLore(ChatColor.GOLD + "Left Click: " + ChatColor.WHITE + "Change Recipe"));
		if(recipeDataFileName != null) {
			if(RecipeData.getRecipeData(recipeDataFileName) != null) {
				targetCraft = RecipeData.getRecipeData(recipeDataFileName).getRecipe().getResult();
				// The clone is taken before the "Change Recipe" lore is added. The crafted result
				// therefore carries the recipe's own lore only.
				cachedTarget = targetCraft.clone();
				TUItems.addLore(targetCraft, ChatColor.GOLD + "Left Click: " + ChatColor.WHITE + "Change Recipe");
			}else {
				// A selection whose recipe data no longer exists is cleared with its cached target,
				// so slot 22 falls back to the barrier and nothing more is crafted.
				recipeDataFileName = null;
				cachedTarget = null;
			}
		}
		inv.setItem(22, targetCraft);
		ItemStack infoStack = TUItems.createItem(Material.CRAFTING_TABLE, MineItems.whiteBold() + "Device Info", new ArrayList<String>());
		ArrayList<String> lore = new ArrayList<>();
		lore.add(ChatColor.GOLD + "Produce Time: " + ChatColor.WHITE + getActionTimer() + "s");
		lore.add(ChatColor.GOLD + "Time Left: " + ChatColor.WHITE + getCurrentTimer() + "s");
		if(!failReason.equals("None")) {
			lore.add(ChatColor.RED + "- " + failReason);
		}
		TUItems.addLore(infoStack, lore);
		inv.setItem(4, infoStack);
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		//Empty Method
	}
	
	@Override
	public void cleanup() {
		
	}
	
	@Override
	public void action() {
		if(isPowered()) {
			// Checks the grid for the same 5 units set as action power in the constructor.
			// produceCraft consumes that amount on success.
			if(getGrid().hasPower(5)) {
				produceCraft();
			}else {
				failReason = "Not Enough Power";
			}
		}
	}
	
	public String recipeDataFileName = null;
	
	/**
	 * Set only in updateUI. Until updateUI has run it stays null, and produceCraft reports "No
	 * Target Craft Found".
	 */
	public transient ItemStack cachedTarget = null;
	
	public ItemStack getTargetCraft() {
		return cachedTarget;
	}

	/**
	 * Merges stacks that differ only in amount by keying on a one-item clone. For example, input
	 * stacks of 3 and 5 of the same item give one key with the value 8.
	 */
	private HashMap<ItemStack, Integer> getTotaledStacks(ArrayList<ItemStack> stackList){
		HashMap<ItemStack, Integer> totaledStacks = new HashMap<>();
		for(ItemStack stack : stackList) {
			ItemStack oneOf = stack.clone();
			oneOf.setAmount(1);
			if(totaledStacks.containsKey(oneOf)) {
				totaledStacks.put(oneOf, totaledStacks.get(oneOf) + stack.getAmount());
			}else {
				totaledStacks.put(oneOf, stack.getAmount());
			}
		}
		return totaledStacks;
	}
	
	public String produceCraft() {
		ItemStack targetCraft = getTargetCraft();
		if(targetCraft != null && !targetCraft.getType().equals(Material.BARRIER)) {
			if(getOutputSlot() == -1) {
				failReason = "No output space";
				return "Failed";
			}
			// Clones are totaled, so counting never changes the real inventory.
			HashMap<ItemStack, Integer> storedTotalStacks = getTotaledStacks(getInputItemsAsClones());
			ArrayList<ItemStack> ings = new ArrayList<>();
			boolean canCraft = false;
			int amount = 1;
			failReason = "No Recipe Available";
			ArrayList<Recipe> recipes = getRecipesFor(targetCraft);
			// The name of a missing ingredient is shown only when exactly one recipe exists. With
			// several, the generic "Multiple Recipes" message stays.
			boolean oneRecipe = recipes.size() == 1;
			for(Recipe recipe : recipes) {
				boolean hasIngreidents = true;
				failReason = "Missing Ingredients";
				if(!oneRecipe) {
					failReason = "Missing Ingredients - Multiple Recipes";
				}
				ings = getIngrediants(recipe);
				if(ings.size() != 0) {
					HashMap<ItemStack, Integer> recipeTotalledStacks = getTotaledStacks(ings);
					// Any key absent from the input, or present with too small a total, rejects
					// this recipe at once. The loop then tries the next one.
					for(ItemStack needed : new ArrayList<>(recipeTotalledStacks.keySet())){
						if(!storedTotalStacks.containsKey(needed)) {
							hasIngreidents = false;
							if(oneRecipe) {
								updateMissing(needed);
							}
							break;
						}else if(recipeTotalledStacks.get(needed) > storedTotalStacks.get(needed)){
							hasIngreidents = false;
							if(oneRecipe) {
								updateMissing(needed);
							}
							break;
						}
					}
					// The first recipe whose every ingredient is covered wins. ings still holds
					// its list for the removal below.
					if(hasIngreidents) {
						amount = recipe.getResult().getAmount();
						canCraft = true;
						break;
					}
				}else {
					hasIngreidents = false;
				}
			}
			if(canCraft) {
				// Every ingredient whose material name contains "BUCKET" counts as one empty
				// bucket to hand back. Two water buckets give 2.
				int buckets = 0;
				for(ItemStack ing : ings) {
					if(ing.getType().toString().contains("BUCKET")) {
						buckets += 1;
					}
				}
				// At least two open slots are needed when buckets are returned: one for the result
				// and one for the buckets.
				if(buckets > 0 && openSlotCount() <= 1) {
					canCraft = false;
					failReason = "No ouput space for buckets";
				}
				if(canCraft) {
					for(ItemStack ing : ings) {
						if(ing != null) {
							// Each ingredient entry is removed by its own amount. A shaped cell
							// used three times therefore removes three items.
							TUMaths.removeStackAmount(getInventory(), ing, ing.getAmount());
						}
					}
					ItemStack result = targetCraft.clone();
					// The amount comes from the matched recipe's result, not from the stored
					// target item.
					result.setAmount(amount);
					getInventory().setItem(getOutputSlot(), result);
					if(buckets > 0) {
						// getOutputSlot() is asked again after the result has been placed, and the
						// returned slot receives the buckets.
						getInventory().setItem(getOutputSlot(), new ItemStack(Material.BUCKET, buckets));
					}
					getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_SHEEP_SHEAR, 0.2f, 1.0f);
					getGrid().consumePower(this, getActionPower());
					setConsumingPower(true);
					failReason = "None";
					return "Success";
				}
				return "Failed";
			}
			return "Failed";
		}
		failReason = "No Target Craft Found";
		return "Failed";
	}
	
	/**
	 * Builds the "Missing Ingredient" text. It uses the item's display name when it has one, and
	 * otherwise the material name with underscores as spaces.
	 */
	private void updateMissing(ItemStack needed) {
		String missing = ChatColor.stripColor(needed.getType().toString().replace("_", " "));
		if(needed.hasItemMeta()) {
			if(needed.getItemMeta().hasDisplayName()) {
				missing = ChatColor.stripColor(needed.getItemMeta().getDisplayName());
				failReason = ("Missing Ingredient - " + missing);
			}else {
				failReason = ("Missing Ingredient - " + missing);
			}
		}else {
			failReason = ("Missing Ingredient - " + missing);
		}
	}

	private ArrayList<ItemStack> getIngrediants(Recipe recipe) {
		ArrayList<ItemStack> ings = new ArrayList<>();
		if(recipe instanceof ShapedRecipe) {
			ShapedRecipe shaped = (ShapedRecipe)recipe;
			for (String row : shaped.getShape()) {
				for (char c : row.toCharArray()) {
					if(c != ' ') {
						ings.add(shaped.getIngredientMap().get(c));
					}
				}
			}
		}else {
			if(recipe instanceof ShapelessRecipe) {
				ShapelessRecipe shapeless = (ShapelessRecipe)recipe;
				ings = new ArrayList<>(shapeless.getIngredientList());
			}
		}
		// Shape characters without a mapped ingredient come back as null and are dropped before
		// totaling.
		for(ItemStack ing : new ArrayList<>(ings)) {
			if(ing == null) {
				ings.remove(ing);
			}
		}
		// Every ingredient's damage is set to 0, so it compares equal only to undamaged input
		// items.
		for(ItemStack stack : new ArrayList<>(ings)) {
			ings.remove(stack);
			Damageable damageable = (Damageable)stack.getItemMeta();
			damageable.setDamage(0);
			stack.setItemMeta(damageable);
			ings.add(stack);
		}
		return ings;
	}
	
	/**
	 * Recipes filtered for the last target. Both cache fields are transient, so they are not saved
	 * with the device and are rebuilt on demand.
	 */
	private transient ArrayList<Recipe> recipeCache = new ArrayList<>();
	private transient ItemStack cachedStack = null;
	
	private ArrayList<Recipe> getRecipesFor(ItemStack stack){
		if(recipeCache != null) {
			// The cache is reused only when it is non-empty and the target is equal. An empty
			// result is looked up again on every call.
			if(recipeCache.size() > 0 && cachedStack.equals(stack)) {
				return recipeCache;
			}
		}
		ArrayList<Recipe> recipes = new ArrayList<>(MineRecipes.getRecipes(deviceName));
		for(Recipe recipe : new ArrayList<Recipe>(recipes)) {
			// isSimilar ignores stack amount, so recipes that produce different counts of the same
			// item all match.
			if(!recipe.getResult().isSimilar(stack)) {
				recipes.remove(recipe);
			}
		}
		cachedStack = stack;
		recipeCache = recipes;
		return recipes;
	}
	
	/**
	 * Opens a scrolling picker of this device's recipes. Results are sorted into unlocked and
	 * locked by the player's tech. A named result needs the tech that TechTree returns for its
	 * uncolored name, if any. An unnamed gunpowder result needs "Flint Powder", and every other
	 * result is unlocked.
	 */
	public static void openRecipeSelector(Player player, Device from) {
		ItemStack pane = TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, "", null);
		PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
		ArrayList<RecipeData> dataList = MineRecipes.getRecipeData(from.getName());
		ArrayList<RecipeData> unlocked = new ArrayList<>();
		ArrayList<RecipeData> locked = new ArrayList<>();
		for(RecipeData rd : dataList) {
			ItemStack result = rd.getRecipe().getResult();
			if(result.hasItemMeta() && result.getItemMeta().hasDisplayName()) {
				String neededTech = TechTree.getNeededTech(ChatColor.stripColor(result.getItemMeta().getDisplayName()));
				if(neededTech != null) {
					if(pd.hasTech(neededTech)) {
						unlocked.add(rd);
					}else {
						locked.add(rd);
					}
				}else {
					unlocked.add(rd);
				}
			}else {
				if(result.getType().equals(Material.GUNPOWDER)) {
					if(pd.hasTech("Flint Powder")) {
						unlocked.add(rd);
					}else {
						locked.add(rd);
					}
				}else {
					unlocked.add(rd);
				}
			}
		}
		// Unlocked recipes are listed first, then locked ones.
		ArrayList<RecipeData> joinedList = new ArrayList<>();
		joinedList.addAll(unlocked);
		joinedList.addAll(locked);
		HashMap<ItemStack, RecipeData> stacks = new HashMap<>();
		class leaderScroller extends TUInterfaceScrolling{
			public leaderScroller(String name, int rows) {
				super(name, rows);
			}
			@Override
			public ItemStack defineScrolling(int i) {
				if(joinedList.size() > i) {
					RecipeData recipe = joinedList.get(i);
					ItemStack stack = recipe.getRecipe().getResult();
					// Locked entries show as black concrete and are never put in stacks. Clicking
					// them therefore does nothing.
					if(locked.contains(recipe)) {
						stack.setType(Material.BLACK_CONCRETE);
						if(!stack.getItemMeta().hasDisplayName()) {
							stack = TUItems.createItem(Material.BLACK_CONCRETE, MineItems.goldBold() + recipe.getRecipe().getResult().getType().toString());
						}
						return stack;
					}else {
						// Only unlocked display stacks are mapped back to their recipe data, and
						// the click handler looks them up here.
						stacks.put(stack, recipe);
						return stack;
					}
				}
				return null;
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				if(stacks.containsKey(item)) {
					RecipeData rd = stacks.get(item);
					// Selecting a recipe stores its file name, rebuilds the assembler UI so
					// cachedTarget is refreshed, and reopens the device inventory.
					if(from instanceof BasicAssembler) {
						BasicAssembler assembler = (BasicAssembler)from;
						assembler.recipeDataFileName = rd.getFileName();
						assembler.updateUI();
						player.getPlayer().openInventory(assembler.getInventory());
					}
					if(from instanceof AdvancedAssembler) {
						AdvancedAssembler assembler = (AdvancedAssembler)from;
						assembler.recipeDataFileName = rd.getFileName();
						assembler.updateUI();
						player.getPlayer().openInventory(assembler.getInventory());
					}
					player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				}
			}
		}
		leaderScroller face = new leaderScroller(ChatColor.GOLD + "" + ChatColor.BOLD + "Recipe Selector", 6);
		face.addComponent(MineUtil.createInfoComponent(53, "You can select any recipe for an item you have unlocked "
			+ "otherwise if it's not unlocked it will appear as black concrete."));
		// Bottom row: panes fill 45, 46, 48, 50 and 52. The left arrow, return, right arrow and
		// info item take 47, 49, 51 and 53.
		for(int i = 45; i <= 53; i++) {
			if(i != 47 && i != 51 && i != 49 && i != 53){
				face.addComponent(new TUIComponent(i, pane));
			}
		}
		ArrayList<Integer> scrollingSlots = new ArrayList<>();
		// Slots 0-44, the top five rows, show the recipe list.
		for(int j = 0; j <= 44; j++) {
			scrollingSlots.add(j);
		}
		face.setScrollingSlots(scrollingSlots);
		class leftScroll extends TUIComponent{
			public leftScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
			}
		}
		leftScroll leftScroller = new leftScroll(47, TUItems.createItem(Material.ARROW, ChatColor.GOLD + "" + ChatColor.BOLD + "Scroll Left", null));
		class rightScroll extends TUIComponent{
			public rightScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
			}
		}
		rightScroll rightScroller = new rightScroll(51, TUItems.createItem(Material.ARROW, ChatColor.GOLD + "" + ChatColor.BOLD + "Scroll Right", null));
		class returnButton extends TUIComponent{
			public returnButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				// Return reopens the device inventory the picker was opened from.
				if(from != null) {
					player.openInventory(from.getInventory());
				}
			}
		}
		returnButton returnButt = new returnButton(49, TUItems.createItem(Material.SPECTRAL_ARROW, ChatColor.GOLD + "" + ChatColor.BOLD + "RETURN", null));
		face.addComponent(returnButt);
		face.addComponent(leftScroller);
		face.addComponent(rightScroller);
		face.setLeftComp(leftScroller);
		face.setRightComp(rightScroller);
		face.updateScrolling();
		face.openInterface(player);
	}
}
