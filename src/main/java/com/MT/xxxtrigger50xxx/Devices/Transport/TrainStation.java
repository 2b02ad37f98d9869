/*
 * Runs a rail-station device: it keeps the IDs of locomotives parked at it or travelling to it,
 * shows them in a six-row menu, refuels them from a barrel below, moves full stacks between their
 * cargo and its own slots, and sends them on to their pickup or drop-off station. Every station is
 * kept in a static registry keyed by its ID, added in postCreate and removed in dropInventory. On
 * each action it rescans connected stations, counts down arrivals and parks those that are due,
 * refuels, then dispatches through attemptDispatch, which calls the target's
 * addIncomingLocomotive. Menu clicks park, edit or remove locomotives and rename the station.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class TrainStation extends Device {
	
	private static final long serialVersionUID = 7571974070728037026L;
	/**
	 * Registry of every live station keyed by getID(), the device file name; locomotives find
	 * their pickup and drop-off stations by these IDs.
	 */
	private static HashMap<String, TrainStation> stations = new HashMap<>();
	public static ArrayList<TrainStation> getAllStations(){
		return new ArrayList<>(stations.values());}
	/**
	 * Gives null for an unknown ID, so callers must check before use.
	 */
	public static TrainStation getStation(String id) {
		if(stations.containsKey(id)) return stations.get(id);
		return null;}
	
	/**
	 * Locomotive ID mapped to the actions left before arrival; action() lowers the count and parks
	 * the locomotive once it would reach zero.
	 */
	public HashMap<String, Integer> incomingLocomotives = new HashMap<>();
	/**
	 * Order matters: menu port slot n shows the locomotive at index n here, and onUIClick reads
	 * the same index back.
	 */
	public ArrayList<String>		parkedLocomotives	= new ArrayList<>();
	/**
	 * Rebuilt from scratch by StationFinder on every action, so it only holds stations reachable
	 * at the last scan.
	 */
	public ArrayList<String>		connectedStations   = new ArrayList<>();
	private String					stationName;
	
	public TrainStation(Location loc) {
		super(loc);
		this.setStationName("Unnamed Station");
		materialType = Material.CARTOGRAPHY_TABLE;
		deviceName = "Train Station";
		
		this.setActionTimer(1);
		this.setGridRange(5);
		this.setUseUI(true);
		this.setRefreshInv(false);
		this.setIdlePower(2);
		this.setActionPower(5);
		ArrayList<Integer> outputs = new ArrayList<>();
		// Slots 18 to 53, the bottom four rows (36 slots), are the cargo area; row 0 to 8 holds
		// locomotive ports and row 9 to 17 is a divider.
		for(int i = 18; i <= 53; i++)outputs.add(i);
		this.setOutputSlots(outputs);
		this.setInputSlots(outputs);
		this.setClickableSlots(outputs);}
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<>();
		lore.add("- Locomotives can be placed in input slots.");
		lore.add("- Once placed here you can manage them.");
		lore.add("- This uses a barrel below it for fueling.");
		lore.add("- Locomotives attempt to load / unload entire stacks.");
				
		return lore;}
	@Override
	public void recreateInv() {
		inv = TUInventory.createInventory(ChatColor.GOLD + "" + ChatColor.BOLD + deviceName, 6, deviceName);}
	@Override
	public void updateUI() {
		// The divider row is filled first, and its middle slot 13 becomes the info icon, which
		// onUIClick treats as the rename button.
		for(int i = 9; i <= 17; i++) {
			this.getInventory().setItem(i,TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, " ", null));}
		this.getInventory().setItem(13, createInfoIcon());
		
		// Parked locomotives are drawn before incoming ones, so a parked locomotive's slot equals
		// its index in parkedLocomotives.
		int i = 0;
		for(Locomotive loco : getParkedLocomotives()) {
			this.getInventory().setItem(i, createLocostack(loco,false));
			i++;}
		for(Locomotive loco : getIncomingLocomotives()) {
			this.getInventory().setItem(i, createLocostack(loco,true));
			i++;}
		
		// Ports left over after the listed locomotives become rail icons, the drop targets for new
		// locomotive items; canAcceptLocomotive's limit of 9 keeps the list inside this row.
		for(int slot = i; slot < 9; slot++) {
			ArrayList<String> lore = TUItems.basicLore(ChatColor.GRAY +"An open port for a locomotive.");
			lore.add(ChatColor.GRAY + "Drop click a locomotive item here.");
			lore.add(ChatColor.GRAY + "This will park it here.");
			lore.add(ChatColor.GRAY + "Once parked you can modify it.");
			
			ItemStack rail = TUItems.createItem(Material.RAIL, MineItems.goldBold() + "Open Rail", lore);
			this.getInventory().setItem(slot,rail);}}
	
	@Override
	public void cleanup() {
		if(item != null) item.remove();}
	private transient Item item;
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		if(nearbyPlayer){
			if(parkedLocomotives.size() <= 0 && incomingLocomotives.size() <= 0) {
				if(item != null) {
					item.remove();
					item = null;}
				return;}
			else {
				Material mat = Material.CHEST_MINECART;
				// With 0 parked and 2 incoming the clock is shown; with 1 parked it stays a chest
				// minecart.
				if(parkedLocomotives.size() == 0 && incomingLocomotives.size() > 0) mat = Material.CLOCK;
				else mat = Material.CHEST_MINECART;
				
				if(item == null) {
					ItemStack stack = new ItemStack(mat);
					item = this.getLocation().getWorld().dropItem(TUMaths.centerLocation(this.getLocation(), 1), stack);
					// Make the item not pickup-able
		            item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(),"NO PICKUP"));
		            // Zero velocity keeps the dropped item at the block centre instead of letting
		            // it fly off.
		            item.setVelocity(new Vector(0,0,0));}
				else {
					// An existing entity is reused and only its material changed, so the item is
					// not spawned again on every update.
					ItemStack stack = item.getItemStack();
					stack.setType(mat);
					item.setItemStack(stack);}}}
		else if(item != null) {
			item.remove();
			item = null;
			return;}}
	/**
	 * Builds the menu icon for one locomotive: its route, its fuel, the round-trip cost when both
	 * stations are set, and either its departure rule (parked) or its arrival countdown
	 * (incoming).
	 */
	private ItemStack createLocostack(Locomotive loco, boolean incoming) {
		
		ArrayList<String> lore = new ArrayList<>();
		String pickupName = "Not set";
		String dropName = "Not set";
		if(loco.getPickupStation() != null) pickupName = loco.getPickupStation().getStationName();
		if(loco.getDropOffStation() != null) dropName = loco.getDropOffStation().getStationName();
		lore.add(MineUtil.colon("Pickup Station", pickupName));
		lore.add(MineUtil.colon("Dropoff Station", dropName));
		lore.add(MineUtil.colon("Fuel", loco.getFuel() + "/100"));
		
		if(loco.getDropOffStation() != null && loco.getPickupStation() != null) {
			// The cost turns red above 100, the fuel cap shown in the line above. The warning is
			// added when the trip needs more than the fuel on board.
			int cost = loco.tripFuel(loco.getDropOffStation().getLocation(), loco.getPickupStation().getLocation());
			String strCost = cost+"";
			if(cost > 100) strCost = ChatColor.RED+""+strCost;
			lore.add(MineUtil.colon("Roundtrip Fuel", strCost));
			
			if(cost > loco.getFuel()) {
				lore.add(ChatColor.RED + "Waiting on fuel, need charcoal or coal");
				lore.add(ChatColor.RED + "Add either to a barrel below station.");}}
		
		lore.add(" ");
		
		if(!incoming) {
			lore.add(MineUtil.colon("Left Click", "Manage Locomotive"));
			lore.add(MineUtil.colon("Right Click", "Remove Locomotive"));
			
			// The drop-off check runs first and the pickup check after it, so if this station is
			// both, the pickup rule wins. A time of -1 means waiting for empty or full; any other
			// value shows the current timer.
			String dep = "None";
			
			if(loco.getDropOffStation() != null)
				if(loco.getDropOffStation().equals(this))
					if(loco.getDropOffTime() == -1)
						dep = "Once empty";
					else dep = loco.getTimer()+"s";
			if(loco.getPickupStation() != null)
					if(loco.getPickupStation().equals(this))
						if(loco.getPickupTime() == -1)
							dep = "Once full";
						else dep = loco.getTimer()+"s";
						// This add is outside the unbraced if chains above, so every parked
						// locomotive gets a Departure Time line, "None" when neither station is
						// this one.
						lore.add(MineUtil.colon("Departure Time", dep));}
		else
			lore.add(ChatColor.WHITE + "Arriving in " + incomingLocomotives.get(loco.getID()) + "s");
		
		return TUItems.createItem(Material.CHEST_MINECART, MineItems.goldBold()+loco.getLocomotiveName(), lore);}
	@Override
	public void onUIClick(InventoryClickEvent event) {
		
		int slot = event.getSlot();
		
		Player player = (Player) event.getWhoClicked();
		if(slot <= 9 && event.getCurrentItem() != null) {
			
			if(	event.getCurrentItem().getType().equals(Material.CHEST_MINECART)) {
				Locomotive loco = null;
				// A slot index past the end of parkedLocomotives leaves loco null, so clicks on
				// incoming locomotives' icons do nothing.
				if(this.parkedLocomotives.size() > slot) loco = Locomotive.getLocomotive(this.parkedLocomotives.get(slot));
				if(loco != null) {
					// A non-left click returns the locomotive's cargo to the player, dropping what
					// does not fit. It then removes the locomotive from its registry, the world
					// and its save file, and gives back one locomotive item.
					if(!event.isLeftClick() ) {
						for(ItemStack stack : loco.getInv()) {
							
							if(stack != null && !stack.getType().equals(Material.AIR)) {
								HashMap<Integer, ItemStack> notAdded = player.getInventory().addItem(stack);
								for(ItemStack left : notAdded.values()) player.getWorld().dropItemNaturally(player.getLocation(), left);}}

						Locomotive.removeLocomotive(loco);
						loco.remove();
						loco.getFile().delete();
						this.parkedLocomotives.remove(loco.getID());
						this.incomingLocomotives.remove(loco.getID());
						
						HashMap<Integer, ItemStack> notAdded = player.getInventory().addItem(Locomotive.getLocomotiveStack());
						if(notAdded.size() > 0)player.getWorld().dropItemNaturally(player.getLocation(), Locomotive.getLocomotiveStack());

						updateUI();
						player.playSound(player, Sound.BLOCK_FIRE_EXTINGUISH, 1f, 1f);}
					else {
						loco.openEditor((Player) event.getWhoClicked(),this);
						player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);}}}			
			
			// Clicking an open rail while holding a locomotive item uses up one item and parks a
			// brand-new Locomotive here; isSimilar ignores the stack size, so a stack of any size
			// matches.
			if(	event.getCurrentItem().getType().equals(Material.RAIL)
					&& event.getCursor() != null
					&& event.getCursor().isSimilar(Locomotive.getLocomotiveStack())) {
				
				ItemStack stack = event.getCursor();
				stack.setAmount(stack.getAmount()-1);
				event.setCursor(stack);
				
				Locomotive loco = new Locomotive();
				this.parkedLocomotives.add(loco.getID());
				this.updateUI();
				player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);}}
		
		// The info icon starts a chat prompt; the local class saves the typed text as the name and
		// then opens this station's menu again.
		if(event.getSlot() == 13) {
			class chatInput extends ChatInput{
				public chatInput(String startMessage, boolean numbersonly) {
					super(startMessage, numbersonly);}
				public void inputAction(String message) {
					setStationName(message);
					((Player) event.getWhoClicked()).openInventory(getInventory());}}
			ChatInput input = new chatInput("Enter the new station name in chat now!",false);
			input.start((Player) event.getWhoClicked());
		return;}}
	@Override
	public void dropInventory() {
		
		Location dropLoc = getLocation();
		World world = dropLoc.getWorld();
		
		for(ItemStack stack : getOutputItems()) world.dropItemNaturally(dropLoc, stack);
		
		ArrayList<Locomotive> locos = this.getParkedLocomotives();
		// getParkedLocomotives builds a new list, so addAll here does not change the station's own
		// ID lists.
		locos.addAll(this.getIncomingLocomotives());
		int dropAmount = locos.size();
		for(Locomotive loco : locos) {
			for(ItemStack stack : loco.getInv()) {
				if(stack != null && !stack.getType().equals(Material.AIR)) world.dropItemNaturally(dropLoc, stack);}				
			Locomotive.removeLocomotive(loco);
			loco.remove();
			loco.getFile().delete();}		
		ItemStack locomotiveStack = Locomotive.getLocomotiveStack();
		locomotiveStack.setAmount(dropAmount);
		if(dropAmount > 0) world.dropItemNaturally(dropLoc, locomotiveStack);		
		
		stations.remove(this.getID());}
	@Override
	public void postCreate(boolean isFirstTime) {
		stations.put(this.getID(),this);}
	@Override
	public void action() {
		
		// Tick and update connections 
		connectedStations.clear();
		StationFinder finder = new StationFinder();
		for(TrainStation station : finder.findConnectedStations(getLocation())) connectedStations.add(station.getID());
		
		// The keys are copied first because parkIncomingLocomotive removes entries during the
		// loop. A count of 3 becomes 2, then 1, and on the third action the locomotive is parked.
		for(String locoID : new ArrayList<>(this.incomingLocomotives.keySet()) ) {
			int timeLeft = incomingLocomotives.get(locoID)-1;
			if(timeLeft > 0)
				incomingLocomotives.put(locoID, timeLeft);
			else
				this.parkIncomingLocomotive(Locomotive.getLocomotive(locoID));}
		
		
		// Check for loading up locomotive with fuel
		if(getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.BARREL)) {
			BlockInventoryHolder barrel = (BlockInventoryHolder) getLocation().getBlock().getRelative(BlockFace.DOWN).getState(); 
			
			ArrayList<ItemStack> fuelStacks = new ArrayList<ItemStack>();
			for(ItemStack stack : barrel.getInventory()) {
				if(!TUItems.isValid(stack)) continue;
				if(		stack.getType().equals(Material.COAL) ||
						stack.getType().equals(Material.CHARCOAL)) {
					fuelStacks.add(stack);}}
			
			for(Locomotive loco : this.getParkedLocomotives()) {
				if(loco.getFuel() <= 80 && !fuelStacks.isEmpty()) {
					ItemStack stack = fuelStacks.get(0);
					stack.setAmount(stack.getAmount()-1);
					if(stack.getAmount() == 0) fuelStacks.remove(0);
					
					loco.setFuel( loco.getFuel() + 20 );}}}
	
		// A timer counts down at whichever end the locomotive is at. With a time of -1 it leaves
		// when empty at drop-off or full at pickup. It is dispatched only if it also has fuel for
		// the next leg.
		for(Locomotive loco : this.getParkedLocomotives()) {
		
			boolean tryDispatch = false;
			boolean hasFuel = false;
		
			if(loco.getDropOffStation() != null)
			if(loco.getDropOffStation().equals(this))
			{
				// Count down and check fuel for the trip to the pickup station.
				if(loco.getPickupStation() != null) {
					if(loco.getTimer() > 0) loco.setTimer(loco.getTimer()-1);
					if(loco.hasFuel( this.getLocation(), loco.getPickupStation().getLocation() )) hasFuel = true;}
					
				if(loco.getDropOffTime() != -1) {
					if(loco.getTimer() <= 0)
						tryDispatch = true;}
				else
					if(loco.getInv().isEmpty())
						tryDispatch = true;}
			if(loco.getPickupStation() != null) if(loco.getPickupStation().equals(this))
			{
				// Count down and check fuel for the trip to the drop off station.
				if(loco.getDropOffStation() != null) {
					if(loco.getTimer() > 0) loco.setTimer(loco.getTimer()-1);
					if(loco.hasFuel( this.getLocation(), loco.getDropOffStation().getLocation() )) hasFuel = true;}
				
				if(loco.getPickupTime() != -1) {
					if(loco.getTimer() <= 0)
						tryDispatch = true;}
				else
					if(loco.getInv().firstEmpty() == -1)
						tryDispatch = true;}
			
			if(tryDispatch && hasFuel)
				attemptDispatch(loco);}
		

		// When powered and the grid has action power, each parked locomotive moves at most one
		// full-size stack per action: out of its cargo into a station slot at drop-off, or from
		// the station's items into its cargo at pickup. Partial stacks are never moved.
		if(isPowered()) {
			if(getOutputSlot() == -1) {
				setFailReason("No output space");}
			


			boolean playSound = false;
			Sound sound = Sound.BLOCK_FIRE_AMBIENT;
			
			if(getGrid().hasPower(getActionPower())) {

				for(Locomotive loco : this.getParkedLocomotives()) {
					if(loco.getDropOffStation() != null) if(loco.getDropOffStation().equals(this)) {
						if(!loco.getInv().isEmpty()) {											
							for(ItemStack stack : loco.getInv()) {							
								if(			TUItems.isValid(stack) 
										&&	stack.getAmount() == stack.getType().getMaxStackSize()) { 
									if(getOutputSlot() == -1) break;
									// The stack is cloned before its amount is set to 0, because
									// zeroing it empties the source slot.
									getInventory().setItem(this.getOutputSlot(), stack.clone());
									stack.setAmount(0);
									break;}}}}
					if(loco.getPickupStation() != null) if(loco.getPickupStation().equals(this)) {
						for(ItemStack stack : getOutputItems()) {
							if(	loco.getInv().firstEmpty() == -1 ) break;							
							if(stack.getAmount() == stack.getType().getMaxStackSize()) {
								loco.getInv().setItem(loco.getInv().firstEmpty(), stack.clone());
								stack.setAmount(0);
								break;}}}}}
			
			else
				setFailReason("Not Enough Power");
		
			if(playSound) if(TUMaths.isPlayerNearby(getLocation(), 16)) getLocation().getWorld().playSound(getLocation(), sound, 1, 1);}}
	
	public ArrayList<Locomotive> getIncomingLocomotives(){
		ArrayList<Locomotive> locos = new ArrayList<>();
		for(String id : this.incomingLocomotives.keySet()) {
			locos.add(Locomotive.getLocomotive(id));}		
		return locos;}
	public ArrayList<Locomotive> getParkedLocomotives(){
		ArrayList<Locomotive> locos = new ArrayList<>();
		for(String id : this.parkedLocomotives) {
			locos.add(Locomotive.getLocomotive(id));}		
		return locos;}
	public int netTrains() {
		return incomingLocomotives.size() + parkedLocomotives.size();}
	/**
	 * At most 9 locomotives, parked and incoming together, matching the nine port slots in the top
	 * row.
	 */
	public boolean canAcceptLocomotive() {
		if(netTrains() < 9) return true;
		return false;}
	public void addIncomingLocomotive(Locomotive loco, TrainStation fromStation) {
		// Travel time is the Manhattan distance divided by 10, using integer division, plus 5. For
		// example, 230 blocks gives 23 + 5 = 28 actions, shown as seconds in the menu.
		int time = TUMaths.getManhattanDistance(fromStation.getLocation(), this.getLocation())/10;
		incomingLocomotives.put(loco.getID(), time+5);}
	/**
	 * The timer is reset from the configured time for this end of the route. The drop-off check
	 * comes second, so it wins if this station is both. A time of -1 leaves the timer unchanged.
	 */
	public void parkIncomingLocomotive(Locomotive loco) {
		incomingLocomotives.remove(loco.getID());
		parkedLocomotives.add(loco.getID());
		
		if(loco.getPickupStation() != null) 
			if(loco.getPickupStation().equals(this))
				if(loco.getPickupTime() > -1)
					loco.setTimer(loco.getPickupTime());
		
		if(loco.getDropOffStation() != null) 
			if(loco.getDropOffStation().equals(this))
				if(loco.getDropOffTime() > -1)
					loco.setTimer(loco.getDropOffTime());
		
		if(TUMaths.isPlayerNearby(getLocation(), 32))
			getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_MINECART_RIDING, 0.5f, 0.6f);}
	/**
	 * Sends the locomotive on when both stations are set. The pickup side is tried first and
	 * returns after sending, so only one leg is taken. If the target station already holds 9, the
	 * locomotive stays parked and action() retries on its next run. Only one leg's fuel is
	 * charged.
	 */
	public void attemptDispatch(Locomotive loco) {
		if(loco.getPickupStation() != null && loco.getDropOffStation() != null) {
			if(loco.getPickupStation().equals(this)) {
				if(loco.getDropOffStation().canAcceptLocomotive()) {
					this.parkedLocomotives.remove(loco.getID());
					loco.getDropOffStation().addIncomingLocomotive(loco,this);
					loco.useFuel(this.getLocation(), loco.getDropOffStation().getLocation());
					if(TUMaths.isPlayerNearby(getLocation(), 32))
						getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_MINECART_RIDING, 0.5f, 0.6f);
					return;}}
			if(loco.getDropOffStation().equals(this)) {
				if(loco.getPickupStation().canAcceptLocomotive()) {
					this.parkedLocomotives.remove(loco.getID());
					loco.getPickupStation().addIncomingLocomotive(loco, this);
					loco.useFuel(this.getLocation(), loco.getPickupStation().getLocation());
					if(TUMaths.isPlayerNearby(getLocation(), 32))
						getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_MINECART_RIDING, 0.5f, 0.6f);}}}}
	
	
	public String getStationName() {
		return stationName;}
	public void setStationName(String stationName) {
		this.stationName = stationName;}
	
	public ArrayList<String> extraInfoLore(){
		ArrayList<String> lore = new ArrayList<>();
		lore.add(" ");
		lore.add(MineUtil.colon("Station Name", this.getStationName()));
		lore.add(MineUtil.colon("Left Click", "Set name"));
		
		return lore;}
	/**
	 * The station ID is the device's file name, the same key used in the static registry.
	 */
	public String getID() {
		return this.getFileName();}}
