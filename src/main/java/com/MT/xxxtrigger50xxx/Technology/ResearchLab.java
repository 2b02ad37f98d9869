/*
 * Research Lab device: a powered brewing stand that turns science packs in its input slots into
 * research progress for the player who placed it. On each action tick it checks that at least one
 * of every pack the placer's current research needs is present and takes power from the grid. It
 * then adds 15 to a per-lab counter; when that counter reaches 100 it spends one of each pack and
 * calls PlayerData.progressTech. The info icon in slot 13 opens the static openResearchSelect, a
 * scrolling menu that picks the research that all of that player's labs feed.
 */
package com.MT.xxxtrigger50xxx.Technology;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ResearchLab extends Device{

	private static final long serialVersionUID = 7571974070728037028L;

	/**
	 * Sets the block type, name and power figures: one unit of power while idle and five per
	 * working action, with the device grid searched within range 5.
	 */
	public ResearchLab(Location loc) {
		super(loc);
		
		materialType = Material.BREWING_STAND;
		deviceName = "Research Lab";
		setActionTimer(3);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		useAutoSlots();
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Converts science packs into technology.");
		lore.add("- Inputs and output slots are the top row.");
		
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
		
		// The icon shows two numbers. "Progress" is the player's stored progress on the tech, and
		// "Lab Progress" is this lab's own counter toward its next pack spend.
		ItemStack stack = createInfoIcon();
		
		String research = "None";
		int progress = 0;
		PlayerData pd = PlayerData.getPlayerData(getPlacerUUID());
		if(pd != null) {
			research = pd.getCurrentResearch();
			progress = pd.getTechProgression(pd.getCurrentResearch());
		}
		//Set baseline
		if(research == null) research = "None";
		TUItems.addLore(stack, MineUtil.colon("Click", "Set Research"));
		TUItems.addLore(stack, MineUtil.colon("Current Research", research));
		if(!research.equals("None")) {
			TUItems.addLore(stack, MineUtil.colon("Progress", progress + "%"));
			TUItems.addLore(stack, MineUtil.colon("Lab Progress", researchProgress + "%"));
		}
		getInventory().setItem(13,stack);
		
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		// Slot 13 is where updateUI puts the info icon, so only that icon opens the selector.
		if(event.getSlot() == 13) {
			openResearchSelect((Player) event.getWhoClicked(), this);
			((Player) event.getWhoClicked()).playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1, 1);
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		//No visuals.
		
	}

	@Override
	public void cleanup() {
		//nothing special needs to be cleaned up.
		
	}

	/**
	 * Progress toward the next pack spend, local to this lab and not saved in PlayerData. lastTech
	 * remembers which research that progress belongs to.
	 */
	private int researchProgress = 0;
	private String lastTech = null;
	@Override
	public void action() {
		if(isPowered()) {
			boolean spawnParticles = false;
			// If power is short, researchProgress is kept, so the lab resumes where it stopped
			// once power returns.
			if(getGrid().hasPower(getActionPower())) {
				PlayerData pd = PlayerData.getPlayerData(getPlacerUUID());
				if(pd != null) {
					if(pd.getCurrentResearch() != null) {
						// On the first working tick lastTech is null, so it takes the current
						// research and no reset happens.
						if(lastTech == null) lastTech = pd.getCurrentResearch();
						// If the player switched research since the last tick, this lab's partial
						// progress is dropped rather than applied to the new tech.
						if(!lastTech.equals(pd.getCurrentResearch())) researchProgress = 0;
						lastTech = pd.getCurrentResearch();
						ArrayList<ItemStack> requiredStacks = new ArrayList<ItemStack>(TechTree.getRequirementStacks(pd.getCurrentResearch()));
						//Create simulation duplicate
						ArrayList<ItemStack> remainingNeeded  = new ArrayList<ItemStack>(requiredStacks);
						boolean haveRequirements = true;
						// Checks only that some amount of each required pack is present, summed
						// over all input stacks. The amount listed in the requirement stack is not
						// compared here. The first missing pack stops the loop and becomes the
						// fail reason.
						for(ItemStack remaining : new ArrayList<ItemStack>(remainingNeeded)) {
							int amount = 0;
							for(ItemStack input : getInputItems()) {
								if(input.isSimilar(remaining)) amount += input.getAmount();
							}
							if(amount <= 0) {
								setFailReason("Missing " + ChatColor.stripColor(remaining.getItemMeta().getDisplayName()));
								haveRequirements = false;
								break;
							}
						}
						if(haveRequirements) {
							if(TUMaths.isPlayerNearby(getLocation(), 32))getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_BREWING_STAND_BREW, 0.5f, 1);
							setConsumingPower(true);
							getGrid().consumePower(this, getActionPower());
							// With steps of 15 the counter goes 15, 30, … 90, 105, so seven
							// successful ticks in a row trigger one spend.
							researchProgress += 15;
							if(researchProgress >= 100) {
								// Overshoot is discarded: 105 goes back to 0, not 5.
								researchProgress = 0;
								//Remove items
								for(ItemStack remaining : new ArrayList<ItemStack>(remainingNeeded)) {
									for(ItemStack input : getInputItems()) {
										if(input.isSimilar(remaining)) {
											input.setAmount(input.getAmount() - 1);
											break;
										}
									}
								}
								//Progress tech
								pd.progressTech();
							}
						}else {
							// Any missing pack wipes this lab's partial progress, so packs must
							// stay present for all seven ticks.
							researchProgress = 0;
						}
					}else {
						setFailReason("No research set");
						researchProgress = 0;
						spawnParticles = true;			
					}
				}else {
					setFailReason("Player does not own this device.");
					researchProgress = 0;
					spawnParticles = true;
				}
			}else {
				setFailReason("Not enough power");
				spawnParticles = true;
			}
			if(spawnParticles) {
				if(TUMaths.isPlayerNearby(getLocation(), 32))spawnInactiveParticles();
			}
		}
	}
		

	
	/**
	 * Builds and opens the research selector for one player. from is the device to return to; with
	 * null, a click reopens the selector and RETURN goes to the main menu.
	 */
	public static void openResearchSelect(Player player, Device from) {
		MainMenu.lastMenu.put(player.getUniqueId(), "Research");
		ItemStack pane = TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, "", null);
		//Get data
		PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
		//Get techs
		ArrayList<String> techs = new ArrayList<String>(TechTree.getAllTechs());
		ArrayList<String> unlockedTechs = new ArrayList<String>();
		ArrayList<String> unlockableTechs = new ArrayList<String>();
		ArrayList<String> lockedTechs = new ArrayList<String>();
		// Sorts every tech into one of three groups: owned by the player, startable because
		// TechTree.hasRequirements passes, or still locked.
		for(String tech : techs) {
			if(pd.hasTech(tech)) {
				unlockedTechs.add(tech);
			}else {
				if(TechTree.hasRequirements(player, tech)) {
					unlockableTechs.add(tech);
				}else {
					lockedTechs.add(tech);
				}
			}
		}
		ArrayList<String> orderedTechs = new ArrayList<String>();
		orderedTechs.addAll(unlockedTechs);
		orderedTechs.addAll(unlockableTechs);
		orderedTechs.addAll(lockedTechs);
		final String currentTech = pd.getCurrentResearch();
		// Moves the current research to the front, ahead of the owned group, so it always appears
		// in the first slot.
		if(currentTech != null) {
			orderedTechs.remove(currentTech);
			orderedTechs.add(0, currentTech);
		}
		
		// Maps each icon built by defineScrolling back to its tech name, so a click can be
		// resolved by looking up the clicked ItemStack.
		HashMap<ItemStack, String> stacks = new HashMap<ItemStack, String>();
		
		class leaderScroller extends TUInterfaceScrolling{

			public leaderScroller(String title, int rows) {
				super(title, rows);
			}

			@Override
			public ItemStack defineScrolling(int index) {
				if(orderedTechs.size() > index) {
					String tech = orderedTechs.get(index);
					
					ArrayList<String> lore = new ArrayList<String>();
					Material mat = Material.BLACK_CONCRETE;

					lore.add(" ");
					
					boolean showItems = false;
					// For locked techs, each prerequisite is listed in green if the player already
					// has it and red otherwise.
					if(lockedTechs.contains(tech)) {
						lore.add(MineItems.goldBold()+"Required Technology");
						for(String req : TechTree.getTechRequirements(tech)) {
							ChatColor color = ChatColor.RED;
							if(pd.hasTech(req)) color = ChatColor.GREEN;
							lore.add(color + "- " + req);
						}
						
						showItems = true;
					}
					if(unlockableTechs.contains(tech)) {
						mat = Material.YELLOW_CONCRETE;
						lore.add(MineUtil.colon("Click", "Set research"));
						
						if(pd.getTechProgression(tech) != 0) lore.add(MineUtil.colon("Progress", pd.getTechProgression(tech) + "%"));
						
						showItems = true;
					}
					if(showItems) {
						lore.add(" ");
						lore.add(MineItems.goldBold() + "Required Packs");
						for(ItemStack stack : TechTree.getRequirementStacks(tech)) {
							lore.add(ChatColor.WHITE + "- " + ChatColor.stripColor(stack.getItemMeta().getDisplayName() + " x" + stack.getAmount()));
						}
					}
					
					if(unlockedTechs.contains(tech)) {
						mat = Material.GREEN_CONCRETE;
						lore.add(ChatColor.GREEN + "Unlocked!");		
					}
					
					lore.add(" ");
					for(String str : MineUtil.wrapText(TechTree.getTechDesc(tech), 40)) {
						lore.add(ChatColor.GRAY + str);
					}
					
					if(currentTech != null && currentTech.equals(tech)) {
						mat = Material.WHITE_CONCRETE;
						lore.add(MineItems.whiteBold() + "Current Research");
					}
					
					ItemStack stack = TUItems.createItem(mat, MineItems.goldBold() + tech, lore);
					
					stacks.put(stack, tech);
					
					return stack;
				}else {
					return null;
				}
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// Only startable techs can be selected. Clicks on owned or locked icons just
				// reopen the previous screen without changing research.
				if(unlockableTechs.contains(stacks.get(item))) pd.setCurrentResearch(stacks.get(item));
				
				if(from != null) {
					player.openInventory(from.getInventory());
				}else {
					openResearchSelect(player, from);
				}
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);

			}
			
		}
		
		// Six rows give slots 0–53. Slots 0–44 scroll, and the bottom row holds the controls.
		leaderScroller face = new leaderScroller(ChatColor.GOLD + "" + ChatColor.BOLD + "Research Selector", 6);
		
		// The info icon sits in slot 53, the bottom-right corner.
		face.addComponent(MineUtil.createInfoComponent(53, "You can always switch research if you want to! Your progress wont be reset on it! White is your active technology, all research labs you've placed will add to the progress here. Yellow means you can research it or switch to it. Black means you still need required tech to research."));
		
		// Fills the bottom row with orange panes except 47, 49, 51 and 53, which are kept for
		// left-scroll, return, right-scroll and info.
		for(int i=45; i<=53; i++) {
			if(i != 47 && i != 51 && i != 49 && i != 53) face.addComponent(new TUIComponent(i, pane));
		}
		
		ArrayList<Integer> scrollingSlots = new ArrayList<Integer>();
		for(int i=0; i<=44; i++) scrollingSlots.add(i);
		
		face.setScrollingSlots(scrollingSlots);

		class leftScroll extends TUIComponent{

			public leftScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			/**
			 * Only plays a click sound here; the same object is also registered below through
			 * setLeftComp.
			 */
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			}
			
		}
		
		leftScroll leftScroller = new leftScroll(47, TUItems.createItem(Material.ARROW, ChatColor.GOLD + "" + ChatColor.BOLD + "Scroll Left", null));
		
		class rightScroll extends TUIComponent{

			public rightScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			}
			
		}
		
		rightScroll rightScroller = new rightScroll(51, TUItems.createItem(Material.ARROW, ChatColor.GOLD + "" + ChatColor.BOLD + "Scroll Right", null));

		class returnButton extends TUIComponent{

			public returnButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				if(from != null) {
					player.openInventory(from.getInventory());
				}else {
					MainMenu.openMainMenu(player, null);
				}
			}
			
		}
		
		returnButton returnButt = new returnButton(49, TUItems.createItem(Material.SPECTRAL_ARROW, ChatColor.GOLD + "" + ChatColor.BOLD + "RETURN", null));
		face.addComponent(returnButt);
		face.addComponent(leftScroller);
		face.addComponent(rightScroller);
		face.setLeftComp(leftScroller);
		face.setRightComp(rightScroller);
		
		// Fills the scrolling slots from defineScrolling before the menu is shown to the player,
		// which also fills the stacks map used by clicks.
		face.updateScrolling();
		face.openInterface(player);
	}
	

	
}
