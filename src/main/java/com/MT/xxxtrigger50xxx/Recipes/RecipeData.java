/*
 * Stores a shaped recipe as serialized item strings inside a Saveable, keeps every enabled
 * instance in a static registry, and mirrors crafting-table recipes into the server's recipe list.
 * Instances join the registry through enableRecipe, which is called both one tick after
 * construction and from onCreate, and is guarded against duplicates and deleted entries. Lookups
 * scan a copy of the registry by result stack or by file name. Setting a recipe ID can delete
 * other entries that share that ID, so only the entry it was set on remains.
 */
package com.MT.xxxtrigger50xxx.Recipes;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;

public class RecipeData extends Saveable{

	private static final long serialVersionUID = -7284981043456691215L;
	/**
	 * Registry of enabled instances. getALLRecipeData hands out copies, so callers can remove
	 * entries while iterating.
	 */
	private static ArrayList<RecipeData> data = new ArrayList();
	private HashMap<Character,String> recipeStrings;
	private String resultString;
	private String[] recipeShape;
	private String craftingDevice;
	private String recipeID;
	
	public RecipeData() {
		super("Recipe Data", UUID.randomUUID().toString());
		recipeStrings = new HashMap();
		resultString = null;
		recipeShape = null;
		craftingDevice = null;
		recipeID = "None";
		
		// Runs on the main thread one tick later. The guard in enableRecipe makes this harmless if
		// onCreate has already added the instance.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			@Override
			public void run() {
				enableRecipe();
			}
		}, 1L);
	}
	@Override
	public void onCreate(boolean newC) {
		enableRecipe();
	}
	
	public void enableRecipe() {
		// The delete flag set by removeRecipeData stops a removed entry from coming back through
		// this path.
		if(!data.contains(this) && !isDelete()) {
			data.add(this);
			registerMCCraftingRecipe();
		}
	}
	public String getCraftingDevice() {
		return craftingDevice;
	}
	public void setCraftingDevice(String craftingDevice) {
		this.craftingDevice = craftingDevice;
		registerMCCraftingRecipe();
	}
	/**
	 * Only stores the data; the server recipe is not updated until registerMCCraftingRecipe runs,
	 * for example through setCraftingDevice. Space keys are blank grid cells and are not stored.
	 */
	public void setRecipe(ShapedRecipe recipe) {
		recipeShape = recipe.getShape();
		recipeStrings.clear();
		for(Character c : recipe.getIngredientMap().keySet()) {
			if(c != ' ') {
				ItemStack is = recipe.getIngredientMap().get(c);
				recipeStrings.put(c, TUItems.createStackString(is));
			}
		}
		resultString = TUItems.createStackString(recipe.getResult());
	}
	public void clearRecipe() {
		recipeStrings.clear();
		recipeShape = null;
		resultString = null;
	}
	/**
	 * Needs resultString and recipeShape to have been set by setRecipe since the last clearRecipe.
	 * ExactChoice makes each ingredient match only the stored stack, not just its material.
	 */
	public ShapedRecipe getRecipe(){
		ItemStack result = TUItems.createStackFromString(resultString);
		ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(MineMain.getPlugin(), getFileName()), result);
		recipe.shape(recipeShape);
		for(Character c : new ArrayList<Character>(recipeStrings.keySet())) {
			if(c != ' ') {
				ItemStack is = TUItems.createStackFromString(recipeStrings.get(c));
				recipe.setIngredient(c, new RecipeChoice.ExactChoice(is));
			}
		}
		return recipe;
	}
	public static ArrayList<RecipeData> getALLRecipeData(){
		return new ArrayList(data);
	}
	public static RecipeData getRecipeData(ItemStack result) {
		ArrayList<RecipeData> allData = getALLRecipeData();
		for(RecipeData data : allData) {
			// Entries emptied by clearRecipe have no result and are skipped. The first entry, in
			// registry order, whose serialized result equals the given stack's wins.
			if(data.resultString != null) {
				String createdString = TUItems.createStackString(result);
				if(createdString.equals(data.resultString)) {//We have the same result.
					return data;
				}
			}
		}
		return null; //No recipe set
	}
	public static RecipeData getRecipeData(String fileName) {
		for(RecipeData data : getALLRecipeData()) {
			if(data.getFileName().equals(fileName)) {
				return data;
			}
		}
		return null;
	}
	public void registerMCCraftingRecipe() {
		if(getCraftingDevice()!=null && getCraftingDevice().equals("Crafting Table")) {
			//Has a crafting table specified.
			removeMCCraftingRecipe();
			Bukkit.addRecipe(getRecipe());
		}
	}
	public void removeMCCraftingRecipe() {
		Bukkit.removeRecipe(new NamespacedKey(MineMain.getPlugin(), getFileName()));
	}
	//Remove the RecipeData
	public void removeRecipeData() {
		data.remove(this);
		if(craftingDevice != null && craftingDevice.equals("Crafting Table")) {
			removeMCCraftingRecipe();
		}
		remove();
		// Marking the entry deleted after it leaves the registry keeps enableRecipe from adding it
		// again.
		this.setDelete(true);
		getFile().delete();
	}
	public String getRecipeID() {
		return recipeID;
	}
	public void setRecipeID(String recipeID) {
		this.recipeID = recipeID;
		// IDs equal to "Custom Recipe" never trigger pruning, so many custom entries can coexist.
		if(MineMain.allowRecipeUpdates) {
			if(recipeID.equals("Custom Recipe")) {
				return;
			}
			validateRecipe();
		}
	}
	private void validateRecipe() {
		int removed = 0;
		// Iterates over a copy, so removing others inside the loop does not disturb it. Example:
		// if A and B share an ID and B sets it, A is removed, removed becomes 1, and one console
		// line names B's result.
		for(RecipeData other : RecipeData.getALLRecipeData()) {
			if(!this.equals(other) && this.getRecipeID().equals(other.getRecipeID())) {
				removed = removed+1;
				other.removeRecipeData();
			}
		}
		if(removed!= 0) {
			TUMaths.consoleMessage(MineMain.getBanner()+"Updated default recipe for - "+this.getRecipe().getResult().getItemMeta().getDisplayName().toString());
		}
	}
}
