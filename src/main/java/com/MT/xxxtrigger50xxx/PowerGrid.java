/*
 * Power network in which each device maps to the device it connected through; null marks a grid
 * source. Generators add to a shared buffer with addPower, which tops up Battery2 devices first.
 * Consumers draw with consumePower from the buffer and then from batteries. A once-per-second task
 * charges batteries with the leftover buffer, halves the rest, records the pass's totals and
 * resets the per-pass maps. With the power system off, the checks report plenty of power and
 * consumePower does nothing.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.scheduler.BukkitRunnable;

public class PowerGrid{
	
	/**
	 * removeDevice follows these links to cascade removals.
	 */
	public HashMap<Device, Device>deviceConnections = new HashMap<Device, Device>();
	private int power = 0;
	private int lastConsume = 0;
	private int lastGenerate = 0;
	/**
	 * Amounts for each device in the current pass, summed by the rate getters and cleared by the
	 * timer every second.
	 */
	public HashMap<Device, Integer>consumerSources = new HashMap<Device, Integer>();
	private HashMap<Device, Integer>generatorSources = new HashMap<Device, Integer>();
	
	public PowerGrid(Device device){
		if(device == null) {
			return;
		}
		addDevice(device, null);
		// Runs every 20 ticks (one second) and cancels itself once the grid has no devices.
		new BukkitRunnable() {
			public void run() {
				if(deviceConnections.keySet().size() == 0) {
					cancel();
				}else {
					if(power > 0) {
						chargeGridBatteries();
						// Half of the leftover buffer is lost each pass, e.g. 101 becomes 50.
						power = (int) (power*0.5);
					}
					lastConsume = getConsumeRate();
					lastGenerate = getGenerationRate();
					generatorSources.clear();
					consumerSources.clear();
				}
			}
		}.runTaskTimer(MineMain.getPlugin(), 0, 20);
	}
	/**
	 * Fills batteries in map iteration order until the buffer is empty: with a buffer of 100 and
	 * batteries missing 60 and 80, the first gets 60 and the second 40.
	 */
	private void chargeGridBatteries() {
		if(power > 0) {
			for(Device device : new ArrayList<Device>(deviceConnections.keySet())) {
				if(device instanceof Battery2) {
					Battery2 castBattery = ((Battery2)device);
					if(castBattery.getUncharged() > 0) {
						int chargeAmount = 0;
						if(castBattery.getUncharged() >= power) {
							chargeAmount = power;
						}else {
							chargeAmount = castBattery.getUncharged();
						}
						power-=chargeAmount;
						castBattery.addPower(chargeAmount);
						if(power <= 0) {
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * A device already present keeps its first connector.
	 */
	public void addDevice(Device device, Device connector) {
		if(!deviceConnections.containsKey(device)) {
			deviceConnections.put(device, connector);
		}
	}
	/**
	 * Also removes, recursively, every device whose connector was the removed one, so the whole
	 * branch below it drops off.
	 */
	public void removeDevice(Device removedDevice) {
		deviceConnections.remove(removedDevice);
		removedDevice.removeFromGrid();
		for(Device connectedDevice : new ArrayList<Device>(deviceConnections.keySet())) {
			if(deviceConnections.get(connectedDevice) != null) {
				if(deviceConnections.get(connectedDevice).equals(removedDevice)) {
					removeDevice(connectedDevice);
				}
			}
		}
	}
	
	public boolean isGridSource(Device device) {
		if(!MineMain.usingPowerSystem()) {
			return true;
		}
		if(deviceConnections.containsKey(device) && deviceConnections.get(device) == null) {
			return true;
		}
		return false;
	}
	/**
	 * A device counts as connected only if its connector is non-null and not removed; a source
	 * with a null connector reports false here.
	 */
	public boolean isConnected(Device device) {
		if(!MineMain.usingPowerSystem()) {
			return true;
		}
		if(deviceConnections.containsKey(device) && deviceConnections.get(device) != null) {
			Device connected = deviceConnections.get(device);
			if(!connected.isRemoved()) {
				return true;
			}
		}
		return false;
	}
	
	public int gridSize() {
		return deviceConnections.keySet().size();
	}
	public int getPower() {
		if(!MineMain.usingPowerSystem()) {
			return 100000;
		}
		return power;
	}
	/**
	 * The buffer counts first and batteries cover the rest: a need of 50 with a buffer of 30 and
	 * 20 stored returns true.
	 */
	public boolean hasPower(int power) {
		if(!MineMain.usingPowerSystem()) {
			return true;
		}
		int needed = power;
		if(this.power >= needed) {
			return true;
		}else {
			needed -= this.power;
			if(batteryPower() >= needed) {
				return true;
			}
		}
		return false;
	}
	/**
	 * If the buffer is short, batteries must hold the shortfall, as in hasPower, and only the
	 * shortfall is taken from them. For example, need 50 with buffer 30 requires 20 stored and
	 * removes 20. When batteries fall short, nothing is consumed or recorded.
	 */
	public void consumePower(Device consumer, int power) {
		if(!MineMain.usingPowerSystem()) {
			return;
		}
		
		if(this.power >= power) {
			this.power-=power;
			if(this.power < 0) {
				this.power = 0;
			}
			// Records the full request, including any part taken from batteries.
			consumerSources.put(consumer, power);
		}else {
			int needed = power;
			if(batteryPower() >= needed - this.power) {
				needed -= this.power;
				this.power=0;
				consumerSources.put(consumer, power);
				// Drains batteries in iteration order, emptying each one before moving to the
				// next.
				for(Device device : new ArrayList<Device>(deviceConnections.keySet())) {
					if(device instanceof Battery2) {
						Battery2 castBattery = ((Battery2)device);
						if(castBattery.getStored() > 0){
							if(castBattery.getStored() >= needed) {
								castBattery.removePower(needed);
								break;
							}else {
								needed -= castBattery.getStored();
								castBattery.removePower(castBattery.getStored());
							}
						}
					}
					
				}
			}
		}
	}
	/**
	 * A device reporting twice in one pass overwrites its entry, so the rate counts only its
	 * latest amount, while the buffer gains both amounts.
	 */
	public void addPower(Device device, int power) {
		generatorSources.put(device, power);
		this.power+=power;
		device.lastGen = power;
		chargeGridBatteries();
	}
	
	public int batteryPower() {
		if(!MineMain.usingPowerSystem()) {
			return 100000;
		}
		int amount = 0;
		for(Device device : new ArrayList<Device>(deviceConnections.keySet())) {
			if(device instanceof Battery2) {
				Battery2 castBattery = ((Battery2)device);
				amount += castBattery.getStored();
			}
		}
		return amount;
	}
	
	public int batteryMaxCapacity() {
		if(!MineMain.usingPowerSystem()) {
			return 100000;
		}
		int amount = 0;
		for(Device device : new ArrayList<Device>(deviceConnections.keySet())) {
			if(device instanceof Battery2) {
				Battery2 castBattery = ((Battery2)device);
				amount += castBattery.getCapacity();
			}
		}
		return amount;
	}
	public int getGenerationRate() {
		int rate = 0;
		for(Device device : generatorSources.keySet()) {
			rate += generatorSources.get(device);
		}
		return rate;
	}
	public int getConsumeRate() {
		int rate = 0;
		for(Device device : consumerSources.keySet()) {
			rate += consumerSources.get(device);
		}
		return rate;
	}
	/**
	 * These come from the last completed one-second pass, not the pass in progress.
	 */
	public int getLastConsume() {
		return lastConsume;
	}
	public int getLastGenerate() {
		return lastGenerate;
	}
}
