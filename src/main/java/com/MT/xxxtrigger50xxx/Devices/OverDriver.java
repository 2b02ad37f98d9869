/*
 * Dispenser device that adds one overdrive level to the mover and to the device on the block it
 * faces, as long as its grid can pay 2 power each action. The linked mover and device are kept in
 * transient fields, so each is counted only once while linked. Losing power, cleanup or an invalid
 * mover takes the level back and drops the link. After deserialization the links start empty, and
 * the next powered action links again.
 */
package com.MT.xxxtrigger50xxx.Devices;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Directional;

public class OverDriver extends Device {

	private static final long serialVersionUID = -3929401797254451315L;

	private transient Mover connectedMover = null;
	private transient Device connectedDevice;
	
	public OverDriver(Location loc) {
		super(loc);
		
		materialType = Material.DISPENSER;
		deviceName = "Overdriver";
		
		// timers
		setActionTimer(1);
		
		// misc settings
		setOpenable(true);
		setGridRange(0);
		setIdlePower(2);
		setStoreForm(false);
		
		ArrayList<Integer> slots = new ArrayList<Integer>();
		// Marks the nine slots 0 to 8 as clickable.
		for (int i = 0; i < 9; i++) {
			slots.add(i);
		}
		setClickableSlots(slots);
	}
	
	private Mover getConnectedMover() {

		Block block = getLocation().getBlock();
		// Looks one block ahead in the direction the dispenser faces and returns null when no
		// mover is there.
		Directional directional = (Directional) block.getBlockData();
		Location moverLoc = block.getRelative(directional.getFacing()).getLocation();

		if (Mover.isMover(moverLoc)) {
			return Mover.getMover(moverLoc);
		}

		return null;
	}
	
	private Device getConnectedDevice() {
		Block block = getLocation().getBlock();
		Directional directional = (Directional) block.getBlockData();
		Location deviceLocation = block.getRelative(directional.getFacing()).getLocation();

		if (Device.isDevice(deviceLocation)) {
			return Device.getDevice(deviceLocation);
		}

		return null;
	}

	@Override
	public ArrayList<String> stackDescription() {

		ArrayList<String> lore = new ArrayList<String>();

		lore.add("- This should be placed facing into a mover with a motor.");
		lore.add("- Doing so will overdrive it. This will increase belt speed.");
		lore.add("- A mover can be overdriven by 3 overdrivers max.");
		lore.add("- Some devices can be overdriven too");

		return lore;
	}

	@Override
	public void updateUI() {}

	@Override
	public void cleanup() {

		// Takes back the +1 given to each linked target, so removing the overdriver returns their
		// levels to what they were.
		if (connectedMover != null) {
			connectedMover.setOverDrive(connectedMover.getOverDrive() - 1);
			connectedMover = null;
		}

		if (connectedDevice != null) {
			connectedDevice.setOverDrive(connectedDevice.getOverDrive() - 1);
			connectedDevice = null;
		}
	}

	@Override
	public void action() {

		if (getGrid() != null) {

			// Without enough grid power, the boost is taken back.
			if (this.getGrid().hasPower(getIdlePower())) {
				// Power is drawn and the links refreshed on every action, so a target stays
				// boosted only while the grid keeps up. With no grid at all, nothing changes.
				this.getGrid().consumePower(this, getIdlePower());
				setConsumingPower(true);

				overDriveMover();
				overDriveDevice();
			}

			else {
				// unassign the connected mover and device
				if (connectedMover != null) {
					connectedMover.setOverDrive(connectedMover.getOverDrive() - 1);
					connectedMover = null;
				}
				if (connectedDevice != null) {
					connectedDevice.setOverDrive(connectedDevice.getOverDrive() - 1);
					connectedDevice = null;
				}
			}
		}
	}

	private void overDriveMover() {
		Mover mover = getConnectedMover();

		// The mover in front is looked up only while unlinked. Once linked it stays until
		// isValidMover(false) fails, and then its level is lowered.
		if (connectedMover == null) {
			if (mover != null) {

				connectedMover = mover;
				connectedMover.setOverDrive(mover.getOverDrive() + 1);
			}
		}
		else {
			if (!connectedMover.isValidMover(false)) {
				connectedMover.setOverDrive(connectedMover.getOverDrive() - 1);
				connectedMover = null;
			}
		}
	}

	private void overDriveDevice() {
		Device device = getConnectedDevice();

		if (connectedDevice == null) {
			if (device != null) {

				connectedDevice = device;
				connectedDevice.setOverDrive(device.getOverDrive() + 1);
			}
		}
		else {
			// A removed device is unlinked without lowering its overdrive.
			if (connectedDevice.isRemoved()) {
				connectedDevice = null;
			}
		}
	}

}
