/*
 * Defines the base for block-bound machines: each instance is tied to one block location, saved
 * through Saveable and listed in two static registries. The constructor registers a device, and
 * onCreate restarts a reloaded one by scheduling compute, which then runs once per second. Each
 * run checks the block still matches, works out power, joins or builds a PowerGrid, counts down to
 * the subclass action (repeated up to four times by overdrive) and redraws the UI. Inventory
 * contents live in inv while running and in the serialized strItems map between storeAll and
 * recreateAll. Liquid storage is a per-type amount clamped to a per-type maximum.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.PowerGrid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Subclasses supply stackDescription, updateUI and action; the other hooks default to doing
 * nothing.
 */
public abstract class Device extends Saveable{

 	private static final long serialVersionUID = -8432590091722449941L;
	protected Material materialType = Material.CRAFTING_TABLE;
	protected String deviceName = "Device";
 	private String location;
 	private String failReason = "None";
 	private ArrayList<Integer> inputSlotNumbers = new ArrayList<Integer>();
 	private ArrayList<Integer> outputSlotNumbers = new ArrayList<Integer>();
 	private ArrayList<Integer> clickableSlots = new ArrayList<Integer>();
 	private int uiSize = 3;
 	private int idlePower = 0;
 	private int actionPower = 0;
 	private int powerGen = 0;
 	private int actionTimer = 0;
 	/**
 	 * Field initializers run in declaration order, so actionTimer is still 0 when this roll is
 	 * taken; setActionTimer later overwrites timer.
 	 */
 	private int timer = TUMaths.rollRange(0, actionTimer);
 	public int lastGen = 0;
 	private boolean removed = false;
 	private boolean useUI = false;
 	private boolean allowOpen = false;
 	private boolean powered = false;
 	private boolean refreshInv = false;
 	private boolean needsPower = false;
 	private boolean producingPower = false;
 	private boolean consumingPower = false;
 	private int gridRange = 0;
 	/**
 	 * Not saved, so after a load the device has no grid until tickGrid runs in compute.
 	 */
 	private transient PowerGrid powerGrid = null;
 	private boolean storeForm = true;
 	private boolean usingAutoUI;
 	
 	/**
 	 * Forces one UI render on the first compute run even with no viewers or nearby players.
 	 */
 	private transient boolean firstRender = true;
 	private transient Location cachedLocation;
 	public transient Inventory inv = null;
 	/**
 	 * Keyed by Location equality, so lookups must use the exact block coordinates that getLocation
 	 * returns.
 	 */
 	private static HashMap<Location, Device> allDevices = new HashMap<Location, Device>();
 	/**
 	 * Holds the same devices as allDevices in insertion order; getDevicesREADONLY hands out this
 	 * live list rather than a copy.
 	 */
 	private static ArrayList<Device> readDevices = new ArrayList<Device>();
 	
 	/**
 	 * A liquid type is accepted only once it has a key here; the matching maximum must exist in
 	 * maxLiquids, because getMaxLiquid unboxes it directly.
 	 */
 	private HashMap<LiquidType, Integer> storedLiquids = new HashMap<LiquidType, Integer>();
 	private HashMap<LiquidType, Integer> maxLiquids = new HashMap<LiquidType, Integer>();
  	private boolean allowPowerIndicator = true;
 	private String placerUUID = null;
  	private boolean turnedOn = true;
  	
 	public enum LiquidType{
 		WATER,
 		OIL,
 		STEAM,
 		
 		HEAVYOIL,
 		LIGHTOIL,
 		PETROL,
 		
 		LUBRICANT,
 	}
 	
