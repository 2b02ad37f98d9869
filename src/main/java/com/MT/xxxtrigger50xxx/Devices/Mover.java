/*
 * Moves items from the block behind a dropper into the block in front of it, using MoverInput and
 * MoverOutput. When the motor flag is set, it also drives a chain of carpet belts that starts at
 * that output. Every instance is added once to a static list, which the location lookups and the
 * repeating tasks use to decide whether a mover still exists. compute starts a task that runs
 * every 20 ticks: it calls moveItems once, then schedules up to three more spaced-out calls based
 * on overdrive. The static updateMotors builds or checks each motor's belt chain and advances it
 * the same way. Location, facing, the input and output positions and the filters are cached in
 * transient fields after their first read.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Dropper;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.Repeater;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class Mover extends Saveable{

	private static final long serialVersionUID = 1048950112437837861L;
	/**
	 * Stored in TUMaths string form and parsed into a Location only when getLocation is first
	 * called.
	 */
	private String location;
	/**
	 * Flipped after every item handed to the output, so consecutive items get opposite toggle
	 * values in addStack.
	 */
	public boolean beltToggle = false;
	
	private MotorType type = MotorType.BOTH;
	
	public transient MoverInput cachedIn = null;
	public transient MoverOutput cachedOut = null;
	private transient Location cacheLocation = null;
	private transient Location cachedInputLocation = null;
	private transient Location cachedOutputLocation = null;
	private transient BlockFace cachedFacing = null;
	public transient ArrayList<ItemStack> cachedFilters;
	/**
	 * Ordered chain of belts: index 0 is the belt in front of the mover, and each later entry was
	 * found by following same-colored carpet from the one before.
	 */
	public transient ArrayList<Belt> fullBelts = new ArrayList<Belt>();
	
	private boolean motor = false;
	private boolean alternate = false;
	private boolean isBlackList = false;
	
	/**
	 * Raw level as stored; getEffectiveDrive caps it at 3 wherever extra moves are scheduled.
	 */
	private int overDrive = 0;

	/**
	 * Shared registry of live movers; addMover keeps it free of duplicates, and removeMover takes
	 * entries out.
	 */
	private static ArrayList<Mover> allMovers = new ArrayList<Mover>();
	
	/**
	 * The Saveable key is the location string with "/" replaced by "==". The mover joins the
	 * registry straight away.
	 */
	public Mover(Location loc){
		super("Server Data", TUMaths.locationString(loc).replace("/", "=="));
		location = TUMaths.locationString(loc);
		addMover(this);
		if(hasBeltMotor())buildFullBelt();
		type = MotorType.BOTH;
	}

	/**
	 * validCheck always returns true, so the repeating task is always scheduled. If validCheck
	 * already unregistered the mover, the task's first run cancels it.
	 */
	public void compute(){
		if (validCheck()){

			new BukkitRunnable() {
				public void run(){

					validCheck();
					// Once removeMover has taken this mover out of the registry, this check fails
					// and the task cancels itself for good.
					if(Mover.isMover(getLocation())){
						moveItems();
						// Extra moves spread across the second for each overdrive level
						for(int i = 0; i < getEffectiveDrive(); i++){
							// Worked example: with overdrive 2, delay is 20/3 = 6, so extra moves
							// run at ticks 6 and 12. With 3 or more, delay is 5, at ticks 5, 10
							// and 15, still inside the 20-tick period.
							long delay = 20/(getEffectiveDrive()+1);
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {

								@Override
								public void run() {
									moveItems();

								}

							}, (delay*(i+1)));
						}
					}else{
						this.cancel();
					}
				}
			}.runTaskTimer(MineMain.getPlugin(), 0, 20);

		}
	}
	/**
	 * Unregisters the mover and deletes its saved file when isValidMover(false) fails. The boolean
	 * it returns is always true.
	 */
	public boolean validCheck(){
		if(!isValidMover(false)){
			removeMover();
		}
		return true;
	}
	/**
	 * Without force, a mover with no player within 64 blocks counts as valid without checking its
	 * block. Otherwise it is valid only if its block is still a dropper.
	 */
	public boolean isValidMover(boolean force){
		if(TUMaths.isPlayerNearby(getLocation(), 64)||force){
			if(getLocation() != null &&getLocation().getBlock().getType().equals(Material.DROPPER)){
				return true;
			}
		}else{
			return true;
		}
		return false;
	}
	/**
	 * Builds a fresh input and output view on every call and does nothing unless both sides report
	 * a type.
	 */
	public void moveItems(){
		MoverInput in = new MoverInput(this);
		MoverOutput out = new MoverOutput(this);
		
		if(in.getType() == null) return;
		if(out.getType() == null) return;
		
		ArrayList<ItemStack> ins = in.getStacks();

		for(ItemStack stack : ins){
			if(stack == null) continue;
			
			// One item per stack by default. Two items are allowed only when the input offers
			// exactly one stack holding more than one item, the output is a belt and the motor
			// type is BOTH; for example, a stack of 5 into a belt moves 2.
			int tries = 1;
			
			if(ins.size() == 1 && ins.get(0).getAmount() > 1){
				if(out.getType().equals(MoverIOCenter.DeviceIOType.BELT)){
					tries = 2;
				}
			}
			
			if(!getMotorType().equals(MotorType.BOTH)){
				tries = 1;
			}
			
			// Stops early once the output has no room for a single item of this stack.
			for(int i = tries; i > 0 && out.hasSpace(stack, 1); i--){	
				if(in.getType().equals(MoverIOCenter.DeviceIOType.CHEST) && out.getType().equals(MoverIOCenter.DeviceIOType.BELT)){
				}
				in.removeStack(stack, 1);
				out.addStack(stack, beltToggle);
				
				beltToggle = !beltToggle;
				
				getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_PISTON_EXTEND, 0.1f, 1f);
				
				// When neither end is a belt, only one item per stack moves per call.
				if(!(out.getType().equals(MoverIOCenter.DeviceIOType.BELT) || in.getType().equals(MoverIOCenter.DeviceIOType.BELT))){
					break;
				}
			}
		}
	}
	public Location getLocation(){
		if(cacheLocation == null){
			cacheLocation = TUMaths.getStringLocation(this.location);
		}
		return cacheLocation;
	}
	/**
	 * The input is the block behind the dropper's facing and the output is the block in front. The
	 * cast assumes the block is still a dropper, and the result is cached after the first call.
	 */
	public Location getInputLocation(){
		if(cachedInputLocation != null)return cachedInputLocation;
		Dropper dropper = (Dropper)getLocation().getBlock().getState();
		Directional directional = (Directional) dropper.getBlockData();
		BlockFace backwardsFace = TUMaths.getOppositeFace(directional.getFacing());
		
		return cachedInputLocation = getLocation().getBlock().getRelative(backwardsFace).getLocation();
	}
	public Location getOutputLocation(){
		if(cachedOutputLocation != null)return cachedOutputLocation;
		Dropper dropper = (Dropper)getLocation().getBlock().getState();
		Directional directional = (Directional) dropper.getBlockData();
		BlockFace forwardFace = directional.getFacing();
		
		return cachedOutputLocation = getLocation().getBlock().getRelative(forwardFace).getLocation();
	}
	public BlockFace getFacing(){
		if(cachedFacing != null)return cachedFacing;
		Dropper dropper = (Dropper)getLocation().getBlock().getState();
		Directional directional = (Directional) dropper.getBlockData();
		BlockFace forwardFace = directional.getFacing();

		return cachedFacing = forwardFace;
	}
	/**
	 * Each non-air slot in the dropper inventory adds one entry. An empty dropper gives an empty
	 * list, and the list is cached until cachedFilters is reset.
	 */
	public ArrayList<ItemStack> getFilters(){
		if(cachedFilters != null)return cachedFilters;
		Dropper dropper = (Dropper)getLocation().getBlock().getState();
		ArrayList<ItemStack> filters = new ArrayList<ItemStack>();
		for(ItemStack item : dropper.getInventory()){
			if(item != null){
				if(item.getType().equals(Material.AIR))continue;
				ItemStack clone = item.clone();
				clone.setAmount(1);
				filters.add(item);
			}
		}
		return cachedFilters = filters;
	}

	public boolean hasBeltMotor(){
		return motor;
	}
	/**
	 * True only when a repeater sits directly above with its delay set to 4.
	 */
	public boolean isAlternateMotor(){
		if(this.getLocation().getBlock().getRelative(BlockFace.UP).getType().equals(Material.REPEATER)){
			Repeater repeater = (Repeater)getLocation().getBlock().getRelative(BlockFace.UP).getBlockData();
			if(repeater.getDelay() == 4){
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns a copy so callers can keep iterating while fullBelts is cleared or replaced, as
	 * rebuildFullBelt does.
	 */
	public ArrayList<Belt> getFullBelt(){
		if(fullBelts == null){
			fullBelts = new ArrayList<Belt>();
		}
		return new ArrayList<Belt>(fullBelts);
	}
	/**
	 * Detaches every old belt from this mover before clearing, so belts left out of the new chain
	 * stop referring to it.
	 */
	public void rebuildFullBelt(){
		for(Belt belt : getFullBelt()){
			belt.setMover(null);
		}
		fullBelts.clear();
		buildFullBelt();
	}
	/**
	 * The first belt comes from the output block. A detached belt there is claimed and turned to
	 * the mover's facing, an existing belt is reused, and bare carpet gets a new Belt. fullBelts
	 * is replaced only when such a first belt exists.
	 */
	public void buildFullBelt(){
		ArrayList<Belt> belts = new ArrayList<Belt>();
		ArrayList<Location> used = new ArrayList<Location>();
		Belt belt = null;
		if(Belt.isDetachedBelt(getOutputLocation())){
			belt = Belt.getBelt(getOutputLocation());
			belt.setMover(this);
			belt.setDirection(getFacing());
		}else if(Belt.isCarpet(getOutputLocation())){
			if(Belt.isBelt(getOutputLocation())){
				belt = Belt.getBelt(getOutputLocation());
			}else{
				belt = new Belt(getOutputLocation(), getFacing(), this);
			}
		}
		if(belt != null){
			
			belts.add(belt);
			// The used list stops the search from stepping back onto belts already in the chain,
			// which would otherwise loop forever.
			used.add(belt.getLoc());
			int beltLength = 1;
			// Only carpets of the first belt's color join the chain
			Material color = belt.getColor();  
			belt = getNextBelt(belt, used, color);
			while(belt != null){
				belt.setMover(this);
				used.add(belt.getLoc());
				belts.add(belt);
				beltLength++;
				// The check runs after adding, so a chain holds at most 101 belts.
				if(beltLength > 100)break;
				belt = getNextBelt(belt, used, color);
			}
			fullBelts = belts;
			
		}
	}
	
	/**
	 * Tries straight ahead first, then left (rotated 90), then right (rotated 270); the first
	 * match wins, and the chain never turns back.
	 */
	private Belt getNextBelt(Belt currentBelt, ArrayList<Location> usedLocs, Material color){
		
		BlockFace left, facing;
		facing = currentBelt.getDirection();
		left = TUMaths.rotateBlockFace(facing, 90);
		BlockFace right = TUMaths.rotateBlockFace(facing, 270);
		
		Block beltBlock = currentBelt.getLoc().getBlock();
		
		Belt next = nextBeltDirection(beltBlock, facing, usedLocs, color);
		
		if(next == null){
		
			next = nextBeltDirection(beltBlock, left, usedLocs, color);
			
			if(next == null){
				
				next = nextBeltDirection(beltBlock, right, usedLocs, color);
			
			}
		
		}
		
		return next;
	}
	// Looks for the next carpet at the same level, one block down, then one block up
	private Belt nextBeltDirection(Block beltBlock, BlockFace facing, ArrayList<Location> usedLocs, Material color){
		// A detached belt found here is turned to the search direction. An attached belt keeps its
		// own direction, and a new belt is created facing the search direction.
		Block from = beltBlock;
		if(Belt.isCarpet(beltBlock.getRelative(facing).getLocation()) && !usedLocs.contains(beltBlock.getRelative(facing).getLocation()) && beltBlock.getRelative(facing).getType().equals(color)){
			if(Belt.isDetachedBelt(beltBlock.getRelative(facing).getLocation())){
				Belt belt = Belt.getBelt(beltBlock.getRelative(facing).getLocation());
				belt.setDirection(facing);
				return belt;
			}else if(Belt.isBelt(beltBlock.getRelative(facing).getLocation())){
				return Belt.getBelt(beltBlock.getRelative(facing).getLocation());
			}else{
				return new Belt(beltBlock.getRelative(facing).getLocation(), facing, this);
			}
		}else{
			beltBlock = beltBlock.getRelative(BlockFace.DOWN);
			// Stepping down needs air in the block at the current level in that direction, above
			// the lower carpet.
			if(Belt.isCarpet(beltBlock.getRelative(facing).getLocation()) && beltBlock.getRelative(facing).getRelative(BlockFace.UP).getType().equals(Material.AIR) && !usedLocs.contains(beltBlock.getRelative(facing).getLocation()) && beltBlock.getRelative(facing).getType().equals(color)){
				if(Belt.isDetachedBelt(beltBlock.getRelative(facing).getLocation())){
					Belt belt = Belt.getBelt(beltBlock.getRelative(facing).getLocation());
					belt.setDirection(facing);
					return belt;
				}else if(Belt.isBelt(beltBlock.getRelative(facing).getLocation())){
					return Belt.getBelt(beltBlock.getRelative(facing).getLocation());
				}else{
					return new Belt(beltBlock.getRelative(facing).getLocation(), facing, this);
				}
			}else{
				// Moves from one block below to one block above the current belt.
				beltBlock = beltBlock.getRelative(BlockFace.UP).getRelative(BlockFace.UP);
				// Stepping up needs air directly above the current belt.
				if(Belt.isCarpet(beltBlock.getRelative(facing).getLocation()) && from.getRelative(BlockFace.UP).getType().equals(Material.AIR) && !usedLocs.contains(beltBlock.getRelative(facing).getLocation()) && beltBlock.getRelative(facing).getType().equals(color)){
					if(Belt.isDetachedBelt(beltBlock.getRelative(facing).getLocation())){
						Belt belt = Belt.getBelt(beltBlock.getRelative(facing).getLocation());
						belt.setDirection(facing);
						return belt;
					}else if(Belt.isBelt(beltBlock.getRelative(facing).getLocation())){
						return Belt.getBelt(beltBlock.getRelative(facing).getLocation());
					}else{
						return new Belt(beltBlock.getRelative(facing).getLocation(), facing, this);
					}
				}else{
					return null;
				}
			}
		}
		
	}
	public Belt getLastBelt(){
		if(fullBelts.size() > 0){
			return fullBelts.get(fullBelts.size()-1);
		}
		return null;
	}
	public void addBelt(Belt belt){
		fullBelts.add(belt);
	}
	/**
	 * Walks from the far end back toward the mover, so each belt moves before the belt that feeds
	 * it.
	 */
	public void moveFullBelt(){
		Belt belt;
		for(int i = fullBelts.size()-1; i >= 0; i--){
			belt = fullBelts.get(i);
			belt.attemptMove();
			belt.updateDisplay();
		}
	}
	public void moveFirstBelt(){
		Belt belt;
		if(fullBelts.size() > 0){
			belt = fullBelts.get(0);
			belt.attemptMove();
		}
	}
	public int getEffectiveDrive(){
		int drive = getOverDrive();
		if(drive > 3)drive = 3;
		return drive;
	}
	public int getOverDrive(){
		return overDrive;
	}
	public void setOverDrive(int overDrive){
		this.overDrive = overDrive;
	}
	/**
	 * With filters set, a matching item (isSimilar, amount ignored) passes in whitelist mode and
	 * fails in blacklist mode, and a non-matching item does the opposite. With no filters,
	 * everything passes unless the mover is a blacklist.
	 */
	public boolean isFilterItem(ItemStack stack){
		ItemStack compareStack = stack.clone();
		compareStack.setAmount(1);
		if(getFilters().size() > 0){
			for(ItemStack item : this.getFilters()){
				if(stack.isSimilar(item)){
					if(!isBlackList()){
						return true;
					}else{
						return false;
					}
				}
			}
			if(!isBlackList()){
				return false;
			}else{
				return true;
			}
		}
		if(!isBlackList()){
			return true;
		}
		return false;
	}
	public boolean hasFilters(){
		if(getFilters().size() > 0){
			return true;
		}
		return false;
	}
	public static ItemStack getMoverStack() {
		ItemStack stack = TUItems.createItem(Material.DROPPER, MineItems.industrialColor+""+ChatColor.BOLD+"Mover", null);
		MineItems.addDesc(stack, null);
		TUItems.addLore(stack, MineItems.descColor+"- Extracts items from containers and devices behind it.");
		TUItems.addLore(stack, MineItems.descColor+"- Only extracts from device output slots.");
		TUItems.addLore(stack, MineItems.descColor+"- Placing items inside the mover starts a whitelist.");
		TUItems.addLore(stack, MineItems.descColor+"- Only items in the whitelist will be moved.");
		TUItems.addLore(stack, MineItems.descColor+"- Otherwise all items will be moved.");
		TUItems.addLore(stack, MineItems.descColor+"- Repeater above creates a motor.");
		TUItems.addLore(stack, MineItems.descColor+"- Motors move items along connected belts.");
		TUItems.addLore(stack, MineItems.descColor+"- Lever above allows mover to grab from either side of belts.");
		return stack;
	}
	/**
	 * Takes the mover out of the registry, deletes its saved file and then calls Saveable's
	 * remove.
	 */
	public void removeMover(){
		allMovers.remove(this);
		getFile().delete();
		remove();
	}
	/**
	 * Recognizes the item by its exact display name, the dropper material and a lore line reading
	 * "Industrial Device".
	 */
	public static boolean isMover(ItemStack stack){
		if(stack != null){
			if(TUItems.hasName(stack, MineItems.industrialColor+""+ChatColor.BOLD+"Mover", false, false)){
				if(stack.getType().equals(Material.DROPPER)){
					if(TUItems.hasLoreLineNoColor(stack, "Industrial Device")){
						return true;
					}
				}
			}
		}
		return false;
	}
	public static ArrayList<Mover> getMovers(){
		return new ArrayList<Mover>(allMovers);
	}
	/**
	 * Uses Manhattan distance, with the limit inclusive.
	 */
	public static ArrayList<Mover> getNearbyMovers(Location loc, int distance){
		ArrayList<Mover> movers = new ArrayList<Mover>();
		for(Mover mover : new ArrayList<Mover>(allMovers)){
			if(TUMaths.getManhattanDistance(loc, mover.getLocation()) <= distance){
				movers.add(mover);
			}
		}
		return movers;
	}
	private static void addMover(Mover mover){
		if(!allMovers.contains(mover)){
			allMovers.add(mover);
		}
	}

	/**
	 * Linear scan over the registry for exact Location equality; getMover below uses the same
	 * test.
	 */
	public static boolean isMover(Location loc) {
		for(Mover mover : getMovers()){
			if(mover.getLocation().equals(loc)){
				return true;
			}
		}
		return false;
	}
	public static Mover getMover(Location loc){
		for(Mover mover : getMovers()){
			if(mover.getLocation().equals(loc)){
				return mover;
			}
		}
		return null;
	}

	/**
	 * For each motor mover: if the chain is empty, it is rebuilt only when the output holds a
	 * detached belt or carpet that is not yet a belt. If the chain is non-empty and still valid,
	 * it advances once now plus overdrive extra times, using the same delay spacing as compute;
	 * otherwise it is rebuilt.
	 */
	public static void updateMotors() {
		for(Mover mover : getMovers()){
			if(mover.hasBeltMotor()){
				if(mover.getFullBelt().size() == 0){
					if(Belt.isBelt(mover.getOutputLocation())){
						if(Belt.isDetachedBelt(mover.getOutputLocation())){
							mover.rebuildFullBelt();
						}
					}else if(Belt.isCarpet(mover.getOutputLocation())){
						mover.rebuildFullBelt();
					}
					
				}else{
					if(fullBeltValidationCheck(mover)){
						mover.moveFullBelt();
						long delay = 20/(mover.getEffectiveDrive()+1);
						for(int i = 0; i < mover.getEffectiveDrive(); i++){
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
								@Override
								public void run() {
									mover.moveFullBelt();
								}
							}, (delay*(i+1)));
						}	
					}else{
						mover.rebuildFullBelt();
					}
				}
					
				
			}
		}
	}

	/**
	 * Checks only when MineUtil reports the location as active, and returns true otherwise. Every
	 * belt whose block is no longer carpet releases its items, and the chain is marked invalid.
	 */
	public static boolean fullBeltValidationCheck(Mover mover) {
		boolean valid = true;
		if(MineUtil.isActive(mover.getLocation())){
			for(Belt belt : mover.getFullBelt()){
				if(!belt.getLoc().getBlock().getType().toString().contains("CARPET")){
					belt.releaseItems(false);
					valid = false;
				}
				
			}
		}
		return valid;
	}
	/**
	 * A motor type missing from saved data falls back to BOTH. On a reload, fullBelts is transient
	 * and is recreated first. The mover is then registered, its belts rebuilt and compute started
	 * only if its block is still a dropper (forced check).
	 */
	@Override
	public void onCreate(boolean isFirstTime){
		if(getMotorType() == null){
			setMotorType(MotorType.BOTH);
		}
		if(!isFirstTime){
			fullBelts = new ArrayList<Belt>();
			this.validCheck();
			if(this.isValidMover(true)){
				addMover(this);	
				if(hasBeltMotor())buildFullBelt();
				compute();
			}
		}
	}

	public boolean isMotor() {
		return motor;
	}

	public void setMotor(boolean motor) {
		this.motor = motor;
	}

	public boolean isAlternate() {
		return alternate;
	}

	public void setAlternate(boolean alternate) {
		this.alternate = alternate;
	}

	public MotorType getMotorType() {
		return type;
	}

	public void setMotorType(MotorType type) {
		this.type = type;
	}

	public boolean isBlackList() {
		return isBlackList;
	}

	public void setBlackList(boolean isBlackList) {
		this.isBlackList = isBlackList;
	}
	
	/**
	 * In moveItems, only BOTH allows the two-item move into a belt; every other value limits each
	 * stack to one item per call.
	 */
	public enum MotorType{
		BOTH, LEFT, RIGHT, ALTERNATE
	}

}
