/*
 * Links a target-block elevator device to the nearest elevator straight above it and the nearest
 * straight below it, so other code can read the pair through the getters. Each action, while
 * powered and with a player nearby, it scans for any missing link and stores the found position as
 * a string. It then turns that string into a cached location and an attached elevator, clearing
 * all three when the target is no longer an elevator. Instances also register themselves in a
 * shared static set on their first action.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.Material;

public class Elevator extends Device {

	public Elevator(Location loc) {
		super(loc);
		materialType = Material.TARGET;
		deviceName = "Elevator";
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(10);
		useAutoSlots();
	}

	private static final long serialVersionUID = 7571973330728037017L;
	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Swapping items (f) while standing on this activates it.");
		lore.add("- Elevator teleports up or down based on if your looking up or down.");
		lore.add("- No items are required to swap for this to work.");
		lore.add("- Swapping is cancelled when on this device.");
		lore.add("- They can teleport up and down 20 blocks.");
		lore.add("- The above or below elevator must have the same x and z coordinate.");
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		
	}
	/**
	 * Shared by all instances; an elevator enters it on its first action, not on construction, so
	 * one that has never acted is not listed.
	 */
	private static HashSet<Elevator> elevators = new HashSet<Elevator>();
	private transient boolean added = false;
	/**
	 * Position strings are kept in serialized state; the matching locations and elevators are
	 * transient and rebuilt from these strings after loading.
	 */
	private String upElevator = null;
	private String downElevator = null;
	
	private transient Location upLocation = null;
	private transient Location downLocation = null;
	
	private transient Elevator attachedUp;
	private transient Elevator attachedDown;
	@Override
	public void action() {
		// The flag is transient, so after deserialization the instance registers itself again; the
		// set ignores duplicates.
		if(!added) {
			
			elevators.add(this);
			added = true;
		}
		if(isPowered() && TUMaths.isPlayerNearby(getLocation(), 8)) {
			if(upElevator == null) {
				
				// scan straight up for the nearest elevator
				Location start = getLocation();
				// Twenty-one steps: Y rises by one before each check, so blocks 1 through 21 above
				// the start are tested and the first elevator found wins.
				for(int i = 0; i <= 20; i++) {
					
					start.setY(start.getY() + 1);
					if(!start.getBlock().getType().equals(Material.TARGET)) continue;
					if(!Device.isDevice(start.getBlock().getLocation())) continue;
					Device device = Device.getDevice(start.getBlock().getLocation());
					if(device instanceof Elevator ele) {
						upElevator = TUMaths.locationString(ele.getLocation());
						break;
					}
				}
			}
			if(downElevator == null) {
				
				// scan straight down for the nearest elevator
				Location start = getLocation();
				for(int i = 0; i <= 20; i++) {
					
					start.setY(start.getY() - 1);
					if(!start.getBlock().getType().equals(Material.TARGET)) continue;
					if(!Device.isDevice(start.getBlock().getLocation())) continue;
					Device device = Device.getDevice(start.getBlock().getLocation());
					if(device instanceof Elevator ele) {
						downElevator = TUMaths.locationString(ele.getLocation());
						break;
					}
				}
			}
			// The stored link is checked again on every action. If the target is no longer an
			// Elevator device, the string, the cached location and the attached elevator are
			// cleared so the next action scans again.
			if(upElevator != null) {
				// The string is parsed once and the result is cached until the link is cleared.
				if(upLocation == null) {
					upLocation = TUMaths.getStringLocation(upElevator);
				}
				if(!Device.isDevice(upLocation)) {
					upElevator = null;
					upLocation = null;
					attachedUp = null;
				} else {
					Device device = Device.getDevice(upLocation);
					if(device instanceof Elevator ele) {
						attachedUp = ele;
					} else {
						upElevator = null;
						upLocation = null;
						attachedUp = null;
					}
				}
			}
			if(downElevator != null) {
				if(downLocation == null) {
					downLocation = TUMaths.getStringLocation(downElevator);
				}
				if(!Device.isDevice(downLocation)) {
					downElevator = null;
					downLocation = null;
					attachedDown = null;
				} else {
					Device device = Device.getDevice(downLocation);
					if(device instanceof Elevator ele) {
						attachedDown = ele;
					} else {
						downElevator = null;
						downLocation = null;
						attachedDown = null;
					}
				}
			}
		}
	}
	/**
	 * Null before the first successful check and once the link is cleared.
	 */
	public Elevator getUpElevator() {
		return attachedUp;
	}
	/**
	 * Same lifecycle as the up link, filled from the downward scan.
	 */
	public Elevator getDownElevator() {
		return attachedDown;
	}
	public static HashSet<Elevator> getAllElevators(){
		return elevators;
	}
}
