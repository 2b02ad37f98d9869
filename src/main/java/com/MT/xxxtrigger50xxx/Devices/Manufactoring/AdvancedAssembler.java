/*
 * Crafts the selected recipe's result from items in a 3x3 input grid, sometimes also drawing
 * stored liquid. updateUI lazily builds the 27-slot view and, from recipeDataFileName, sets
 * cachedTarget; produceCraft reads that target on each powered action, so crafting starts only
 * after updateUI has run with a valid selection. produceCraft totals the inputs and tries each
 * recipe listed under this device's name whose result matches the target. On the first match it
 * removes the ingredients and liquid, then writes the result and any emptied buckets to the output
 * slots. failReason keeps the latest outcome for the info icon.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.Recipes.MineRecipes;
import com.MT.xxxtrigger50xxx.Recipes.RecipeData;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.Damageable;

public class AdvancedAssembler extends Device{

	
	private static final long serialVersionUID = 7571974070728037010L;

	/**
	 * Local status text for the info icon; "None" hides the line.
	 */
	private String failReason = "None";
	
	

	public AdvancedAssembler(Location loc) {
		super(loc);
		
		this.materialType = Material.SMITHING_TABLE;
		deviceName = "Advanced Assembler";
		setActionTimer(5);
		setGridRange(0);
		setUseUI(true);
		setRefreshInv(false);
		
	
		setIdlePower(1);
		setActionPower(5);
		
	
		// Slots 0-2, 9-11 and 18-20 form the left 3x3 input grid and 15-17 the output row; only
		// these twelve slots accept clicks.
		ArrayList<Integer> inputSlots = new ArrayList<Integer>();
		inputSlots.add(0);
		inputSlots.add(1);
		inputSlots.add(2);
		inputSlots.add(9);
		inputSlots.add(10);
		inputSlots.add(11);
		inputSlots.add(18);
		inputSlots.add(19);
		inputSlots.add(20);
		setInputSlots(inputSlots);
		
		ArrayList<Integer> outputSlots = new ArrayList<Integer>();
		outputSlots.add(15);
		outputSlots.add(16);
		outputSlots.add(17);
		setOutputSlots(outputSlots);
		
		ArrayList<Integer> allSlots = new ArrayList<Integer>();
		allSlots.addAll(inputSlots);
		allSlots.addAll(outputSlots);
		setClickableSlots(allSlots);
		
		
		
		for (LiquidType type: LiquidType.values()) {
			addLiquidType(type, 20);
		}


		
		
	}
	
	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineItems.descColor+"- Attempts to craft the item in the craft slot."); 
		lore.add(MineItems.descColor+"- Uses resources from in its input slots to craft.");
		lore.add(MineItems.descColor+"- Outputs crafted item into output slots.");
		lore.add(MineItems.descColor+"- Additionally uses liquid for advanced crafts.");
		return lore;
	}

	
	@Override
	public void updateUI() {
		
		Inventory inv = null;


		// The view is created once and then reused, so items in its input and output slots survive
		// each refresh.
		if (this.inv==null) {
			this.inv = TUInventory.createInventory(ChatColor.GOLD+""+ChatColor.BOLD+"Crafter", 3, "Crafter");

		}

		inv = this.inv;


		ItemStack pane = TUItems.createItem(Material.WHITE_STAINED_GLASS_PANE, "", null);

		// White panes frame the input grid and target slot 22; yellow panes frame the output row.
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

		ItemStack targetCraft =  TUItems.createItem(Material.BARRIER, ChatColor.RED+"No Recipe Selected", 
				TUItems.basicLore(ChatColor.GOLD+"Left Click: " + ChatColor.WHITE+"Change Recipe"));
	
		// A selection whose recipe data no longer exists is cleared with its cached target, so
		// slot 22 falls back to the barrier and nothing more is crafted.
		if (recipeDataFileName!=null && RecipeData.getRecipeData(recipeDataFileName)==null) {
			recipeDataFileName = null;
			this.cachedTarget = null;
		}
		// cachedTarget is cloned before the click hint is added, so produceCraft matches recipes
		// against the plain result, without the extra lore.
		if (recipeDataFileName!=null) {
			targetCraft = RecipeData.getRecipeData(recipeDataFileName).getRecipe().getResult();
			this.cachedTarget = targetCraft.clone();
			TUItems.addLore(targetCraft,ChatColor.GOLD+"Left Click: " + ChatColor.WHITE+"Change Recipe");
		}
		
		
		
		
		inv.setItem(22, targetCraft);
		
		ItemStack iconStack = TUItems.createItem(Material.CRAFTING_TABLE, (MineItems.whiteBold()
				+"Device Info"), new ArrayList<String>());
		
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.GOLD+"Produce Time: "+ChatColor.WHITE+""+getActionTimer()+"s");
		lore.add(ChatColor.GOLD+"Time Left: "+ChatColor.WHITE+""+getCurrentTimer()+"s");
		// requiredLiq is whatever the most recent getIngrediants call set, so it can belong to a
		// recipe that was not crafted.
		if (requiredLiq!=null) lore.add(ChatColor.GOLD+"Stored "+requiredLiq+": "+ChatColor.WHITE+""+getStoredLiquid(requiredLiq));
		
		if (!failReason.equals("None")) lore.add(ChatColor.RED+"- "+failReason);
		
		TUItems.addLore(iconStack, lore);
		
		inv.setItem(4, iconStack);
		
		

	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {}
	
	@Override
	public void cleanup() {}

	
	@Override
	public void action() {
		if (isPowered()) {
			// 5 matches the action power set in the constructor; below it, only the fail reason
			// changes.
			if (getGrid().hasPower(5)) {
				produceCraft();
			}
			else {
				this.failReason = "Not Enough Power";
			}
		}
	}

	/**
	 * Transient, so it is null after loading until updateUI runs; while null, produceCraft reports
	 * "No Target Craft Found".
	 */
	public transient ItemStack cachedTarget = null;
	
	
	public ItemStack getTargetCraft() {
		return cachedTarget;
	}

	/**
	 * Keys each stack by a one-count clone so stacks that differ only in amount merge. Example: 3
	 * iron, 5 iron and 2 sticks give {iron: 8, stick: 2}.
	 */
	private HashMap<ItemStack, Integer> getTotaledStacks(ArrayList<ItemStack> stackList) {
		HashMap<ItemStack, Integer> totaledStacks = new HashMap<ItemStack, Integer>();
		
		
		
		for (ItemStack stack: stackList) {
			ItemStack oneOf = stack.clone();
			oneOf.setAmount(1);
			
			if (totaledStacks.containsKey(oneOf)) {
				totaledStacks.put(oneOf, totaledStacks.get(oneOf) + stack.getAmount());
			}
			else {
				totaledStacks.put(oneOf, stack.getAmount());
			}
			
		}
		
		return totaledStacks;
		
	}

	/**
	 * Liquid demand of the recipe being examined. getIngrediants sets it as a side effect, and it
	 * is reset before each recipe.
	 */
	private LiquidType requiredLiq = null;
	private int reqAmount = 0;
	
	/**
	 * The break on the first recipe with enough of every totalled ingredient and enough liquid
	 * leaves ings, amount, requiredLiq and reqAmount describing that recipe for the removal step.
	 * Returns "Success" or "Failed".
	 */
	public String produceCraft() {
		
		
		
		
		ItemStack targetCraft = getTargetCraft();
		if (targetCraft!=null && !targetCraft.getType().equals(Material.BARRIER)) {
			
			
			if (this.getOutputSlot()==-1) {
				this.failReason = "No output space";
				return "Failed";
			}
			
			HashMap<ItemStack, Integer> storedTotalStacks = getTotaledStacks(getInputItemsAsClones());
	
			ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
			
			boolean canCraft = false;
			int amount = 1;
			this.failReason = "No Recipe Available";
			
			ArrayList<Recipe> recipes = getRecipesFor(targetCraft);
			// Only a single candidate recipe names its missing ingredient; with several, the
			// reason just adds "Multiple Recipes".
			boolean oneRecipe = recipes.size() == 1;
			
			for (Recipe recipe: recipes){
					
				boolean hasIngredients = true;
				
				failReason = "Missing Ingredients";
				if (!oneRecipe) failReason += " - Multiple Recipes";
				this.requiredLiq = null;
				this.reqAmount = 0;
				
				ings = getIngrediants(recipe);
			
				// A recipe with no item ingredients, only a liquid marker or nothing, is skipped
				// and never crafted.
				if (ings.size()==0) {
					hasIngredients = false;
					continue;
				}
				
				HashMap<ItemStack, Integer> recipeTotalledStacks = getTotaledStacks(ings);
				
				for (ItemStack needed: new ArrayList<ItemStack>(recipeTotalledStacks.keySet())){
					
					if (!storedTotalStacks.containsKey(needed)){
						hasIngredients = false;
						if (oneRecipe) updateMissing(needed);
						break;
					}
					else if (recipeTotalledStacks.get(needed)>storedTotalStacks.get(needed)){
						hasIngredients = false;
						if (oneRecipe) updateMissing(needed);
						break;
					}
				}
				
				if (hasIngredients==true) {
					boolean hasLiquid = true;
					
					if (this.requiredLiq!=null) {
						if (!hasLiquid(requiredLiq,this.reqAmount)) {
							this.failReason = "Not enough stored "+requiredLiq;
							hasLiquid = false;
						}
					}
					
					if (hasLiquid) {
						amount = recipe.getResult().getAmount();
						canCraft = true;
						break;
					}
				}
				
			}
			
			
			
				
			if (canCraft==false) return "Failed";
			else {
				
				int buckets = 0;
				for (ItemStack ing: ings) {
					// Ingredients whose type name contains BUCKET, such as milk buckets, give
					// empty buckets back. The liquid marker bucket was already removed by
					// getIngrediants and is not counted.
					if (ing.getType().toString().contains("BUCKET")) buckets++;
				}
				
				// The result and the returned buckets each need a free slot, so at least two open
				// slots are required.
				if (buckets > 0 && this.openSlotCount() <= 1) {
					canCraft = false;
					this.failReason = "No ouput space for buckets";
				}
				
				
				if (canCraft) {
					for (ItemStack ing: ings){
						if (ing != null) {
							// Each entry removes its own amount; a shaped recipe lists an item
							// once per cell, so three plank cells remove three planks.
							TUMaths.removeStackAmount(this.getInventory(), ing, ing.getAmount());
						}
						
					}
					if (requiredLiq != null) removeLiquid(requiredLiq, reqAmount);
					
					ItemStack result = targetCraft.clone();
					result.setAmount(amount);
					getInventory().setItem(this.getOutputSlot(), result);
					
					
					if (buckets > 0) {
						// The result is already placed, so the bucket stack goes into whichever
						// slot getOutputSlot now reports.
						this.getInventory().setItem(this.getOutputSlot(), new ItemStack(Material.BUCKET, buckets));
					}
					
				
					getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_SHEEP_SHEAR, 0.2f, 1);
					getGrid().consumePower(this, getActionPower());
					setConsumingPower(true);
					
					failReason = "None";
					
					return "Success";
				}
				else {
				
					return "Failed";
				}
			}
		}
		else {
			this.failReason = "No Target Craft Found";
			return "Failed";
		}
		
		
		
		
		
	}

	/**
	 * Prefers the colour-stripped display name; otherwise uses the material name with underscores
	 * as spaces, e.g. IRON_INGOT becomes "IRON INGOT".
	 */
	private void updateMissing(ItemStack needed) {
		String missing = ChatColor.stripColor(needed.getType().toString().replace("_", " "));

		
		if (needed.hasItemMeta() && needed.getItemMeta().hasDisplayName()){
			missing = ChatColor.stripColor( needed.getItemMeta().getDisplayName());
			failReason = "Missing Ingredient - "+missing;
		}
		else {
			failReason = "Missing Ingredient - "+missing;
		}
	}

	/**
	 * Flattens a recipe into one entry per required item: shaped recipes add the mapped stack for
	 * each non-space cell, while shapeless ones copy their list. Null entries are dropped.
	 */
	private ArrayList<ItemStack> getIngrediants(Recipe recipe) {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		if (recipe instanceof ShapedRecipe) {
			ShapedRecipe shaped = (ShapedRecipe) recipe;
			for (String row: shaped.getShape()) {
					for (char c: row.toCharArray()) {
						if (c==' ') continue;
							ings.add(shaped.getIngredientMap().get(c));
					}
			}
		}
		else if (recipe instanceof ShapelessRecipe) {
			ShapelessRecipe shapeless = (ShapelessRecipe) recipe;
			ings = new ArrayList<ItemStack>(shapeless.getIngredientList());
		}
		
		
		for (ItemStack ing: new ArrayList<ItemStack>(ings)) {
			if (ing==null) ings.remove(ing);
		}
		
		for (ItemStack stack: new ArrayList<ItemStack>(ings)) {
			// A water bucket named like "LIQUID:OIL:50" is a marker, not an item: it sets
			// requiredLiq to OIL and reqAmount to 50 and is removed from the list. valueOf or
			// parseInt throw if the parts are not a LiquidType name and an integer.
			if (stack.getType().equals(Material.WATER_BUCKET) && stack.getItemMeta().hasDisplayName()) {
				if (stack.getItemMeta().getDisplayName().contains("LIQUID:")) {
					
					String[] parts = stack.getItemMeta().getDisplayName().split(":");
					
					requiredLiq = LiquidType.valueOf(parts[1]);
					reqAmount = Integer.parseInt(parts[2]);
					
					ings.remove(stack);
					
				}
			}
		}
		
		
		// Resets damage to 0 so the ingredient keys in getTotaledStacks equal those of undamaged
		// input items.
		for (ItemStack stack: new ArrayList<ItemStack>(ings)) {
			ings.remove(stack);
			
			Damageable damageable = (Damageable) stack.getItemMeta();
			damageable.setDamage(0);
			stack.setItemMeta(damageable);
			
			ings.add(stack);
		}
		
		
		return ings;
	}
	

	
	
	public String recipeDataFileName = null;
	
	
	private transient ArrayList<Recipe> recipeCache = new ArrayList<Recipe>();
	private transient ItemStack cachedStack = null;
	
	
	/**
	 * Filters this device's recipes to those whose result isSimilar to stack, so amount is
	 * ignored, and reuses the last list for an equal stack. An empty list is never served from the
	 * cache, so a target with no recipes is looked up on every call. After loading, recipeCache is
	 * null and the null check forces a lookup.
	 */
	private ArrayList<Recipe> getRecipesFor(ItemStack stack) {
		if (this.recipeCache!=null && recipeCache.size() > 0 && this.cachedStack.equals(stack)) {
			return this.recipeCache;
		}
		
		
		ArrayList<Recipe> recipes = new ArrayList<Recipe>(MineRecipes.getRecipes(deviceName));
		
		for (Recipe recipe: new ArrayList<Recipe>(recipes)){
			if (!recipe.getResult().isSimilar(stack)) {
				recipes.remove(recipe);
			}
		}
		
		this.cachedStack = stack;
		this.recipeCache = recipes;
		
		return recipes;
	}
	
	
}
