package com.MT.xxxtrigger50xxx.Recipes;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

	/**
	 * Scrolling recipe viewer. The list shows deviceStacks, and a 3x3 grid shows the shaped recipe
	 * of the chosen item. A click selects an item or, with canEdit, adds a new craft.
	 */
	class leaderScroller extends TUInterfaceScrolling{
		
		//Scrolling list used by the recipe viewer
		ItemStack selected = null;
		RecipeData selectedData = null;
		private final ArrayList deviceStacks;
		private final ItemStack forcedStack;
		private final ArrayList recipeComps;
		private final boolean canEdit;
		private final ItemStack oPane;
		private final String aFilter;
		private final String from;

		public leaderScroller(String name, int size, ItemStack forcedStack, ArrayList deviceStacks, ArrayList recipeComps, boolean canEdit, ItemStack oPane, String aFilter, String from) {
			super(name, size);
			this.forcedStack = forcedStack;
			this.deviceStacks = deviceStacks;
			this.recipeComps = recipeComps;
			this.canEdit = canEdit;
			this.oPane = oPane;
			this.aFilter = aFilter;
			this.from = from;
			if(forcedStack != null) {
				// The forced item's recipe is filled in one tick later, after construction has
				// finished, not from inside the constructor.
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					@Override
					public void run() {
						populateRecipes(forcedStack);
					}
				}, 1L);
			}
		}
		@Override
		public ItemStack defineScrolling(int slot) {
			// Slots past the end of deviceStacks stay empty.
			if(deviceStacks.size()>slot) {
				ItemStack stack = (ItemStack) deviceStacks.get(slot);
				return stack;
			}else {
				return null;
			}
		}
		final boolean populateRecipes(ItemStack item) {
			boolean isRecipe = false;
			ArrayList<ShapedRecipe> recipes = new ArrayList(MineRecipes.getRecipes());
			for(ShapedRecipe rec : recipes) {
				if(rec.getResult().equals(item)) {
					isRecipe = true;
					// The shape is read as three rows of three characters, and a space becomes
					// air.
					String[] byteRecipe = rec.getShape();
					// Grid slots are 10-12 for row 0, 19-21 for row 1 and 28-30 for row 2. After
					// row i the next start is 10 + 9*(i+1), so 19 and then 28.
					int slotPlace = 10;
					for(int i = 0; i < 3; ++i) {
						for(int d = 0; d < 3; ++d) {
							ItemStack ingredient = new ItemStack(Material.AIR);
							if(byteRecipe[i].charAt(d) != ' ') {
								ingredient = (ItemStack) rec.getIngredientMap().get(byteRecipe[i].charAt(d));
							}
				    		TUIComponent comp = getComponent(slotPlace);
				    		comp.setLinkedStack(ingredient);
				    		comp.createItemStack();
				    		slotPlace++;
						}
						slotPlace = 10 + (9*(i+1));
					}
					// Only the first recipe whose result equals the item is shown.
					break;
				}
			}
			// Adds a glow to the first of slots 14-15 that holds the forced item, then stops.
			if(forcedStack != null) {
				for (int i = 14; i <= 15; i++) {
					if (TUItems.isValid(getInv().getItem(i))) {
						ItemStack checkStack = (ItemStack) getInv().getItem(i);
						if (checkStack.equals(forcedStack)) {
							TUMaths.addGlow(getInv().getItem(i));
							return isRecipe;
						}
					}
				}
			}
			return isRecipe;
		}

		@Override
		public void scrollingActionClick(Player p, ItemStack specStack, InventoryClickEvent e) {
			// Items enchanted with ARROW_KNOCKBACK are placeholders and ignore clicks.
			if(specStack.getItemMeta().hasEnchant(Enchantment.ARROW_KNOCKBACK)) {
				//Dummy item
			}else {
				if(!TUItems.hasName(specStack, "New Craft", false, false)) {
					boolean isCraft = populateRecipes(specStack);
					if(!isCraft) {
						for(Object obj : recipeComps) {
							TUIComponent comp = (TUIComponent)obj;
							comp.setLinkedStack(new ItemStack(Material.AIR));
							comp.createItemStack();
						}
						// Slot 20 is the centre of the cleared grid.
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
					setExempCancelSlots(new ArrayList<Integer>());
					updateScrolling();
					// The item is cloned before the glow is added, so selected and the RecipeData
					// lookup use it without the glow.
					selected = (ItemStack) getInv().getItem(e.getSlot()).clone();
					selectedData = RecipeData.getRecipeData(selected);
		      		TUMaths.addGlow(getInv().getItem(e.getSlot()));
		      		TUIComponent comp = getComponent(2);
		      		comp.setLinkedStack(oPane);
		      		comp.createItemStack();
		      		TUIComponent compCraft = getComponent(38);
		      		compCraft.setLinkedStack(MineRecipes.getCraftedAtStack(selectedData, canEdit));
		      		compCraft.createItemStack();
		      		return;
				}else if(canEdit) {
					if(MineMain.isFree) {
						p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5F, 1.0F);
						p.sendMessage(ChatColor.YELLOW + "You cannot add crafts in the free version. Please consider getting premium! :)");
						return;
					}
					// The cursor item is kept as a temporary item. The viewer is then reopened
					// with the same filter, origin and forced item so the list is rebuilt.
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
