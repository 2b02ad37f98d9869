/*
 * Builds read-only diagrams of example factory layouts in a six-row chest-style interface, one
 * layout per factory type name. openExampleFactory builds a fresh interface through getFace.
 * getFace fills the bottom row with orange panes, adds a return arrow, lays out the type-specific
 * blocks through populateScreen, and then adds a shared mover-direction info item. Each example
 * block is an item whose lore holds an optional yellow note above a white description. Grid
 * positions follow slot = row * 9 + column, so neighbouring slots show blocks that are adjacent in
 * the build.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ExampleFactorys {
	
	/**
	 * A new interface is built on every call, so no layout state is shared between players or
	 * openings.
	 */
	public static void openExampleFactory(final Player player,String factoryType) {
		final TUInterface tgFace = getFace(factoryType);
		tgFace.openInterface(player);
	}
	
	/**
	 * Six rows give slots 0 to 53; the loop covers 45 to 53, the bottom row, which frames the
	 * example area in rows 0 to 4.
	 */
	private static TUInterface getFace(final String type) {
		final TUInterface face = new TUInterface(MineItems.goldBold() + type, 6);
		for (int slot = 45; slot <= 53; slot++) {
			face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, slot));
		}
		face.addComponent(createReturnArrow());
		populateScreen(face,type);
		
		return face;
	}
	
	private static TUIComponent pane(final Material mat, final int slot) {
		// The single-space name makes the pane a blank filler rather than a labelled item.
		final ItemStack itemStack = TUItems.createItem(mat, " ");
		return new TUIComponent(slot, itemStack);
	}
	
	private static TUIComponent createReturnArrow() {
		final ItemStack itemStack =
				TUItems.createItem(Material.SPECTRAL_ARROW, MineItems.redBold() + "Return");
		// Slot 50 is in the bottom row, so this component is added after the pane already placed
		// there by the loop.
		return new TUIComponent(50, itemStack) {
			@Override
			public void onLeftClick(final Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				GuideMenu.openGuideMenu(player, false);
			}
		};
	}
	
	/**
	 * Both the note and the description are wrapped at 45 characters per lore line. The yellow
	 * note lines are followed by a blank line that separates them from the white description
	 * lines.
	 */
	private static void createExampleComp(final TUInterface face, final int slot, final Material mat, final String name, final String note, final String desc) {
		final ItemStack stack = TUItems.createItem(mat, MineItems.goldBold() + name);
		final ArrayList<String> lore = new ArrayList<>();
		// Only null skips the note block; an empty note still passes this check, so the blank
		// separator line is still added.
		if(note != null) {
			for(String line : MineUtil.wrapText(note, 45)) {                
				lore.add(ChatColor.YELLOW + line);
			}
			lore.add(" ");
		}				
		for(String line : MineUtil.wrapText(desc, 45)) {                
			lore.add(ChatColor.WHITE + line);
		}
		TUItems.addLore(stack, lore);
		face.addComponent(new TUIComponent(slot, stack));
	}
	
	private static void setBelt(final TUInterface face, final int slot, final Material mat) {
		// Belts always pass a null note, so their lore holds only the description.
		createExampleComp(face, slot, mat, "Belt", null, "Belts can move items like a conveyor when connected to motorized belt!");
	}
	
	private static void setMover(final TUInterface face, final int slot, final String note) {
		createExampleComp(face, slot, Material.DROPPER, "Mover ", note, "This mover grabs an item from a container or device from behind it and moves it into another container or device in front of it.");
	}
	
	private static void setInserter(final TUInterface face, final int slot, final String note) {
		createExampleComp(face, slot, Material.DROPPER, "Mover - Inserter", note, "This mover type moves items from behind it from a contianer, device or belt and inserts it onto a belt. When a lever is placed above it, it can insert to both sides of the belt.");
	}
	
	private static void setGrabber(final TUInterface face, final int slot, final String note) {
		createExampleComp(face, slot, Material.DROPPER, "Mover - Grabber", note, "This mover type grabs items from behind it from a belt and places it into a device, belt or container in front of it. When a lever is placed above it, it can grab from both sides of the belt.");
	}
	
	private static void setMotor(final TUInterface face, final int slot, final String note) {
		createExampleComp(face, slot, Material.DROPPER, "Mover - Motorized", note, "Make sure to place a repeater above this mover! This type of mover makes all of the carpet connected to its front face turn into a conveyor belt! Motorized movers should never share the same belt. It will still work like an inserter though to the belt!");
	}
	
	private static void setChest(final TUInterface face, final int slot, final String note) {
		createExampleComp(face, slot, Material.CHEST, "Chest", note, "Chests can have items moved into and out of them via movers. Movers can grab items from behind it in other chests, belts, devices and much more!");
	}
	
	/**
	 * The two checks are independent, exact, case-sensitive matches. Any other type name gets only
	 * the frame, the arrow and the info item, and a null type throws at equals.
	 */
	private static void populateScreen(final TUInterface face, final String factoryType) {		
		if(factoryType.equals("Chest Sorting")) {
			chestSorting(face);			
		}
		if(factoryType.equals("Auto Smelting")) {
			autoSmelter(face);
		}
		// Slot 48 is also in the bottom row, so this info item is added after that slot's pane.
		face.addComponent(MineUtil.createInfoComponent(48, "Mover direction is heavily implied in the UI! Do not use the item direction in the UI to indicate the direction of the mover. Instead the movers facing direction is generally towards the adjacent item. So if there is a belt to the left of a mover and nothing to the right of the mover, then the direction of the mover is to the left, despite the items static right facing direction.", true));
	}
	
	/**
	 * Columns 4 to 6 form three stacks: grabbers 13 to 15 (row 1), furnaces 22 to 24 (row 2),
	 * grabbers 31 to 33 (row 3) and belts 40 to 42 (row 4). Ore goes from chest 9 through inserter
	 * 10 onto belt 11 and along the top-row belt to slot 6. The motor at 29 (row 3, column 2) sits
	 * under belt 20, and fuel chest 38 sits below it.
	 */
	private static void autoSmelter(final TUInterface face) {
		setChest(face, 9, "This chest should have raw ore in it.");
		setChest(face, 38, "This chest should have charcoal, coal or a fuel source in it.");
		setChest(face, 44, "This chest will have all of your smelted ores in it.");
		for(final int slot : new int[] {20,11,2,3,4,5,6,40,41,42}) {
			setBelt(face, slot, Material.WHITE_CARPET);
		}
		setInserter(face, 10, "This inserter will place raw ore on the left side of the belt.");
		setMotor(face, 29, "Make sure to set the repeater position to 3 so that it only places on the right side of the belt.");
		for(final int slot : new int[] {13,14,15}) {
			setGrabber(face, slot, "A lever is required above this mover so it can grab both fuel and a smeltable. You don't have to but it would be wise to have filters on each furnace for each raw ore. This will prevent the belt from a stand still because the furnaces can't accept a different ore then it's smelting.");
		}
		for(final int slot : new int[] {31,32,33}) {
			setGrabber(face, slot, "A lever here is optional but could be used to deposit items on both sides of the belt.");
		}
		// The inserter at 43 feeds from belt 42 into output chest 44 at the right end of row 4.
		setInserter(face, 43, "");
		// The furnaces are plain stacks with no name or lore, so they show no explanation.
		face.addComponent(new TUIComponent(22, new ItemStack(Material.FURNACE)));
		face.addComponent(new TUIComponent(23, new ItemStack(Material.FURNACE)));
		face.addComponent(new TUIComponent(24, new ItemStack(Material.FURNACE)));
		// Slot 8 is the top-right corner, outside the belt path that ends at slot 6.
		face.addComponent(MineUtil.createInfoComponent(8, "No power is required for this setup! However you do need to make sure your output chest doesn't backup, if it does it could stop this smelting proccess. Let's say you need ingots, but all there is nothing but copper on the belts. You could either add more storage for the resources or make individual Auto Smelting factories for each resource. This would prevent backups. The backing up could be annoying as you could need those iron ingots in your factory elsewhere!"));
	}
	
	private static void chestSorting(final TUInterface face) {
		final Material mat = Material.WHITE_CARPET;
		// Row 0 is belt from end to end. Slots 9 and 18 extend it down the left column, and slots
		// 17 and 26 extend it down the right column.
		for(int slot = 0; slot <= 8; slot++) {
			setBelt(face, slot, mat);
		}

		setBelt(face, 9, mat);
		setBelt(face, 18, mat);
		setBelt(face, 17, mat);
		setBelt(face, 26, mat);

		setChest(face, 36, "This chest is your drop box, drop any items into here for sorting. ");
		setChest(face, 44, "This chest is anything that wasnt sorted out. ");

		// Each storage chest sits directly below one filtering grabber: for example, grabber 10
		// (row 1, column 1) feeds chest 19 (row 2, column 1).
		for(int slot = 19; slot <= 25; slot++) {
			setChest(face, slot, "This chest stores the filtered item out here. ");
		}

		for(int slot = 10; slot <= 16; slot++) {
			setGrabber(face, slot, "This mover needs to have a filter on it for the specific item you want to store in the connected chest. It also needs a lever above it so it can grab from both sides of the belt. ");
		}

		// Slot 35 (row 3, column 8) sits under belt 26 and above leftover chest 44.
		setGrabber(face, 35, "This grabber will grab items that where not filtered out and put them into the connected chest.");
		// Slot 27 (row 3, column 0) sits under belt 18 and directly above drop chest 36.
		setMotor(face, 27, "This will take items from the drop chest and place them on the belt, you could set it so it only dispenses item on the right side of the belt by setting the delay to 3 on the repeater, this would avoid having to use levers on the grabbers, however your sorting speed drops in half. ");

		face.addComponent(MineUtil.createInfoComponent(40, "This system requires no power to work! This is a very good investment early game! You can easily upgrade this setup as well!"));
	}
}
