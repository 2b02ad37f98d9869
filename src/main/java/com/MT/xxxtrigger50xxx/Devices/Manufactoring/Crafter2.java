/*
 * Crafts one chosen item per action from materials in a 3x3 input grid, like an automated crafting
 * table. The player places the target item in slot 22. action checks power and calls produceCraft,
 * which looks up server recipes for that item through a static cache, totals the input stacks by
 * kind, and tries each recipe in turn until one is covered. On success it removes each ingredient,
 * writes the result and any empty buckets to an output slot, plays a sound and draws action power.
 * The fail reason shown by updateUI records why the last attempt stopped.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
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

public class Crafter2 extends Device {
	private static final long serialVersionUID = -3929401797254451315L;

	public Crafter2(Location loc) {
		super(loc);
		
		materialType = Material.CRAFTING_TABLE;
		deviceName = "Crafter";
		setActionTimer(3);
		setGridRange(0);
		setUseUI(true);
		setRefreshInv(false);
		
		setIdlePower(1);
		setActionPower(2);
		
		
		// Input slots form a 3x3 grid in the left three columns of the three rows (0-2, 9-11,
		// 18-20). Outputs are 15-17, and slot 22 holds the target item, so it is clickable too.
		ArrayList<Integer> inputSlots = new ArrayList<Integer>();
		inputSlots.add(0); inputSlots.add(1); inputSlots.add(2);
		inputSlots.add(9); inputSlots.add(10); inputSlots.add(11);
		inputSlots.add(18); inputSlots.add(19); inputSlots.add(20);
		setInputSlots(inputSlots);
		ArrayList<Integer> outputSlots = new ArrayList<Integer>();
		outputSlots.add(15); outputSlots.add(16); outputSlots.add(17);
		setOutputSlots(outputSlots);
		ArrayList<Integer> allSlots = new ArrayList<Integer>();
		allSlots.addAll(inputSlots);
		allSlots.addAll(outputSlots);
		allSlots.add(22);
		setClickableSlots(allSlots);
	}
	
	
	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineItems.descColor + "- Attempts to craft the item in the craft slot.");
		lore.add(MineItems.descColor + "- Uses resources from in its input slots to craft.");
		lore.add(MineItems.descColor + "- Outputs crafted item into output slots.");
		return lore;
	}

	@Override
	public void updateUI() {
		Inventory inv = null;
		// The inventory is created once and reused; every refresh redraws the panes and the info
		// item into the same object.
		if(this.inv == null)
			this.inv = TUInventory.createInventory(ChatColor.GOLD + "" + ChatColor.BOLD + "Crafter", 3, "Crafter");
		inv = this.inv;
		ItemStack pane = TUItems.createItem(Material.WHITE_STAINED_GLASS_PANE, "", null);
		inv.setItem(3, pane); inv.setItem(5, pane); inv.setItem(12, pane);
		inv.setItem(13, pane); inv.setItem(14, pane); inv.setItem(21, pane);
		inv.setItem(23, pane);
		
		pane.setType(Material.YELLOW_STAINED_GLASS_PANE);
		inv.setItem(6, pane); inv.setItem(7, pane); inv.setItem(8, pane);
		inv.setItem(24, pane); inv.setItem(25, pane); inv.setItem(26, pane);
		
		ItemStack infoStack = TUItems.createItem(Material.CRAFTING_TABLE, MineItems.whiteBold() + "Device Info", new ArrayList<String>());
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.GOLD + "Produce Time: " + ChatColor.WHITE + getActionTimer() + "s");
		lore.add(ChatColor.GOLD + "Time Left: " + ChatColor.WHITE + getCurrentTimer() + "s");
		
		// "None" is the reason set after a successful craft, so the red line only appears after a
		// failed attempt.
		if(!getFailReason().equals("None"))
			lore.add(ChatColor.RED + "- " + getFailReason());
		
		TUItems.addLore(infoStack, lore);
		
		inv.setItem(4, infoStack);
	}
	
	@Override
	public void action() {
		if(isPowered()) {
			// The grid must hold at least 5 power before trying, while produceCraft draws
			// getActionPower, which is 2, on success.
			if(getGrid().hasPower(5))
				produceCraft();
			else
				setFailReason("Not Enough Power");
		}	
	}
	
	/**
	 * Returns a one-item copy of slot 22, so the recipe cache key and the crafted result do not
	 * depend on how many the player placed there. Returns null when the slot is empty or not
	 * valid.
	 */
	public ItemStack getTargetCraft() {
		if(TUItems.isValid(getInventory().getItem(22))) {
			ItemStack target = getInventory().getItem(22).clone();
			target.setAmount(1);
			return target;
		}
		return null;
	}
	
	/**
	 * Amount is set to 1 on each key because ItemStack equality includes the amount. For example,
	 * stacks of 5 and 3 cobblestone both map to the one-cobblestone key, for a total of 8.
	 */
	private HashMap<ItemStack, Integer> getTotaledStacks(ArrayList<ItemStack> stackList) {
		HashMap<ItemStack, Integer> totaledStacks = new HashMap<ItemStack, Integer>();
		for(ItemStack stack : stackList) {
			ItemStack oneOf = stack.clone();
			oneOf.setAmount(1);
			if(totaledStacks.containsKey(oneOf)) {
				totaledStacks.put(oneOf, totaledStacks.get(oneOf) + stack.getAmount());
			} else {
				totaledStacks.put(oneOf, stack.getAmount());
			}
		}
		return totaledStacks;
	}
	
	public String produceCraft() {
		//Get the target craft
		ItemStack targetCraft = getTargetCraft();
		if(targetCraft != null) {
			//Ensure there is a viable output slot
			if(getOutputSlot() != -1) {
				//Get all the crafting materials in input slots
				HashMap<ItemStack, Integer> storedTotalStacks = getTotaledStacks(getInputItemsAsClones());
				//Get recipe list for target craft
				boolean canCraft = false; ArrayList<ItemStack> ings = new ArrayList<ItemStack>(); int amount = 1;
				// This stays the reason only when no recipe is found. Each recipe tried resets it
				// to Missing Ingredients, and a miss with a single recipe narrows it to the named
				// ingredient.
				setFailReason("No Recipe Available");
				ArrayList<Recipe> recipes = getRecipesFor(targetCraft);
				// With several recipes the generic Missing Ingredients reason is kept, since each
				// failed recipe may lack something different.
				boolean oneRecipe = recipes.size() == 1;
				//Iterate through the recipes
				for(Recipe recipe : recipes) {
					canCraft = true;
					setFailReason("Missing Ingredients");
					ings = getIngrediants(recipe);
					if(ings.size() == 0) {
						canCraft = false; continue;}
					// Oak plank ingredients are swapped to the first plank type found in the inputs,
					// so a recipe listing oak planks can be crafted with any single wood, while a
					// recipe naming another wood keeps it.
					Material woodType = Material.OAK_PLANKS;
					for(ItemStack stack : getInputItems()) {
						if(stack.getType().toString().contains("_PLANKS")) {
							woodType = stack.getType();
							break;
						}
					}
					if(!woodType.equals(Material.OAK_PLANKS)) {
						for(ItemStack ing : ings) {
							if(ing.getType().equals(Material.OAK_PLANKS))
								ing.setType(woodType);
						}
					}
					HashMap<ItemStack, Integer> recipeTotalledStacks = getTotaledStacks(ings);
					// Iterates a copy of the keys. The first kind that is absent or short in the
					// inputs fails this recipe, and the loop moves on to the next one.
					for(ItemStack needed : new ArrayList<ItemStack>(recipeTotalledStacks.keySet())) {
						if(!storedTotalStacks.containsKey(needed)) {
							canCraft = false;
							if(oneRecipe) {
								updateMissing(needed);
							}
							break;
						}
						if(recipeTotalledStacks.get(needed) > storedTotalStacks.get(needed)) {
							canCraft = false;
							if(oneRecipe) {
								updateMissing(needed);
							}
							break;
						}
					}
					if(canCraft) {
						// The result count comes from the recipe, for example 4 for planks from
						// one log, while the item itself is the target clone.
						amount = recipe.getResult().getAmount();
						break;
					}
				}
				if(canCraft) {
					int buckets = 0;
					for(ItemStack ing : ings) {
						// Each bucket ingredient is counted. For example, a recipe with three milk
						// buckets gives back one stack of 3 empty buckets, which needs a second
						// open output slot beside the result.
						if(ing.getType().toString().contains("BUCKET")) {
							buckets++;
						}
					}
					if(buckets > 0) {
						if(openSlotCount() <= 1) {
							canCraft = false;
							setFailReason("No ouput space for buckets");
						}
					}
					if(canCraft) {
						for(ItemStack ing : ings)
							if(ing != null) {
								// Ingredients are removed per entry, so a shaped recipe listing
								// the same item in four cells removes it four times.
								TUMaths.removeStackAmount(getInventory(), ing, ing.getAmount());
							}
						ItemStack result = targetCraft.clone(); result.setAmount(amount);
						getInventory().setItem(getOutputSlot(), result);
						if(buckets > 0) {
							getInventory().setItem(getOutputSlot(), new ItemStack(Material.BUCKET, buckets));
						}
						getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_SHEEP_SHEAR, 0.2f, 1f);
						getGrid().consumePower(this, getActionPower());
						setConsumingPower(true);
						setFailReason("None");
						return "Success";
					} else
						return "Failed";
				} else {
					return "Failed";
				}
			} else {
				setFailReason("No output space");
			}
		} else {
			setFailReason("No Target Craft Found");
		}	
		// Every path but a craft returns "Failed"; the fail reason tells why.
		return "Failed";
	}

	/**
	 * Prefers the ingredient's display name; otherwise it uses the material name with underscores
	 * as spaces, so OAK_PLANKS becomes OAK PLANKS.
	 */
	private void updateMissing(ItemStack needed) {
		String missing = ChatColor.stripColor(needed.getType().toString().replace("_", " "));
		if(needed.hasItemMeta() && needed.getItemMeta().hasDisplayName()) {
			missing = ChatColor.stripColor(needed.getItemMeta().getDisplayName());
			setFailReason("Missing Ingredient - " + missing);
		} else
			setFailReason("Missing Ingredient - " + missing);
	}
	
	/**
	 * Shaped recipes add the mapped ingredient once per non-space cell of the shape, so a 2x2
	 * shape of one letter yields four entries. Shapeless recipes use their ingredient list as
	 * given. Any other recipe type yields an empty list, which produceCraft skips.
	 */
	private ArrayList<ItemStack> getIngrediants(Recipe recipe) {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		if(recipe instanceof ShapedRecipe) {
			ShapedRecipe shaped = (ShapedRecipe)recipe;
			for(String row : shaped.getShape()) {
				for(char c : row.toCharArray()) {
					if(c != ' ') {
						ings.add(shaped.getIngredientMap().get(c));
					}
				}
			}
		} else if(recipe instanceof ShapelessRecipe) {
			ShapelessRecipe shapeless = (ShapelessRecipe)recipe;
			ings = new ArrayList<ItemStack>(shapeless.getIngredientList());
		}
		// Null entries, such as shape letters with no mapped ingredient, are dropped before the
		// metadata pass reads them.
		for(ItemStack ing : new ArrayList<ItemStack>(ings)) {
			if(ing == null)
				ings.remove(ing);
		}
		// Each ingredient's damage is set to 0 before totaling. The cast assumes every
		// ingredient's meta is Damageable.
		for(ItemStack stack : new ArrayList<ItemStack>(ings)) {
			ings.remove(stack);
			Damageable damageable = (Damageable)stack.getItemMeta();	
			damageable.setDamage(0);
		    stack.setItemMeta(damageable);
		    ings.add(stack);
		}
		return ings;
	}
	
	/**
	 * Shared by every crafter and never cleared; keyed by the one-item target stack.
	 */
	private static HashMap<ItemStack, ArrayList<Recipe>> cachedRecipesPerStack = new HashMap<ItemStack, ArrayList<Recipe>>();
	
	/**
	 * Server lookup results are filtered to recipes whose result isSimilar to the target, which
	 * ignores amount. Copies are returned so callers cannot change the cached list.
	 */
	private static ArrayList<Recipe> getRecipesFor(ItemStack stack) {
		if(cachedRecipesPerStack.containsKey(stack))
			return new ArrayList<Recipe>(cachedRecipesPerStack.get(stack));

		ArrayList<Recipe> recipes = new ArrayList<Recipe>(Bukkit.getServer().getRecipesFor(stack));

		for(Recipe recipe : new ArrayList<Recipe>(recipes)) {
			if(!recipe.getResult().isSimilar(stack))
				recipes.remove(recipe);
		}
		cachedRecipesPerStack.put(stack, recipes);
		return new ArrayList<Recipe>(cachedRecipesPerStack.get(stack));
	}
}
