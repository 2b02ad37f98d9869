/*
 * Builds the in-game guide: a six-row scrolling chest menu whose top row holds four category
 * buttons and whose middle three rows page through item stacks describing game mechanics or
 * example factories. The stack lists live in catSets, keyed by a category name that is also the
 * button's material name, so populateGuideCategorys must run before any menu is opened or the
 * lookup in getCategoryStack has no list to read. The selected category is held as a "CAT:" tag on
 * the interface; buttons rewrite that tag and refresh the scroll, and defineScrolling reads it
 * back for each slot. Two static maps remember per player the last category and the last example
 * factory, so reopening the guide restores where the player was.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuideMenu {

	/**
	 * Per-player full tag such as "CAT:BOOK", written on every category button click and read only
	 * when a freshly built interface has no category tag yet; nothing here ever removes entries.
	 */
	public static HashMap<UUID,String> lastGuide = new HashMap<UUID,String>();
	/**
	 * Per-player display name of the last example factory opened from the DROPPER category; it is
	 * removed whenever the guide is opened with openLastExample false.
	 */
	public static HashMap<UUID,String> lastFactory = new HashMap<UUID,String>();
	
	/**
	 * The main-menu tracking is written before any branch, so it is recorded even when the method
	 * returns early into an example factory. With openLastExample true and a stored factory, no
	 * guide interface is built at all.
	 */
	public static void openGuideMenu(Player player, boolean openLastExample) {
		
		// Set Tracking
		MainMenu.lastMenu.put(player.getUniqueId(), "Guide");
		
		// Open Last Factory
		if(openLastExample) {
			// If nothing is stored, the flag is ignored and the normal guide opens instead.
			if(lastFactory.containsKey(player.getUniqueId())) {
				ExampleFactorys.openExampleFactory(player, lastFactory.get(player.getUniqueId()));
				return;
			}
		} else {
			// Opening normally forgets the example, so a later openLastExample call falls through
			// to the guide.
			lastFactory.remove(player.getUniqueId());
		}
		
		// Create Scrolling Interface
		TUInterfaceScrolling face = getScrollingFace(player);
		
		// Open for player
		face.openInterface(player);
		
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// UI Methods
	
	private static TUInterfaceScrolling getScrollingFace(Player player) {
		
		// Create Scrolling Interface
		TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.goldBold() + "Minetorio Guide", 6) {
			
			// Supplies the stack for one scroll position. On a fresh interface no category tag
			// exists yet, so the first call seeds it and sets the button highlights; later calls
			// skip that block because the tag is then present.
			@Override
			public ItemStack defineScrolling(int index) {
				
				// The result is treated as the whole tag, e.g. "CAT:PAPER", since it is split on
				// the colon below.
				String tag = getTag("CAT:");
				
				if(tag == null) {
					
					if(lastGuide.containsKey(player.getUniqueId())) {
						tag = lastGuide.get(player.getUniqueId());
					} else {
						tag = "CAT:PAPER";
					}
					
					// Adding the tag is what stops this setup block from running again for the
					// same interface.
					addTag(tag);
					
					// Each of the four buttons in slots 1, 3, 5 and 7 is rebuilt, but only the one
					// matching the seeded tag gets glow; with lastGuide holding "CAT:BOOK", only
					// slot 3 glows.
					if(hasTag("CAT:PAPER")) {
						TUMaths.addGlow(getComponent(1).getLinkedStack());
					}
					getComponent(1).createItemStack();
					if(hasTag("CAT:BOOK")) {
						TUMaths.addGlow(getComponent(3).getLinkedStack());
					}
					getComponent(3).createItemStack();
					if(hasTag("CAT:KNOWLEDGE_BOOK")) {
						TUMaths.addGlow(getComponent(5).getLinkedStack());
					}
					getComponent(5).createItemStack();
					if(hasTag("CAT:DROPPER")) {
						TUMaths.addGlow(getComponent(7).getLinkedStack());
					}
					getComponent(7).createItemStack();
					
				}
				
				// The part after the colon is the catSets key, e.g. "CAT:KNOWLEDGE_BOOK" gives
				// "KNOWLEDGE_BOOK". A null return leaves that scroll slot without an item.
				return (getCategoryStack(tag.split(":")[1], index));
				
			}
			
			// Clicks in the scroll area open something only in the DROPPER category; in the other
			// three categories the stacks are read-only text and the click just plays a sound.
			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				
				// The item's display name, stripped of colour codes, is used as the example key,
				// so "Chest Sorting" from populateGuideCategory is the name passed on.
				if(hasTag("CAT:DROPPER")) {
					
					// Open Example Menu
					String example = ChatColor.stripColor(item.getItemMeta().getDisplayName());
					
					ExampleFactorys.openExampleFactory(player, example);
					// Recording the example lets openGuideMenu(player, true) return straight to it
					// later.
					lastFactory.put(player.getUniqueId(), example);
					
				}
				
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				
			}
			
		};
		
		// Add Side Buttons
		TUIComponent leftScroll = createLeftScroll();
		// Both arrows are added as ordinary components and also handed to the scrolling interface
		// as its left and right controls; their own click handlers only play a sound.
		TUIComponent rightScroll = createRightScroll();
		face.addComponent(leftScroll);
		face.addComponent(rightScroll);
		face.setLeftComp(leftScroll);
		face.setRightComp(rightScroll);
		
		// Slots 9 to 17 fill the second row with blank white panes, separating the category
		// buttons from the scroll rows that start at 18.
		for(int i = 9; i < 18; i++) {
			face.addComponent(pane(Material.WHITE_STAINED_GLASS_PANE, i));
		}
		// The bottom row gets orange panes everywhere except 47, 49 and 51, which hold the two
		// scroll arrows and the return arrow.
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 45));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 46));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 48));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 50));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 52));
		face.addComponent(pane(Material.ORANGE_STAINED_GLASS_PANE, 53));
		
		face.addComponent(createReturnArrow());
		
		// Add Category Buttons
		face.addComponent(createCategoryButton(Material.PAPER, "Getting Started", 1, "Start here if your new!"));
		// Each button's material name doubles as its category key, so PAPER, BOOK, KNOWLEDGE_BOOK
		// and DROPPER must match the keys used in populateGuideCategorys.
		face.addComponent(createCategoryButton(Material.BOOK, "Basic Concepts", 3, "Covers many mechanics in an overhead view."));
		face.addComponent(createCategoryButton(Material.KNOWLEDGE_BOOK, "Advanced Mechanics", 5, "This covers mechanics in more depth."));
		face.addComponent(createCategoryButton(Material.DROPPER, "Factory Examples", 7, "Some example factory setups!"));
		
		// The white pane placed at slot 13 by the loop above is taken out and an info component
		// put in its place.
		face.removeComponent(13);
		face.addComponent(MineUtil.createInfoComponent(13, "Guides are intended to be read from first to last, but "
				+ "you can always skip around. Click on example factories to see simple setups!"));
		
		// The 27 slots from getScrollingSlots cover rows three to five; setting them before
		// updateScrolling means the first refresh fills exactly those slots.
		face.setScrollingSlots(getScrollingSlots());
		
		// Update View
		face.updateScrolling();
		
		// The interface is returned unopened; openGuideMenu opens it for the player.
		return face;
		
	}
	
	/**
	 * Walks the top-row slots 0 to 8, skipping empty ones, removes every enchantment from each
	 * linked stack and rebuilds the displayed item. Category buttons call this before adding glow
	 * to themselves, so one button stays highlighted.
	 */
	private static void deselectAll(TUInterface face) {
		for(int i = 0; i < 9; i++) {
			TUIComponent comp = face.getComponent(i);
			if(comp == null) {
				continue;
			}
			ItemStack stack = comp.getLinkedStack();
			stack.removeEnchantments();
			comp.setLinkedStack(stack);
			comp.createItemStack();
		}
	}
	
	/**
	 * A filler item whose display name is a single space.
	 */
	private static TUIComponent pane(Material mat, int slot) {
		ItemStack itemStack = TUItems.createItem(mat, " ");
		return new TUIComponent(slot, itemStack);
	}
	
	/**
	 * Scroll-left arrow fixed at slot 47; its handler adds only a click sound.
	 */
	private static TUIComponent createLeftScroll() { ItemStack itemStack = TUItems.createItem(Material.ARROW, MineItems.goldBold() + "Scroll Left");
		return new TUIComponent(47, itemStack) {
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
			}
		};
	}
	
	/**
	 * Scroll-right arrow fixed at slot 51; its handler adds only a click sound.
	 */
	private static TUIComponent createRightScroll() { ItemStack itemStack = TUItems.createItem(Material.ARROW, MineItems.goldBold() + "Scroll Right");
		return new TUIComponent(51, itemStack) {
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
			}
		};
	}
	
	/**
	 * Return arrow at slot 49 plays a click and reopens the main menu with a null second argument.
	 */
	private static TUIComponent createReturnArrow() {
		ItemStack itemStack = TUItems.createItem(Material.SPECTRAL_ARROW, MineItems.redBold() + "Return");
		return new TUIComponent(49, itemStack) {
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				MainMenu.openMainMenu(player, null);
				return;
			}
		};
	}
	
	/**
	 * Builds a top-row button whose lore is the description wrapped at 45 in dark grey. Its click
	 * handler switches the interface's category tag, stores it in lastGuide, refreshes the scroll
	 * and moves the glow onto itself.
	 */
	private static TUIComponent createCategoryButton(Material mat, String name, int slot, String desc) {
		
		ItemStack itemStack = TUItems.createItem(mat, MineItems.goldBold() + name);
		ArrayList<String> lore = new ArrayList<String>();
		java.util.List<String> descLines = MineUtil.wrapText(desc, 45);
		for(String str : descLines) {
			lore.add(ChatColor.DARK_GRAY + str);
		}
		TUItems.addLore(itemStack, lore);
		
		return new TUIComponent(slot, itemStack) {
			
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				// The previous category tag is dropped before the new one is added, because
				// defineScrolling reads a single "CAT:" tag.
				getTuface().removeTag("CAT:");
				getTuface().addTag("CAT:" + mat.toString());
				lastGuide.put(player.getUniqueId(), "CAT:" + mat.toString());
				((TUInterfaceScrolling)getTuface()).updateScrolling();
				// deselectAll also strips this button, since its slot lies in 0 to 8, so the glow
				// must be added back after it.
				GuideMenu.deselectAll(getTuface());
				// The glow is applied to the stack captured when the button was built, then linked
				// and redrawn.
				ItemStack stack = TUMaths.addGlow(itemStack);
				setLinkedStack(stack);
				createItemStack();
			}
			
		};
		
	}
	
	/**
	 * Three loops over 18 to 26 with offsets 0, 9 and 18 give 18 to 26, 27 to 35 and 36 to 44, row
	 * by row, 27 slots in all.
	 */
	private static ArrayList<Integer> getScrollingSlots() {
		
		ArrayList<Integer> slots = new ArrayList<Integer>();
		
		for(int i = 18; i <= 26; i++) {
			slots.add(i);
		}
		for(int i = 18; i <= 26; i++) {
			slots.add(i+9);
		}
		for(int i = 18; i <= 26; i++) {
			slots.add(i+18);
		}
		
		return slots;
		
	}
	
	/**
	 * With DROPPER holding two stacks, index 1 gives 1 >= 1 and returns the second stack, while
	 * index 2 gives 1 >= 2 and returns null. The category must already be a key in catSets.
	 */
	private static ItemStack getCategoryStack(String category, int index) {
		// size()-1 >= index is the same as index < size; a negative index would still reach get and
		// throw.
		if(catSets.get(category).size()-1 >= index) {
			return catSets.get(category).get(index);
		} else {
			return null;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// Item Stack Inits
	
	private static HashMap<String, ArrayList<ItemStack>> catSets = new HashMap<>();
	
	/**
	 * Fills catSets with all four lists the menu can show; it has to run before getCategoryStack
	 * reads any of them.
	 */
	public static void populateGuideCategorys() {
		populateGuideCategory("PAPER");
		populateGuideCategory("BOOK");
		populateGuideCategory("KNOWLEDGE_BOOK");
		populateGuideCategory("DROPPER");
	}
	
	/**
	 * Builds a fresh list and replaces the map entry, so calling it again rebuilds that category
	 * rather than appending. A string other than the four keys stores an empty list.
	 */
	public static void populateGuideCategory(String category) {
		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
		
		// PAPERS //
		
		if(category.equals("PAPER")) {
			// The order of these add calls is the order the stacks appear in the scroll slots,
			// starting at slot 18.
			stacks.add(createGuideItemStack(Material.STONE_PICKAXE, "First Steps", "The first thing you should do when getting started is to gather a resources. "
					+ "Over gathering is a great idea! Gather 1 stack of each at least, iron, copper & smooth stone. Youll need 3 glass and 2 furnaces as well."));
			stacks.add(createGuideItemStack(Material.CRAFTING_TABLE, "Second Steps", "Now since you have the required resources to get the bare minamum, craft 2 combustion engines, a basic assembler and a research lab."));
			stacks.add(createGuideItemStack(Material.LOOM, "Third Steps", "With these devices you can now craft Automation Science at a crafting table and then research some tech in the research lab! The combustion engines will power everything. The basic assembler will be used for some ingredients needed. Make sure to place them close together!"));
			stacks.add(createGuideItemStack(Material.BREWING_STAND, "Research", "Science packs are important to progressing your technology. It is unlocked by converting "
					+ "science packs into tech progression. Once you hit 100% progression you unlock that tech. You can only progress the research if you have 1 of each required science pack in the research labs!"));
			stacks.add(createGuideItemStack(Material.YELLOW_CONCRETE, "Research Tips", "You are going to need alot of resources to tech up, take the time to setup automation, otherwise you will be hand crafting alot and moving alot by hand."));
			stacks.add(createGuideItemStack(Material.DROPPER, "First Automation", "You can automate something easily right off the bat! Movers! They just take stone and furnaces. Take the time to setup a small mover factory. Use furnaces to smelt stone once, and then move it using movers to smelt it again. Then use a crafter to create movers automatically! Even if you have to hand feed the setup coal and cobblestone it will save you alot of time!"));
			stacks.add(createGuideItemStack(Material.OBSERVER, "Power Alternatives", "You could invest into solar power, you will need very little automation science for it. It would also be wise to research batteries to as solar on it's own suffers from night time and from daily cloud forecast. You can check the forecast anytime by right clicking a solar panel." ));
			stacks.add(createGuideItemStack(Material.OBSERVER, "Power Pylons", "Power pylons are critical to expanding your power grid in decent range. They are very cheap to make, they can also give some in depth information about your connected power grid."));
			stacks.add(createGuideItemStack(Material.SHEARS, "Wire Tool", "A wiretool is very important, it can show your power grid so you can see how far your power reaches. It also lets you see your power usage at a glance by simply looking at a device."));
			stacks.add(createGuideItemStack(Material.POTION, "Logistics", "Once you unlock logistics alot of technology will become available for research. A great goal after having mover automation setup is to work on a better power source. Steam power is very important, you will need alot of fuel for this though. You can invest heavily into solar if you want but you will need alot of batteries and good weather for it to work at scale."));
			stacks.add(createGuideItemStack(Material.DRIED_KELP_BLOCK, "Fuel Alternatives", "After getting logistics unlocked you gain access to a bit of tech. You could automate a tree farm to produce charcoal for steam power, or you could gather kelp blocks for power too. Steam power is critical for the power usage you will need for any sizeable factory and it really isn't to hard to get too." ));
			stacks.add(createGuideItemStack(Material.HOPPER, "Steam Power 1", "Steam power uses a few things to work. First you will need a pump, a boiler and 3 steam engines, along with 6 grindstones. You will also need a material like granite, andesite or diorite. These blocks are used as pipes. First you will need a pump setup over some water."));
			stacks.add(createGuideItemStack(Material.POLISHED_ANDESITE, "Steam Power 2", "Make sure to place a andesite wall above the pump. Then make a connection of walls all the way to your boiler. You will need a polished andesite block to act as a junction, this allows liquids to enter devices connected to the polished blocks. Make sure to fuel the boiler, now it will convert water into steam!"));
			stacks.add(createGuideItemStack(Material.SMOKER, "Steam Power 3", "With the steam you will need to make a pipe connection from the boiler to 3 steam engines. Do it the same way you did for the pump connection! Once steam reaches the steam engines they will begin producting loads of power! You will need to place 2 grindstone on each steam engine so it can vent the steam properly otherwise it's power output is stunted." ));
			stacks.add(createGuideItemStack(Material.GREEN_CONCRETE, "Major Milestone", "Automated steam power is a major milestone. Your now ready to go for some really big technologies. You will need to make factories to automate Automation Science Packs and Logistic Science Packs to get some of the better techs, as their costs are becoming steep."));
		}
		
		// BOOKS //
		
		if(category.equals("BOOK")) {
			// The BOOK category is built the same way; only the entries differ.
			stacks.add(createGuideItemStack(Material.DROPPER, "Movers", "Movers are super important, they can move items from containers like chests and furances, to belts and other devices. Carpet is used as a belt, having a sheep farm is actually pretty important."));
			stacks.add(createGuideItemStack(Material.DROPPER, "Motorized Movers", "Movers with repeaters above them are motorized, so all of the connected carpet from their front face will move items like a conveyor belt. NEVER have two motorized movers using the same belts. The belt will not work and will behave wildy!"));
			stacks.add(createGuideItemStack(Material.DROPPER, "Grabbers", "Movers that have their back face towards a belt, will grab off that belt if it is motorized and has items on the belt. It will grab from whichever side is closer unless both sides of the belt face into the mover. Movers in this setup are called grabbers as they grab from the belt. Grabbers will levers above them will grab from both sides of the belt regardless of which side is closer."));
			stacks.add(createGuideItemStack(Material.DROPPER, "Inserters", "Movers that have their face towards a belt are called inserters if they are not motorized. The belts will insert there item onto the belt if there isnt a item there already, it can only insert into the side of the belt that is closer, however you can use a lever above this to allow it to insert onto both sides."));
			stacks.add(createGuideItemStack(Material.REPEATER, "Repeaters", "Motorized movers can have a repeater above them, by default with delay 0 set, the mover will insert items onto both sides of the belt if possible. You can control if it goes to the left or right side only by changing the delay. You can also have it alternate sides by using delay 4."));
			stacks.add(createGuideItemStack(Material.GRANITE_SLAB, "Auto Miner", "An auto miner is a powerful device, on it's own though it isn't very useful. You will need to design a system to support its output. Crushing all of its stone down into sand is very useful with sifters for getting some early game iron and gold. Stone alone is needed to make movers for logistic science packs as well."));
			stacks.add(createGuideItemStack(Material.ANDESITE_SLAB, "Deep Drills", "Deep drills are a mid game miner, they require alot of tech to get working in harmony. They require lubricant to operate but have the added benefit of extracting mass amounts of a specific raw resource. These are key for massing iron and copper for the very expensive techs."));
			stacks.add(createGuideItemStack(Material.WHITE_WOOL, "BAAA!", "A nice early game factory is a auto carpet crafting factory. You need alot of carpet early game so you can belt around items in your factory. Really you just need an auto shearer powered nearby some sheep, and then move the wool into a crafter that makes carpet, and move the carpet into a chest using another mover and your done. You will need to chunk in some shears hear and there but its well worth it."));
			stacks.add(createGuideItemStack(Material.LOOM, "Automation", "This might sound obvious but automation is very important for progressing at a resonable rate. If you are progressing slowly stop trying to bum rush the tech you want, instead see if you can automate some of the things your doing by hand, moving items around, crafting, traveling etc. Sometimes slowing down actually speeds you up."));
			stacks.add(createGuideItemStack(Material.SMOOTH_STONE, "Need for Speed", "Smooth stone and concrete speed the player up when walking on it, it isn't huge but in a large factory the small amount it speeds you up saves you alot of time walking. Consider making pathways to speed up your travel time. Concrete is double the speed of smooth stone."));
			stacks.add(createGuideItemStack(Material.CHEST_MINECART, "Trains!", "Train stations are the holy grail of moving items. These stations allow you to move stacks of items from far away, ideally you want to setup a factory to proccess resources. These resources will come from trains. So instead of building the factory on the resources, bring the resources to your factory. As training in resources is alot easier to setup then building a whole new factory."));
			stacks.add(createGuideItemStack(Material.PURPUR_SLAB, "Devices Strong Together", "Most devices do 1 simple thing. While on their own they dont do much however with other devices complex factories can be made." ));
			stacks.add(createGuideItemStack(Material.IRON_ORE, "Resource Zones", "Resource zones are created when using a seismic charge in an unscanned chunk. If you find a resource zone it will create a zone where you can gather resources using deep drills. These resource zones can have thousands of raw iron, gold, redstone or even oil. Resource zones have a minamum range between each other and they can run out. Trains are important here."));
			stacks.add(createGuideItemStack(Material.IRON_TRAPDOOR, "Industrial Components", "It would be a very wise idea to automate iron gear wheels, iron plates, copper plates and copper cables. You will need alot of them for pretty much any devices that are not early game. Now its easier said then done, but try dividing up your copper and iron instead of just putting all of it into one basic assembler and crafting one thing." ));
			stacks.add(createGuideItemStack(Material.CHEST, "Automated Storage", "With movers you can easily setup automated storage systems, movers use their inventory as a filter list, so you can restrict items a mover can move by placing inside of it. You can invert it from an allow list to a deny list by right clicking it with a wire tool."));
		}
		
		// KNOWLEDGE BOOKS //
		
		if(category.equals("KNOWLEDGE_BOOK")) {
			// The KNOWLEDGE_BOOK category; its first entry works through the pump and boiler
			// ratio: 100 water per 3 seconds is about 33 per second against a boiler's 30 per
			// second.
			stacks.add(createGuideItemStack(Material.DIAMOND, "Ratios", "A lot of devices when used together have ratios at which they can work in harmony together. "
					+ "For example a water pump can produce up to 100 water per action which happens in 3 seconds. So it produces "
					+ "33 water per second. A boiler uses 30 water per action, which is in 1 second. Therefore 1 water pump is needed "
					+ "per boiler. But you may have noticed the 3 left over water, at a small scale this ratio works, but at a larger scale "
					+ "you could reduce the pumps slightly and be more effecient as a result."));
			stacks.add(createGuideItemStack(Material.LOOM, "Oil Processing", "Oil is quite a procces, but when its completed you get access to insane power. This is great late game power. You will need to use multiple oil refineries to break the oil down into petrol. Heavy oil breaks down into light oil and light oil breaks down into petrol. Petrol can then be used in petroleum engines. Which produces alot of power. Petrol is also used for creating plastic bars. Which are vital for red circuits."));
			stacks.add(createGuideItemStack(Material.RAW_IRON, "Resource Zone Chances", "Iron resource zones are found commonly in cold biomes, however you can go into any biome and inside of caves if you use a seismic charge you have a high chance to create a resource zone that normally would be hard to find in that biome. The same applies to copper but copper is commonly found in savannas and plain biomes but it can be found everywhere. Gold can be found in caves underground however it cannot be mined from deep drills unless the deep drill is beneath -32 on the y level. Redstone is similar as it can only be found in caves however you can use surface deep drills to extract redstone. Coal is found most commonly in swamps but can also be found in forests at an okay rate."));
			stacks.add(createGuideItemStack(Material.OBSERVER, "Overdriving", "You can overdrive motorized movers to increase their speed by placing a overdriver with its face facing the device. Placing 3 overdrivers on a mover will 4x its speed. You can also overdrive most devices by placing them, for example you can over drive an autominer to allow it to mine up to 4x faster." ));
		}
		
		// DROPPER //
		
		if(category.equals("DROPPER")) {
			// These titles, with colours stripped, are the names scrollingActionClick passes to
			// openExampleFactory, so changing a title changes which example it asks for.
			stacks.add(createGuideItemStack(Material.CHEST, "Chest Sorting", "This example shows a simple chest sorting system!"));
			stacks.add(createGuideItemStack(Material.FURNACE, "Auto Smelting", "This example shows a simple  auto smelting system!"));
		}
		
		// Runs for every category string, including unknown ones, so the key always exists after
		// this call.
		catSets.put(category, stacks);
	}
	
	/**
	 * Same layout as a category button but with white lore lines instead of dark grey, wrapped at
	 * the same width of 45.
	 */
	private static ItemStack createGuideItemStack(Material mat, String name, String desc) {
		ItemStack stack = TUItems.createItem(mat, MineItems.goldBold() + name);
		ArrayList<String> lore = new ArrayList<String>();
		java.util.List<String> descLines = MineUtil.wrapText(desc, 45);
		for(String str : descLines) {
			lore.add(ChatColor.WHITE + str);
		}
		TUItems.addLore(stack, lore);
		return stack;
	}
	
}
