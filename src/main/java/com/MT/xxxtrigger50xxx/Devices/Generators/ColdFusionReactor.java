/*
 * Beacon-block generator that needs no fuel: on each action, while attached to a grid, it adds its
 * full power generation of 100 and marks itself as producing.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;

public class ColdFusionReactor extends Device {
	
	private static final long serialVersionUID = -3922409797254451315L;

	public ColdFusionReactor(Location loc) {
		super(loc);
		
		materialType = Material.BEACON;
		
		deviceName = "Cold Fusion Reactor";
		setActionTimer(1);
		setOpenable(false);
		
		setGridRange(5);
		setStoreForm(false);
		setPowerGen(100);
	}

	@Override
	public void updateUI() { }

	@Override
	public void action() {
		
		// Without a grid nothing happens, and the producing flag keeps whatever value it had.
		if (getGrid() != null) {
			setProducingPower(true);
			getGrid().addPower(this, getPowerGen());
		}
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add("- This incredible device creates immense power.");
		
		return lore;
	}
}
