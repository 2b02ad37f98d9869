/*
 * Keeps each locomotive in a static registry keyed by its file name and links it by ID string to a
 * pickup station and a drop-off station. Cargo lives in an Inventory that is built lazily from
 * saved item strings and turned back into strings on save. openEditor builds the settings menu,
 * and its buttons open the cargo, read a name or timer from chat, or call selectStation; each of
 * those paths reopens the editor when it finishes. Fuel is clamped to 0..100, and a trip costs 1
 * plus 2 for each full 20 blocks of Manhattan distance.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Locomotive extends Saveable {

	private static final long serialVersionUID = -8648079383405175427L;
	/**
	 * Keyed by getID, which is the file name. The constructor and onCreate both add entries, and
	 * only removeLocomotive takes them out.
	 */
	private static HashMap<String, Locomotive> locomotives = new HashMap<>();
	
	public static void removeLocomotive(Locomotive loco) {
		locomotives.remove(loco.getID());
	}
	
	/**
	 * Returns a copy, so callers can remove locomotives while they iterate over the result.
	 */
	public static ArrayList<Locomotive> getLocomotives() {
		return new ArrayList<>(locomotives.values());
	}
	
	/**
	 * Returns null for an ID that is not registered.
	 */
	public static Locomotive getLocomotive(String id) {
		if(locomotives.containsKey(id)) {
			return locomotives.get(id);
		}
		return null;
	}

	//Miscellaneous Info
	private ArrayList<String> serializedItems =	new ArrayList<>();
	private transient Inventory inv; //Contains Items being stored, if there are any.
	private String pickupStation; //Station to pickup items at, or wait at if they are already there.
	private String dropOffStation; //Station to drop off items at.
	private int pickupTime = 0; //Time to wait to pickup items.
	private int dropOffTime = 0; // Time to wait to drop off items.
	private int timer = 0; // Timer that's used. Set by pickupTime or dropOffTime.
	/**
	 * Starts at 60. After that, setFuel keeps the value between 0 and 100.
	 */
	private int fuel = 60;
	private String locomativeName;
	
	/**
	 * A random UUID becomes the file name, so every new locomotive gets a fresh ID and registry
	 * key.
	 */
	public Locomotive() {
		super("Locomotives", UUID.randomUUID().toString());
		setLocomotiveName("Unnamed Locomotive");
		if(!locomotives.containsKey(this.getID())) {
			locomotives.put(this.getID(), this);
		}
	}
	
	/**
	 * Puts the instance in the registry unless its ID is already there, so an existing entry is
	 * never replaced.
	 */
	@Override
	public void onCreate(boolean isFirstTime) {
		if(!locomotives.containsKey(this.getID())) {
			locomotives.put(this.getID(), this);
		}
	}
	
	@Override
	public void save() {
		// The cargo is written as item strings, which createInventory reads back after loading.
		if(inv != null) {
			// Clearing first stops items from being listed twice across saves. When inv was never
			// built, the strings loaded earlier are saved unchanged, so the cargo is kept.
			serializedItems.clear();
			// Empty or invalid slots are skipped, which means slot positions are not recorded.
			for(ItemStack stack : inv.getContents()) if(TUItems.isValid(stack)) serializedItems.add(TUItems.createStackString(stack));
		}
		super.save();
	}
	
	public Inventory getInv() {
		// Built only on first use, from the saved strings.
		if(inv == null) { createInventory();
		}
		return inv;
	}
	
	/**
	 * Replaces inv outright, so calling it again drops any items not yet written back to
	 * serializedItems.
	 */
	public void createInventory() {
		// Stands in an empty list when the field is null, so the loop below runs zero times.
		if(serializedItems == null) {
			serializedItems = new ArrayList<>();
		}
		inv = TUInventory.createInventory(MineItems.goldBold() + "Locomotive Storage", 6, "Locomotive:" + this.getFileName());
		for(String itemString : serializedItems) {
			// addItem merges stacks and fills the first free slots, so items do not come back in
			// their old slot positions.
			inv.addItem(TUItems.createStackFromString(itemString));
		}
		//Clear out-dated array.
		serializedItems.clear();
	}

	/**
	 * Looked up by ID on every call. openEditor treats a null result as "Not set".
	 */
	public TrainStation getPickupStation() {
		return TrainStation.getStation(pickupStation);
	}

	public void setPickupStation(TrainStation pickupStation) {
		// Stores only the ID. A null station fails here with a NullPointerException.
		this.pickupStation = pickupStation.getID();
	}

	public TrainStation getDropOffStation() {
		return TrainStation.getStation(dropOffStation);
	}

	public void setDropOffStation(TrainStation dropOffStation) {
		this.dropOffStation = dropOffStation.getID();
	}

	public int getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(int pickupTime) {
		this.pickupTime = pickupTime;
	}

	public int getDropOffTime() {
		return dropOffTime;
	}

	public void setDropOffTime(int dropOffTime) {
		this.dropOffTime = dropOffTime;
	}

	public int getTimer() {
		return timer;
	}

	/**
	 * Both timer editors in openEditor also write here, so the timer holds whichever time was set
	 * last.
	 */
	public void setTimer(int timer) {
		this.timer = timer;
	}
	public String getLocomotiveName() {
		return locomativeName;
	}
	public void setLocomotiveName(String locomotiveName) {
		this.locomativeName = locomotiveName;
	}
	
	/**
	 * station is the station the editor was opened from. The return button and the station picker
	 * both use it, and every edit reopens this method so the labels show the new values.
	 */
	public void openEditor(Player player, TrainStation station) {
		//Player selects station from it's stations, toggle if it's a pickup or drop off station.
		TUInterface face = new TUInterface(MineItems.goldBold() + "Locomotive Editor", 3);
		
		class inventoryButton extends TUIComponent {

			public inventoryButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
				// Opens the live cargo Inventory itself, so the player's changes become the cargo
				// and are kept as strings at the next save.
				player.openInventory(getInv());
			}
			
		}
		face.addComponent(new inventoryButton(2, TUItems.createItem(Material.CHEST,MineItems.goldBold() + "Locomotive Inventory", TUItems.basicLore(MineUtil.colon("Click", "Open Inventory")))));
		class nameButton extends TUIComponent {

			public nameButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				class chatInput extends ChatInput {

					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						// The chat text is taken as the name exactly as typed.
						setLocomotiveName(message);
						player.playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
						// Rebuilds the whole menu so the name button shows the new name.
						openEditor(player, station);
					}
					
				}
				chatInput input = new chatInput("Enter the new locomotive name in chat now!", false);
				input.start(player);
			}
			
		}
		face.addComponent(new nameButton(11, TUItems.createItem(Material.PAPER, MineItems.goldBold() + "Locomotive Name",
				TUItems.basicLore(MineUtil.colon("Click", "Set Name"), MineUtil.colon("Current Name", this.getLocomotiveName())))));
		// Stays "Not set" when no ID is stored or the ID no longer resolves to a station.
		String pickupName = "Not set";
		if(this.getPickupStation() != null) {
			pickupName = this.getPickupStation().getStationName();
		}
		class pickupButton extends TUIComponent {

			public pickupButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				selectStation(player, "Pickup", station);
			}
			
		}
		
		face.addComponent(new pickupButton(4, TUItems.createItem(Material.COMPASS, MineItems.goldBold() + "Pickup Station",
				TUItems.basicLore(MineUtil.colon("Click", "Pick Station"), MineUtil.colon("Set Station", pickupName)))));
		
		String dropOffName = "Not set";
		if(this.getDropOffStation() != null) {
			dropOffName = this.getDropOffStation().getStationName();
		}
		class dropButton extends TUIComponent {

			public dropButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				selectStation(player, "Dropoff", station);
			}
			
		}
		
		face.addComponent(new dropButton(6, TUItems.createItem(Material.RECOVERY_COMPASS, MineItems.goldBold() + "Dropoff Station",
				TUItems.basicLore(MineUtil.colon("Click", "Set Station"), MineUtil.colon("Dropoff Station", dropOffName)))));
		
		//Pickup time
		class pickupTime extends TUIComponent {

			public pickupTime(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				class chatInput extends ChatInput {

					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						// For example, "30" sets both the pickup time and the timer to 30, and
						// "-1" is handled by the branch below. Any other text changes nothing, yet
						// the "Timer updated" message is still sent. A digit string larger than
						// Integer.MAX_VALUE would make Integer.valueOf throw
						// NumberFormatException.
						if(TUMaths.containsOnlyNumber(message)) {
							setPickupTime(Integer.valueOf(message));
							// Setting the timer too makes the countdown restart from the new
							// value.
							setTimer(Integer.valueOf(message));
						}
						if(message.equals("-1")) {
							setPickupTime(-1);
							setTimer(-1);
						}
						player.sendMessage(ChatColor.GREEN + "Timer updated");
						openEditor(player, station);
					}
					
				}
				chatInput input = new chatInput("Enter the new timer now, enter only numbers or -1.", false);
				input.start(player);
			}
			
		}
		face.addComponent(new pickupTime(13, TUItems.createItem(Material.CLOCK, MineItems.goldBold() + "Pickup Time",
				TUItems.basicLore(MineUtil.colon("Click", "Set Timer"), MineUtil.colon("Current Timer", String.valueOf(this.getPickupTime())),
						ChatColor.GRAY + "If set to -1, it'll wait until full."))));
		
		//Dropoff time
		class droppTime extends TUIComponent {

			public droppTime(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				class chatInput extends ChatInput {

					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						// Works the same way as the pickup timer, and it also overwrites the
						// shared timer.
						if(TUMaths.containsOnlyNumber(message)) {
							setDropOffTime(Integer.valueOf(message));
							setTimer(Integer.valueOf(message));
						}
						if(message.equals("-1")) {
							setDropOffTime(-1);
							setTimer(-1);
						}
						player.sendMessage(ChatColor.GREEN + "Timer updated");
						openEditor(player, station);
					}
					
				}
				chatInput input = new chatInput("Enter the new timer now, enter only numbers or -1.", false);
				input.start(player);
			}
			
		}
		face.addComponent(new droppTime(15, TUItems.createItem(Material.CLOCK, MineItems.goldBold() + "Dropoff Time",
				TUItems.basicLore(MineUtil.colon("Click", "Set Timer"), MineUtil.colon("Current Timer", String.valueOf(this.getDropOffTime())),
						ChatColor.GRAY + "If set to -1, it'll wait until full."))));
		
		class returnButton extends TUIComponent {

			public returnButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				// Sends the player back to the station's own inventory.
				player.openInventory(station.getInventory());
				player.playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
			}
			
		}
		
		face.addComponent(new returnButton(22, TUItems.createItem(Material.SPECTRAL_ARROW, MineItems.goldBold() + "Return")));
		
		
		ItemStack pane = TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, " ");
		ItemStack white = TUItems.createItem(Material.WHITE_STAINED_GLASS_PANE, " ");
		// Fills the bottom row, slots 18 to 26, except slot 22, which holds the return button.
		for(int i = 18; i < 27; i++) {
			if(i != 22) {
				face.addComponent(new TUIComponent(i, pane));
			}
		}
		// Uses i = 1, 3, 5, 7 and 10, 12, 14, 16, which places white panes between the buttons in
		// slots 2, 4, 6 and 11, 13, 15.
		for(int i = 1; i <= 7; i = i + 2) {
			face.addComponent(new TUIComponent(i, white));
			face.addComponent(new TUIComponent(i + 9, white));
		}
		
		face.openInterface(player);
	}
	
	/**
	 * selectType must be "Pickup" or "Dropoff" to change a field. Any other value changes nothing,
	 * but the click still reopens the editor. Only the stations whose IDs are in
	 * editor.connectedStations are offered.
	 */
	public void selectStation(Player player, String selectType, TrainStation editor) {
		ItemStack pane = TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, "", null);
		//Add each possible station to the scroller.
		ArrayList<TrainStation> stations = new ArrayList<>();
		// Iterates over a copy, so the loop is unaffected if the station's list changes meanwhile.
		for(String stationID : new ArrayList<>(editor.connectedStations)) {
			stations.add(TrainStation.getStation(stationID));
		}
		IdentityHashMap<ItemStack, TrainStation> stacks = new IdentityHashMap<>();
		//Format them into an item interface.
		class leaderScroller extends TUInterfaceScrolling {

			public leaderScroller(String name, int rows) {
				super(name, rows);
			}

			@Override
			public ItemStack defineScrolling(int i) {
				// Indexes past the end of the list return null, which leaves that slot empty.
				if(stations.size() > i) {
					TrainStation station = stations.get(i);
					ItemStack stack = TUItems.createItem(Material.CARTOGRAPHY_TABLE, MineItems.goldBold() + station.getStationName());
					// Each station item is mapped back to its station when it is drawn, so a click
					// can find which station was chosen; by identity, as two stations may share a name.
					stacks.put(stack, station);
					return stack;
				}
				return null;
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				if(selectType.equals("Pickup")) {
					setPickupStation(stacks.get(item));
				}
				if(selectType.equals("Dropoff")) {
					setDropOffStation(stacks.get(item));
				}
				openEditor(player, editor);
			}
			
		}
		
		leaderScroller face = new leaderScroller(ChatColor.GOLD.toString() + ChatColor.BOLD + "Select Train Station", 6);
		//Fill the bottom row with panes, leaving room for the scroll buttons.
		for(int i = 45; i <= 53; i++) {
			// Slots 48 and 50 are left free for the scroll arrows.
			if(i != 48 && i != 50) {
				face.addComponent(new TUIComponent(i, pane));
			}
		}
		
		ArrayList<Integer> scrollingSlots = new ArrayList<>();
		
		// Slots 0 to 44, the top five rows, show up to 45 stations per page.
		for(int j = 0; j <= 44; j++) {
			scrollingSlots.add(j);
		}
		face.setScrollingSlots(scrollingSlots);
		
		class leftScroll extends TUIComponent {

			public leftScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				// This handler only plays a click. The component is registered through setLeftComp
				// below.
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
			}
			
		}
		leftScroll leftScroller = new leftScroll(48,TUItems.createItem(Material.ARROW, ChatColor.GOLD.toString() + ChatColor.BOLD + "Scroll Left", null));
		
		class rightScroll extends TUIComponent {

			public rightScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
			}
			
		}
		rightScroll rightScroller = new rightScroll(50, TUItems.createItem(Material.ARROW, ChatColor.GOLD.toString() + ChatColor.BOLD + "Scroll Right", null));
		
		face.addComponent(leftScroller);
		face.addComponent(rightScroller);
		face.setLeftComp(leftScroller);
		face.setRightComp(rightScroller);
		// Runs after the slots and the arrows are set, so the first page is drawn with all of them
		// in place.
		face.updateScrolling();
		
		face.openInterface(player);
	}

	/**
	 * The item players place inside a train station.
	 */
	public static ItemStack getLocomotiveStack() {
		return TUItems.createItem(Material.CHEST_MINECART, MineItems.goldBold() + "Locomotive",
				TUItems.basicLore(ChatColor.GOLD + "Industrial Component", ChatColor.DARK_GRAY + "Place inside of a Train Station to use!"));
	}

	/**
	 * The same value as the UUID chosen in the constructor.
	 */
	public String getID() {
		return this.getFileName();
	}

	public int getFuel() {
		return fuel;
	}

	public void setFuel(int fuel) {
		// For example, 130 becomes 100 and -5 becomes 0.
		if(fuel > 100) {  fuel = 100; }
		if(fuel < 0  ) {  fuel = 0;   }
		this.fuel = fuel;
	}
	
	public boolean hasFuel(Location from, Location destination) {
		// With 60 fuel, a trip passes while its cost is at most 60. That means distance/20 is at
		// most 29, so any distance up to 599 blocks passes.
		if(this.tripFuel(from, destination) <= this.getFuel()) {
			return true;
		}
		return false;
	}
	
	public void useFuel(Location from, Location destination) {
		// Fuel is not checked first. An unaffordable trip leaves the fuel at 0 because setFuel
		// clamps it.
		this.setFuel(this.getFuel() - this.tripFuel(from, destination));
	}
	
	public int tripFuel(Location from, Location destination) {
		int distance = TUMaths.getManhattanDistance(from, destination);
		// The integer division happens first. A distance of 45 gives 45/20 = 2, so the cost is 2*2
		// + 1 = 5; any distance under 20, including zero, costs 1.
		return (distance/20 * 2) + 1;
	}
}
