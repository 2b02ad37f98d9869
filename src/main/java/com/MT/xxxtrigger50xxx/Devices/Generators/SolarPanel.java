/*
 * Daylight-detector generator whose output follows the world clock. Each action with a grid, under
 * full sky light, it adds a time-based amount less the current cloud level, and the power
 * generation setting plays no part.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class SolarPanel extends Device {
	
	private static final long serialVersionUID = -3929409797254451315L;
	
	public SolarPanel(Location loc) {
		super(loc);
		
		materialType = Material.DAYLIGHT_DETECTOR;
		
		deviceName = "Solar Panel";
		setActionTimer(1);
		setOpenable(true);
		
		setGridRange(5);
		setStoreForm(false);
		setPowerGen(3);
	}
	
	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();

		lore.add("- This needs clear sky access! Light level 15!");
		lore.add("- Creates max power output during mid day.");
		lore.add("- Power generation can shift up and down.");
		lore.add("- This is due to cloud coverage.");
		lore.add("- This can be avoided by going above the clouds!");
		lore.add("- This device can still be used as a daylight detector!");
		
		return lore;
	}

	@Override
	public void updateUI() { }

	@Override
	public void action() {
		
		if (getGrid() != null) {
			setProducingPower(false);
			// Works only under full sky light of 15; otherwise no power.
			if (getLocation().getBlock().getLightFromSky() == 15) {
				// Extract power from a generator
				int power = 0;
				World world = getLocation().getBlock().getWorld();
				// Output steps up to 3 by time 4000, then drops after 8000 and 10000; for example,
				// time 9000 gives 3-1=2, and from 12000 on it is 0.
				if (world.getTime() >= 0) power += 1;
				if (world.getTime() >= 2000) power += 1;
				if (world.getTime() >= 4000) power += 1;
				if (world.getTime() >= 8000) power -= 1;
				if (world.getTime() >= 10000) power -= 1;
				if (world.getTime() >= 12000) power = 0;
				if (power > 0) {
					// Integer halving during a storm, so 3 becomes 1 and 1 becomes 0.
					if (world.hasStorm()) power /= 2;
				}
				
				// Clouds can push the value to zero or below, in which case nothing is added and
				// the producing flag stays false.
				power -= MineMain.storyteller.getCurrentCloudLevel();
				
				if (power > 0) {
					getGrid().addPower(this, power);
					if (power > 0) {
						setProducingPower(true);
					}
				}
			}
		}
	}
}