 	/**
 	 * The save key is the utility location string with every "/" replaced by "=="; a null location
 	 * turns saving off, marks the data for deletion and skips registration.
 	 */
 	public Device(Location loc) {
 		super("Device Data",  TUMaths.locationString(loc, "UTILITY").replace("/", "=="));
 		
 		if (loc != null) {
 			this.location = TUMaths.locationString(loc);
 	 		Device.addDevice(this);
 		}else {
 			setSave(false);
 			setDelete(true);
 		}

	} 	

 	
 	@Override
 	public void onCreate(boolean isFirstTime) {
  			// A false flag means the device was loaded from storage: it is registered again, and
  			// after 100 ticks overdrive resets to 0 and the tick loop starts. Only this path
  			// starts compute.
  			if (!isFirstTime) {
	  			Device.addDevice(this);
	  			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
	  				public void run() {
	  					setOverDrive(0);
	  					compute();
	  				}
	  			},100L);
	  		}
 	  		// Runs one tick later on both paths, so subclasses get postCreate after construction
 	  		// finishes.
 	  		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
 	  			public void run() {
 	  				postCreate(isFirstTime);
 	  			}
 	  		},1L);
 	}
 	public void postCreate(boolean isFirstTime) {}
 	
 	/**
 	 * Each call starts another repeating task, running at once and then every 20 ticks; the task
 	 * ends only when the removed flag is seen.
 	 */
 	public void compute() {
 		if (inv == null) {
 			this.recreateInv();
 		}
 		new BukkitRunnable() {
 			public void run() {
 				
 				
 				if (removed) {
 					cancel();
 				} else {			
	 				// Validation, grid ticking and UI redraws are skipped unless a player is
	 				// within 64 blocks, apart from one forced first pass each.
	 				boolean nearby = TUMaths.isPlayerNearby(getLocation(), 64);
	 				// If the block no longer matches materialType, the device cleans up, removes
	 				// its icon and deletes itself, and this run returns early.
	 				if (nearby || !ranValidation){
	 					ranValidation = true;
	 					if (materialType != null) {
		 	 					if (!(materialType.equals(getLocation().getBlock().getType()))) {
		 	 						cleanup();
		 	 						iconCleanup();
		 	 						removeDevice();
		 	 						return;
		 	 					} 						
	 					}
	 			}
	 				
	 			// powered is false only when the power system is on, the device needs power,
	 			// idlePower is positive and the grid is missing or short; e.g. idle 5 against a
	 			// grid with 3 leaves it unpowered.
	 			if (MineMain.usingPowerSystem()) {
	 				if (isNeedsPower()) {
	 					powered = false;
	 					if (getIdlePower() > 0) {
	 						if (getGrid() != null &&  getGrid().hasPower(getIdlePower())) {
	 							getGrid().consumePower(Device.this, getIdlePower());
	 							powered = true;
	 						}
	 					} else {
	 						powered = true;
	 					}
	 				} else {
	 					powered = true;
	 				}
	 			} else {//Not using power system
	 				powered = true;
	 			}			
	 			
	 			// Only the "Not Enough Power" reason is cleared here; reasons set by subclasses
	 			// stay until replaced.
	 			if (!powered) {
	 				failReason = "Not Enough Power";
	 			} else if (failReason.equals("Not Enough Power")) {
	 				failReason = "None";
	 			}
	 			
	 			if (nearby || !hasTicked) {
	 				//Prevents rebuilding the grid
	 				tickGrid();
	 				hasTicked = true;
	 			}
	 			
	 			visualUpdate(nearby);
	 			playerNearbyUpdate(nearby);
	 			
	 			// Reset every second so consumingPower shows "Active" in the info icon only if
	 			// action set it again this cycle.
	 			setConsumingPower(false);
	 			// An actionTimer of 0 means the device never runs action.
	 			if (actionTimer == 0) {
	 				//do nothing
	 			}else {
	 				// Counts down once per run; with actionTimer 10, action fires every tenth run,
	 				// i.e. every 10 seconds.
	 				timer--;
	 				if (timer<=0) {
	 					timer = actionTimer;
	 					
	 					if (nearby && !isPowered()) {
	 						if (TUMaths.isPlayerNearby(getLocation(), 32)) {
	 							spawnInactiveParticles(); 						
	 						}	 						
	 					}
	 					
	 					// action is called whether or not the device is powered, so subclasses
	 					// check isPowered themselves.
	 					if (isPowered()) {
	 						failReason = "None";
	 					}
	 					
	 					if (isTurnedOn()){
	 						overDriveAction();
	 					}else {
	 						failReason = "Turned Off - Battery Monitor";
	 					}
	 				}
	 			}
	 			
	 			// Redraws only when a player is near and the inventory has viewers, or on the
	 			// first render; getInventory builds inv if needed.
	 			if ((nearby || firstRender ) && (getInventory().getViewers().size() > 0 || firstRender)) {
	 				// Clearing wipes every slot, items included, before updateUI redraws it.
	 				if (isRefreshInv()) {
	 					inv.clear();					
	 				}	
	 				updateUI();
	 				firstRender =false;
	 			}							
	 			
 			}
			
 		}}.runTaskTimer(MineMain.getPlugin(), 0L, 20L);
 	}
 	
 	/**
 	 * With drive d above 0, d+1 actions are spread across one second at integer spacing 20/(d+1);
 	 * d=3 gives ticks 5, 10, 15, 20 and d=2 gives 6, 12, 18. Otherwise action runs once now.
 	 */
 	private void overDriveAction() {
 		if (getEffectiveDrive() > 0) {
	 		for (int i = 0; i <= getEffectiveDrive();i++) {
	 			long delay = 20/(getEffectiveDrive() + 1); 
	 			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {	
	 				public void run() {
	 					action();
	 				}
	 			}, (delay * (i + 1)));
	  			
	 		}
 		}else {
  				action();
  		} 		
 	}
 	
 	/**
 	 * Replaces inv with a new inventory titled from deviceName; nothing from the old inventory is
 	 * carried over.
 	 */
 	public void recreateInv() {
		inv =TUInventory.createInventory(ChatColor.GOLD + "" + ChatColor.BOLD +deviceName , uiSize,deviceName);
 	}
 	
 	/**
 	 * Picks the biggest grid among devices in range, keeping the first seen on ties. This device
 	 * is always in that list at distance 0, so its own grid is a candidate and can be the
 	 * connector.
 	 */
 	private void tickGrid() {
 		PowerGrid largestGrid = null;
 		Device connector = null;
 		for (Device localDevice : this.getNearbyDevices()) {
 			if (localDevice.getGrid() != null) {
 				if (largestGrid  == null) {
 					largestGrid = localDevice.getGrid();
 					connector = localDevice; 				}else{
 						if (localDevice.getGrid().gridSize() > largestGrid.gridSize()) {
 							largestGrid = localDevice.getGrid();
 							connector = localDevice;
 						}
 				}
 			}			
 		}
 		// A non-source member leaves when no longer connected or when a strictly larger grid is in
 		// range; a grid source leaves only for a strictly larger grid.
 		if (this.powerGrid != null) {
 			 if (!this.powerGrid.isGridSource(this)) {
 				if (!this.powerGrid.isConnected(this)) {
 					this.powerGrid.removeDevice(this);
 					this.powerGrid = null;
 				} else if (this.powerGrid.gridSize() <largestGrid.gridSize()) {
 					this.powerGrid.removeDevice(this);
 					this.powerGrid = null;
 				}	 				
 			}else if (this.powerGrid.gridSize() <largestGrid.gridSize()) {
 					this.powerGrid.removeDevice(this);
 					this.powerGrid = null;
 			} 
 		}
 		// With no grid it joins the largest one through the connector, or starts a new PowerGrid
 		// built around itself.
 		if (this.powerGrid == null) {
 			if (largestGrid != null) {
 				this.powerGrid = largestGrid;
 				largestGrid.addDevice(this, connector);
 			} else {
 				this.powerGrid = new PowerGrid(this);
 			}
 		}
  	}
 	
 	/**
 	 * Clears only this reference; the grid's own membership is not touched here.
 	 */
 	public void removeFromGrid() {
 		this.powerGrid = null;
 	}
 	public abstract ArrayList<String> stackDescription();
 	public abstract void updateUI();
 	public abstract void action();
 	public void visualUpdate(boolean nearbyPlayer) {
 		//Visual update method - particles and the like
 		//Occurs after grid compute
 	}
 	public void playerNearbyUpdate(boolean nearbyPlayer) {
  	}
  	public void cleanup() {
 	}
 	
 	/**
 	 * Parsed once and cached; a clone is returned so callers such as spawnInactiveParticles can
 	 * move it without altering the cache.
 	 */
 	public Location getLocation() {
 		if (cachedLocation == null) {
 			cachedLocation = TUMaths.getStringLocation(location);
 		}
 		return cachedLocation.clone();
 	}
 	
 	public Inventory getInventory() {
 		if (this.inv == null) {
 			this.recreateInv();
 		}
 		return inv;
 	}
 	
 	public void setInputSlots(ArrayList<Integer> slots) {
 		inputSlotNumbers = slots;
 	}
 	
 	public void setOutputSlots(ArrayList<Integer> slots) {
 		outputSlotNumbers= slots;
 	}
 	public void setClickableSlots(ArrayList<Integer> slots) {
 		clickableSlots = slots;
 	}
 	
 	/**
 	 * Same scan as getInputItems but clones each stack; getInputItems returns the stacks exactly
 	 * as getItem gives them.
 	 */
 	public ArrayList<ItemStack> getInputItemsAsClones() {
 		ArrayList<ItemStack> inputItems  = new ArrayList<ItemStack>();
 		Inventory inv = getInventory();
 		for (int i : new ArrayList<Integer>(inputSlotNumbers)) {
 			if (TUItems.isValid(inv.getItem(i))) {
 				inputItems.add(inv.getItem(i).clone());
 			}
 		}
 		return new ArrayList<ItemStack>(inputItems);
 	}
 	
 	public ArrayList<ItemStack> getInputItems() {
 		ArrayList<ItemStack> inputItems  = new ArrayList<ItemStack>();
 		Inventory inv = getInventory();
 		for (int i : new ArrayList<Integer>(inputSlotNumbers)) {
 			if (TUItems.isValid(inv.getItem(i))) {
 				inputItems.add(inv.getItem(i));
 			}
 		}
 		return new ArrayList<ItemStack>(inputItems);
 	}
 	
 	/**
 	 * Returns the first empty output slot in list order, or -1 when every output slot is filled.
 	 */
 	public int getOutputSlot() {
  		for(int i : new ArrayList<Integer>(outputSlotNumbers)) {
 			if (!TUItems.isValid(getInventory().getItem(i))) {
 				return i;
 			}
 		}
  		return -1;
 	}
 	
  	/**
  	 * Same as getOutputSlot but over the input slots.
  	 */
  	public int getInputSlot() {
  		for(int i : new ArrayList<Integer>(inputSlotNumbers)) {
 			if (!TUItems.isValid(getInventory().getItem(i))) {
 				return i;
 			}
 		}
  		return -1;
 	}

  	/**
  	 * Counts only empty output slots; input slots are not included.
  	 */
  	public int openSlotCount() {
  		int count = 0;
  		for(int i : new ArrayList<Integer>(outputSlotNumbers)) {
 			if (!TUItems.isValid(getInventory().getItem(i))) {
 				count++;
 			}
 		}
  		return count;
 	}
  	
  	public ArrayList<ItemStack> getOutputItems() {
 		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
 		for (int i : new ArrayList<Integer>(outputSlotNumbers)) {
 			if (getInventory().getItem(i) != null) {
 				if (!getInventory().getItem(i).getType().equals(Material.AIR)) {
 					stacks.add(getInventory().getItem(i));
 				}
 			}
 			
 		}
 		return stacks;
 	}
 	
  	//Removes the first output item from the ui
	public ItemStack removeOutputItem(ItemStack stack) {
		for (int i : new ArrayList<Integer>(outputSlotNumbers)) {
			if (getInventory().getItem(i) != null && !getInventory().getItem(i).getType().equals(Material.AIR)) {		
				ItemStack removed = getInventory().getItem(i);
				getInventory().setItem(i, new ItemStack(Material.AIR));
				return removed;
			}
		}
		return null;
	}
 	
 	public boolean isRemoved() {
 		return removed;
 	}
 	 	
 	//Forcibly removes it from existence and invalidates the class reference
  	public void removeDevice() {
 		if (getGrid() != null) {
 			getGrid().removeDevice(this);
 		}
 		Device.readDevices.remove(this);
 		Device.allDevices.remove(getLocation());
 		removed = true;
 		getFile().delete();
 		remove();
 	}
 	
 	public boolean isClickableSlot(int slot) {
 		for (int i : new ArrayList<Integer>(clickableSlots)) {
 			if (i == slot) {
 				return true;
 			}
 		}
 		return false;
 	}
 	
 	public String getFailReason() {
 		return failReason;
 	}

 	public void setFailReason(String failReason) {
 		this.failReason = failReason;
 	}
 	
 	
 	/**
 	 * Builds a fresh inventory and restores the serialized stacks into their slots, then empties
 	 * strItems; with storeForm off the new inventory stays empty.
 	 */
 	public void recreatePhysicalForm() {
 		recreateInv();
 		if (isStoreForm()) {
 			for (Integer slot : strItems.keySet()) {
 				ItemStack stack = TUItems.createStackFromString(strItems.get(slot));
 				inv.setItem(slot, stack);
 			}
 			strItems.clear();
 		}
 	}
 	
 	/**
 	 * inv must already exist, since it is read directly rather than through getInventory; only
 	 * non-air slots are written.
 	 */
 	public void storePhysicalForm() {
 		if (isStoreForm()) {
 			for (int i = 0;  i < inv.getSize(); i++) {
 				ItemStack stack  = inv.getItem(i);
 				if (stack != null && !stack.getType().equals(Material.AIR)) {
 					strItems.put(i, TUItems.createStackString(stack));
 				}
 			}
 		}
 	}
 	
 	/**
 	 * Also resets the countdown, so the first action comes a full period after this call.
 	 */
 	public void setActionTimer(int seconds) {
 		actionTimer = seconds;
 		timer = seconds;
 	}
 	
 	public int getActionTimer() {
 		return actionTimer;
 	}
 	
 	public int getCurrentTimer() {
 		return timer;
 	}
 	
 	/**
 	 * Returns a new set each call, so registry changes during iteration do not affect it.
 	 */
 	public static HashSet<Device> getDevices(){
 		return new HashSet<Device>(allDevices.values());
 	}
 	
 	public static ArrayList<Device> getDevicesREADONLY(){
 		return readDevices;
 	}
 	
 	/**
 	 * Matches deviceName exactly, colour codes and case included.
 	 */
 	public static ArrayList<Device> getDevices(String name){
 		ArrayList<Device> devices = new ArrayList<Device>();
 		for (Device device : Device.getDevices()) {
 			if (device.deviceName.equals(name)) {
 				devices.add(device);
 			}
 		}
 		return devices;
 	}
 	
	/**
	 * A device counts as nearby if the Manhattan distance is within either device's grid range;
	 * e.g. own range 5, other range 2, distance 4 is included. This device includes itself.
	 */
	public ArrayList<Device> getNearbyDevices() {
		ArrayList<Device> devices = new ArrayList<Device>();
		Location refLocation = null;
		for (Device device: Device.getDevicesREADONLY()) {
			if (refLocation ==null) {
				refLocation = this.getLocation();
			}
			Location devLocation = device.getLocation();
			if (TUMaths.getManhattanDistance(devLocation, refLocation) <= device.getGridRange()) {
				devices.add(device);
			} else if (TUMaths.getManhattanDistance(devLocation, refLocation)  <= this.getGridRange()){
				devices.add(device);
			}
		}
		return devices;
	}
 	
 	/**
 	 * Uses only the given range and scans a snapshot of the registry.
 	 */
 	public static ArrayList<Device> getNearbyDevices(Location loc, int range) {
 		ArrayList<Device> devices = new ArrayList<Device>();
 		for (Device device: Device.getDevices()) {
 			if (TUMaths.getManhattanDistance(loc, device.getLocation()) <= range) {
 				devices.add(device);
 			}
 		}
 		return devices;
 	}
 	
 	
 	/**
 	 * A second device at an occupied location is ignored, so the first registration wins and
 	 * re-registering on reload adds no duplicate.
 	 */
 	private static void addDevice(Device device) {
 		if (!allDevices.containsKey(device.getLocation())) {
 			Device.allDevices.put(device.getLocation(), device);	
 			Device.readDevices.add(device);
 		}
 	}
 		
 	//Checks if a location is a device
 	public static boolean isDevice(Location loc) {
 		return Device.allDevices.containsKey(loc);
 	}

 	//returns the device at the location if it exists
 	public static Device getDevice(Location loc) {
 		if (Device.allDevices.containsKey(loc)) {
 			return Device.allDevices.get(loc);
 		}
 		return null;
 	}
 	
 	/**
 	 * Linear search by inventory equality; getInventory creates inventories for devices that lack
 	 * one along the way.
 	 */
 	public static Device getDevice(Inventory inv) {
 		for (Device device : Device.getDevices()) {
 			if (device.getInventory().equals(inv)) {
 				return device;
 			}
  		}
 		return null;
 	}
 	
 	public static void recreateAll() {
  		for (Device device : Device.getDevices()) {
 			device.recreatePhysicalForm();
 		}
 	}
 	
 	/**
 	 * Icons and subclass state are cleaned up before items are serialized.
 	 */
 	public static void storeAll() {
 		for (Device device: Device.getDevices()) {
  			device.cleanup();
  			device.iconCleanup();
 			device.storePhysicalForm();
 		}
 	} 
 	
 	public ItemStack getDeviceStack() {
 		ItemStack stack = TUItems.createItem(this.materialType, MineItems.industrialColor + "" + ChatColor.BOLD + this.deviceName, null);
 		MineItems.addDesc(stack, this);
 		for (String desc : new ArrayList<String>(stackDescription())) {
 			TUItems.addLore(stack, MineItems.descColor + desc);
 		}
 		return stack;
 	}

 	/**
 	 * Requires the exact coloured bold name used by getDeviceStack plus a lore line reading
 	 * "Industrial Device" with colours ignored.
 	 */
 	public static boolean isDeviceStack(ItemStack stack, String deviceName) {
 		if (stack != null) {
 			if (TUItems.hasName(stack, MineItems.industrialColor + "" + ChatColor.BOLD + deviceName, true, false)) {
 				if(TUItems.hasLoreLineNoColor(stack, "Industrial Device")) {
 					return true;
 				}
 			}
 		}
 		return false;
 	}
 
 	//Used for determining if its clickable, returns if it uses the UI system to run its actions
 	public boolean isUseUI() {
 		return useUI;
 	}

 	public void setUseUI(boolean useUI) {
 		this.useUI = useUI;
 	}
 	//If there is a ui to open
 	public boolean isOpenable() {
 		return allowOpen;
 	}

 	public void setOpenable(boolean allowOpen) {
 		this.allowOpen = allowOpen;
 	}
 	
 	public int getIdlePower() {
 		return idlePower;
 	}

 	/**
 	 * A positive value also sets needsPower; zero or a negative value leaves needsPower as it was.
 	 */
 	public void setIdlePower(int idlePower) {
 		if (idlePower > 0) {
 			setNeedsPower(true);
 		}
 		this.idlePower = idlePower;
 	}

 	public boolean isPowered() {
 		return powered;
 	}

 	public void setPowered(boolean powered) {
 		this.powered = powered;
 	}
 	//The distance from this device that the device can project its power grid to another part
 	public int getGridRange() {
 		return gridRange;
 	}

 	public void setGridRange(int gridRange) {
 		this.gridRange = gridRange;
 	}

 	/**
 	 * With the power system off every device reports the shared MineMain.freePower grid instead of
 	 * its own.
 	 */
 	public PowerGrid getGrid() {
 		if (MineMain.usingPowerSystem()) {
 			return powerGrid;
 		}else {
 			return MineMain.freePower;
 		}

 	}

 	public boolean isRefreshInv() {
 		return refreshInv;
 	}

 	public void setRefreshInv(boolean refreshInv) {
 		this.refreshInv = refreshInv;
 	}

 	public boolean isNeedsPower() {
 		return needsPower;
 	}

 	public void setNeedsPower(boolean needsPower) {
 		this.needsPower = needsPower;
 	}

 	public boolean isStoreForm() {
 		return storeForm;
 	}

 	public void setStoreForm(boolean storeForm) {
 		this.storeForm = storeForm;
 	}
 	
 	private transient boolean hasTicked = false;
 	private transient boolean ranValidation = false;
 
 	private HashMap<Integer, String> strItems = new HashMap<Integer,String>();

 	/**
 	 * Sets up a 27-slot layout: row 0 (slots 0-8) is input, row 2 (18-26) is output, and both rows
 	 * are clickable; row 1 is left for useAutoUI.
 	 */
 	public void useAutoSlots() {
 		
 		ArrayList<Integer> slots = new ArrayList<Integer>();
 		ArrayList<Integer> inputs = new ArrayList<Integer>();
  		for (int i = 0; i <= 8;i++) {
  			slots.add(i);
  			inputs.add(i);
 			slots.add(i+18);
 		}
 		setClickableSlots(slots);
 		
 		ArrayList<Integer> outputs = new ArrayList<Integer>();
 		for (int j = 18; j <= 26;j++) {
 			outputs.add(j);
 		}
 		setOutputSlots(outputs);
		setInputSlots(inputs);
		
		this.setUsingAutoUI(true);
 	}
 	
 	/**
 	 * Fills the middle row with orange panes and then puts the info icon over slot 13.
 	 */
 	public void useAutoUI() {
 		for (int i = 9; i <= 17;i++) {
 			getInventory().setItem(i,  TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, " ", null));
 		}
 		
 		getInventory().setItem(13, createInfoIcon());
 	}
	public int getActionPower() {
		return actionPower;
	}

	public void setActionPower(int actionPower) {
		if (actionPower > 0) {
 			setNeedsPower(true);
 		}
		this.actionPower = actionPower;
	}

	/**
	 * Power, timer and grid lines appear only when the power system is on; grid power above 1000
	 * is shortened by simplifyNumber, and extraInfoLore is always appended last.
	 */
	public ItemStack createInfoIcon() {
		ArrayList<String> lore = new ArrayList<String>();
		
		if (MineMain.usingPowerSystem()) {
			lore.add(ChatColor.GOLD + "Action Time: " + ChatColor.WHITE + getCurrentTimer() + "s" + "/" + getActionTimer() + "s");
			
			if (isConsumingPower()) {
				lore.add(ChatColor.GOLD + "Power Usage: " + ChatColor.WHITE + getActionPower() + " (Active)");
			}else {
				lore.add(ChatColor.GOLD + "Power Usage: " + ChatColor.WHITE + getIdlePower() + " (Idle)");
			}
			
			if (getGrid() != null) {
				int connections = getGrid().deviceConnections.size();
				lore.add(ChatColor.GOLD + "Grid Connections: " + ChatColor.WHITE + connections);

				
				int gridPower = getGrid().getPower() + getGrid().batteryPower();
				if (gridPower> 1000) {
					lore.add(ChatColor.GOLD + "Grid Power: " + ChatColor.WHITE + TUMaths.simplifyNumber(gridPower));
					
				}else {
					lore.add(ChatColor.GOLD + "Grid Power: " + ChatColor.WHITE + gridPower);					
				}
				
			}else {
				lore.add(ChatColor.GOLD + "Grid Connected: " + ChatColor.WHITE + false);				
			}
			
			if (!failReason.equals("None")) {
				lore.add(ChatColor.RED+ "- " + failReason);	
			}
		}
		

		for (String string : extraInfoLore()) {
			lore.add(string);
		}
		
		
		return TUItems.createItem(Material.REDSTONE_LAMP, ChatColor.WHITE + "" + ChatColor.BOLD+ "Device Information", lore);
	}
	
	/**
	 * Subclasses override to add their own lines at the end of the info icon.
	 */
	public ArrayList<String> extraInfoLore(){
		return new ArrayList<String>();
	}

	public int getPowerGen() {
		return powerGen;
	}

	public void setPowerGen(int powerGen) {
		this.powerGen = powerGen;
	}

	public boolean isProducingPower() {
		return producingPower;
	}

	public void setProducingPower(boolean producingPower) {
		this.producingPower = producingPower;
	}

	public boolean isConsumingPower() {
		return consumingPower;
	}

	public void setConsumingPower(boolean consumingPower) {
		this.consumingPower = consumingPower;
	}
	
	public String getName() {
		return deviceName;
	}
	
  	/**
  	 * All three tasks share one Location and move it up 0.33 before spawning, so particles appear
  	 * at 1.33, 1.66 and 1.99 above the block at ticks 0, 10 and 20.
  	 */
  	public void spawnInactiveParticles() {
  		Location loc = this.getLocation();
  		loc.add(0.5,1,0.5);
		for (int i = 0;  i < 3; i ++) {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				public void run() {
  			 		loc.add(0,0.33,0);
  					loc.getWorld().spawnParticle(MineMain.version.getInactiveParticle(), loc, 1,0,0,0,0.00001);					
		 		}
			}, 10L * i);
			
		}
	}

	public boolean isUsingAutoUI() {
		return usingAutoUI;
	}

	public void setUsingAutoUI(boolean usingAutoUI) {
		this.usingAutoUI = usingAutoUI;
	}
	
	public ArrayList<LiquidType> getLiquidTypes(){
		return new ArrayList<LiquidType>(storedLiquids.keySet());
	}
	
	/**
	 * Resets the stored amount to 0 even if the type was already registered.
	 */
	public void addLiquidType(LiquidType type, int max) {
		storedLiquids.put(type, 0);
		maxLiquids.put(type, max);
	}
	
	public int getStoredLiquid(LiquidType type) {
		if (storedLiquids.containsKey(type)) {
			return storedLiquids.get(type);
		}
		return 0;
	}
	
	/**
	 * Clamps to the range 0 to max: with max 100, a value of 130 stores 100 and -5 stores 0.
	 */
	public void setStoredLiquid(LiquidType type, int to) {
		if (to <= getMaxLiquid(type)) {
			if (to < 0) {
				storedLiquids.put(type, 0);
			} else {
				storedLiquids.put(type, to);
			}
		} else {
			storedLiquids.put(type, getMaxLiquid(type));
		}
	}
	
	public int getMaxLiquid(LiquidType type) {
		return maxLiquids.get(type);
	}
	
	public void setMaxLiquid(LiquidType type, int max) {
		maxLiquids.put(type, max);
	}
	
	/**
	 * Goes through the clamp, so excess is lost: 90 stored with max 100 plus 20 leaves 100.
	 */
	public void addLiquid(LiquidType type, int amount) {
		int stored = getStoredLiquid(type);
		setStoredLiquid(type, stored + amount);
	}
	
	public void removeLiquid(LiquidType type, int amount) {
		setStoredLiquid(type, getStoredLiquid(type)-amount);
	}
	
	/**
	 * Unknown types count as 0, so any request above 0 fails.
	 */
	public boolean hasLiquid(LiquidType type, int amount) {
		if (getStoredLiquid(type) >= amount) {
			return true;
		}
		return false;
	}
	
	public boolean acceptsLiquid(LiquidType type) {
		return storedLiquids.containsKey(type);
	}
	
	//The level of multiplier of the recipe
	private int overDrive = 0;
	
	/**
	 * Values above 3 are capped at 3; values of 0 or below make overDriveAction run a single
	 * action.
	 */
	public int getEffectiveDrive() {
		int drive = getOverDrive();
		if (drive > 3) {
			drive = 3;
		}
		return drive;
	}
	
	
	public int getOverDrive() {
		return overDrive;
	}

	public void setOverDrive(int overDrive) {
		this.overDrive = overDrive;
	}
	
	public boolean isAllowPowerIndicator() {
		return allowPowerIndicator;
	}

	public void setAllowPowerIndicator(boolean allowPowerIndicator) {
		this.allowPowerIndicator = allowPowerIndicator;
	}

	/**
	 * Drops input and output stacks at the device without clearing its inventory; a
	 * CombustionGenerator also drops its linked furnace's fuel, smelting and result stacks.
	 */
	public void dropInventory() {
		World world = getLocation().getWorld();
		Location dropLoc = getLocation();
		
		for (ItemStack stack : getInputItems()) {
			world.dropItemNaturally(dropLoc, stack);
		}
		for (ItemStack stack : getOutputItems()) {
			world.dropItemNaturally(dropLoc, stack);
		}
		
		if (this instanceof CombustionGenerator) {
			CombustionGenerator cg = (CombustionGenerator)this;
			if (cg.linkedFurnace != null) {
				if (cg.linkedFurnace.getInventory().getFuel() != null) {
					world.dropItemNaturally(dropLoc, cg.linkedFurnace.getInventory().getFuel());
				}
				if (cg.linkedFurnace.getInventory().getSmelting() != null) {
					world.dropItemNaturally(dropLoc, cg.linkedFurnace.getInventory().getSmelting());
				}
				if (cg.linkedFurnace.getInventory().getResult() != null) {
					world.dropItemNaturally(dropLoc, cg.linkedFurnace.getInventory().getResult());
				}
			}
		}
		
	}
	
	public void onUIClick(InventoryClickEvent event) {
		
	}
	
	public String getPlacerUUID() {
		return placerUUID;
	}

	public void setPlacerUUID(String placerUUID) {
		this.placerUUID = placerUUID;
	}	
	
   
    private transient Item iconItem;    
    /**
     * Keeps one floating item as a status icon while a player is near and removes it otherwise. A
     * dead icon is dropped and respawned on the next call, and a changed icon only swaps the stack
     * type.
     */
    public void visualIconUpdate(boolean nearbyPlayer, Material icon, double offset) {
    	if (nearbyPlayer) {
    		if (iconItem == null) {
    			ItemStack stack = new ItemStack(icon);
    			iconItem = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(),offset), stack);
        		iconItem.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
        		iconItem.setVelocity(new Vector(0,0,0));
     		}else {
   				if (iconItem.isDead()) {
   					iconItem.remove();
    				iconItem = null;
   				} else {
    				if (!iconItem.getItemStack().getType().equals(icon)) {
    					ItemStack newStack  = iconItem.getItemStack().clone(); 	
    					newStack.setType(icon);
    					iconItem.setItemStack(newStack);
    				} 
  				}
   			}  
   		} else {
   			if (iconItem != null) {
   				iconItem.remove();
   				iconItem = null;
   			}
   			
   		}
    }
    
    /**
     * Leaves the reference set; the next nearby visualIconUpdate sees it dead, clears it, and
     * spawns a new icon on the call after.
     */
    public void iconCleanup() {
    	if (this.iconItem != null) {
    		this.iconItem.remove();
    	}
    }
    
    /**
     * When off, compute skips action and reports the battery-monitor fail reason.
     */
    public boolean isTurnedOn() {
		return turnedOn;
	}

	public void setTurnedOn(boolean turnedOn) {
		this.turnedOn = turnedOn;
	}
 	
 	
}
