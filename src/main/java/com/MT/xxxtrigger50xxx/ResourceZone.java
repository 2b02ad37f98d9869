/*
 * Models a resource deposit tied to a world location, with a type (a Material name or OIL), a
 * finite stored amount and a radius. scanChunk marks a chunk in its persistent data, then rolls
 * for oil and then for each mineral in a fixed order, creating at most one zone. A zone joins the
 * shared static set only through onCreate. Lookups test a location against each registered zone by
 * 2D Manhattan distance, and callers draw down the amount with extractResource.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUMaths;

import java.util.HashSet;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Biome;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ResourceZone extends Saveable{
	private static final long serialVersionUID = -6912964258331840557L;
	/**
	 * Shared registry of zones, filled by onCreate and read through copies from
	 * getAllResourceZones.
	 */
	private static HashSet<ResourceZone> zones = new HashSet<ResourceZone>();
	
	private String storedLocation = null;
	private String resourceType = null;
	private int storedResource = 0;
	private int zoneSize = 0;
	
	/**
	 * Transient, so it is null after deserialization and is rebuilt from storedLocation on the
	 * next getLocation call.
	 */
	private transient Location cached;
	public ResourceZone(Location loc, String resType) {
		// Saves under the Resource Zones group, keyed by the location string with every slash
		// replaced by ==.
		super("Resource Zones", TUMaths.locationString(loc, "UTILITY").replace("/", "=="));
		storedLocation = TUMaths.locationString(loc);
		
		Material potentialMaterial = Material.matchMaterial(resType);
		
		// Each of four independent rolls adds 0.25, so size lands between 1.0 and 2.0; richness
		// below is built the same way before MineMain.richnessScale multiplies it.
		double size = 1;
		if(TUMaths.rollRange(0, 99) <= 50) {
			size += 0.25;
		}
		if(TUMaths.rollRange(0, 99) <= 25) {
			size += 0.25;
		}
		if(TUMaths.rollRange(0, 99) <= 10) {
			size += 0.25;
		}
		if(TUMaths.rollRange(0, 99) <= 5) {
			size += 0.25;
		}
		
		double richness = 1;
		if(TUMaths.rollRange(0, 99) <= 50) {
			richness += 0.25;
		}
		if(TUMaths.rollRange(0, 99) <= 25) {
			richness += 0.25;
		}
		if(TUMaths.rollRange(0, 99) <= 10) {
			richness += 0.25;
		}
		if(TUMaths.rollRange(0, 99) <= 5) {
			richness += 0.25;
		}
		richness *= MineMain.richnessScale;
		
		// A name Material cannot match keeps resourceType null, except "OIL".
		if(potentialMaterial != null) {
			resourceType = potentialMaterial.toString();
			// Minerals hold 500 to 1000 units times richness, e.g. a roll of 800 with richness
			// 1.25 gives 1000.
			setStoredResource((int)(TUMaths.rollRange(500, 1000) * richness));
		}else {
			if(resType.equals("OIL")) {
				resourceType = "OIL";
				// Oil holds a hundred times more, 50000 to 100000 units times richness.
				setStoredResource((int)(TUMaths.rollRange(50000, 100000) * richness));
			}
		}
		
		// Radius is 16 to 32 times size, e.g. a roll of 20 with size 1.5 gives 30.
		zoneSize = (int)(TUMaths.rollRange(16, 32)*size);
	}
	
	/**
	 * The constructor does not register the zone; it only becomes visible to the lookups after
	 * this runs.
	 */
	public void onCreate(boolean isFirst) {
		if(!zones.contains(this)) {
			zones.add(this);
		}
	}
	
	public Location getLocation() {
		if(cached == null) {
			cached = TUMaths.getStringLocation(storedLocation);
		}
		return cached;
	}
	public String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	public int getStoredResource() {
		return storedResource;
	}
	public void setStoredResource(int storedResource) {
		this.storedResource = storedResource;
	}
	public boolean inResourceZone(Location loc) {
		// Manhattan distance makes the zone a diamond of radius zoneSize around its centre, not a
		// circle.
		if(TUMaths.get2DManhattanDistance(loc, getLocation()) <= zoneSize) {
			return true;
		}
		return false;
	}
	public static HashSet<ResourceZone> getAllResourceZones(){
		// Returns a copy, so callers iterate over a snapshot while zones may still be added.
		return new HashSet<ResourceZone>(zones);
	}
	
	private static NamespacedKey scannedChunk = new NamespacedKey(MineMain.getPlugin(), "MT-SCAN");
	
	public static boolean isScannedChunk(Chunk chunk) {
		return (chunk.getPersistentDataContainer().has(scannedChunk));
	}
	
	/**
	 * Returns null when the chunk was already scanned or every roll fails; otherwise it returns
	 * the new zone, not yet registered.
	 */
	public static ResourceZone scanChunk(Location loc) {
		Chunk chunk = loc.getChunk();
		PersistentDataContainer pdc = chunk.getPersistentDataContainer();
		ResourceZone rz = null;
		if(!pdc.has(scannedChunk)) {
			// The mark is written before any roll, so a chunk whose rolls all fail is never rolled
			// again.
			pdc.set(scannedChunk, PersistentDataType.BOOLEAN, true);
			if(determineOil(loc, chunk)) {
				rz = new ResourceZone(loc, "OIL");
			}else {
				// Oil is tried first, then iron, copper, gold, redstone and coal; the rz == null
				// guards stop at the first success.
				if(rz == null && determineMineral(loc, chunk, Material.RAW_IRON.toString())) {
					rz = new ResourceZone (loc, Material.RAW_IRON.toString());
				}
				if(rz == null && determineMineral(loc, chunk, Material.RAW_COPPER.toString())) {
					rz = new ResourceZone (loc, Material.RAW_COPPER.toString());
				}
				if(rz == null && determineMineral(loc, chunk, Material.RAW_GOLD.toString())) {
					rz = new ResourceZone (loc, Material.RAW_GOLD.toString());
					// Gold keeps a tenth of its rolled amount, and redstone below keeps half.
					rz.setStoredResource(rz.getStoredResource()/10);
				}
				if(rz == null && determineMineral(loc, chunk, Material.REDSTONE.toString())) {
					rz = new ResourceZone (loc, Material.REDSTONE.toString());
					rz.setStoredResource(rz.getStoredResource()/2);
				}
				if(rz == null && determineMineral(loc, chunk, Material.COAL.toString())) {
					rz = new ResourceZone (loc, Material.COAL.toString());
					rz.setStoredResource(rz.getStoredResource());
				}
			}
		}
		return rz;
	}
	
	public static boolean hasNearResourceZone(Location loc) {
		for(ResourceZone zone : getAllResourceZones()) {
			// Uses a fixed 128-block radius that ignores each zone's own size.
			if(TUMaths.get2DManhattanDistance(loc, zone.getLocation()) <= 128) {
				return true;
			}
		}
		return false;
	}
	
	public static ResourceZone getNearResourceZone(Location loc) {
		// HashSet order is unspecified, so where zones overlap, any one of them may be returned.
		for(ResourceZone zone : getAllResourceZones()) {
			if(zone.inResourceZone(loc)) {
				return zone;
			}
		}
		return null;
	}
	
	public static boolean determineOil(Location from, Chunk chunk) {
		double temp = from.getBlock().getTemperature();
		Biome biome = from.getBlock().getBiome();
		// Biome names containing DEEP, DESERT or BADLANDS add 5 to temperature, and the percent
		// chance is twice that; e.g. temperature 2.0 in a desert gives 7.0 and a 14 in 100 chance.
		if(biome.toString().contains("DEEP") || biome.toString().contains("DESERT") || biome.toString().contains("BADLANDS")) {
			temp = temp+5.0D;
		}
		if(temp > 0.0D) {
			double chance = temp*2.0D;
			double rolled = TUMaths.rollRange(1.0D, 100.0D);
			if(rolled <= chance) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean determineMineral(Location from, Chunk chunk, String type) {
		// Types listed in MineMain.disabledResourceChunks never produce a zone.
		if(MineMain.disabledResourceChunks.contains(type)) {
			return false;
		}
		
		double temp = from.getBlock().getTemperature();
		Biome biome = from.getBlock().getBiome();
		double chance = 0;
		
		if(type.equals(Material.RAW_IRON.toString())) {
			chance = chance + 1D;
			if(biome.toString().contains("CAVE")) {
				chance = chance+10;
			}
			// Cold spots add (0.5 - temp) * 4, e.g. temperature 0.0 adds 2 for a chance of 3, or
			// 13 in a cave biome.
			if(temp <= 0.25D) {
				temp = temp - 0.5D;
				chance = chance + (temp*4.0D)*-1;
			}
		}
		
		if(type.equals(Material.RAW_COPPER.toString())) {
			chance = chance + 3D;
			if(biome.toString().contains("SAVANNA") || biome.toString().contains("PLAINS")) {
				chance = chance+10;
			}
		}
		
		if(type.equals(Material.RAW_GOLD.toString())) {
			// Gold can only appear at or below y -32, and redstone only in biomes whose name
			// contains LUSH.
			if(from.getY() <= -32.00D) {
				chance = chance+1;
			}
		}
		
		if(type.equals(Material.REDSTONE.toString())) {
			if(biome.toString().contains("LUSH")) {
				chance = chance+10;
			}
		}
		
		if(type.equals(Material.COAL.toString())) {
			chance = chance + 1D;
			if(biome.toString().contains("SWAMP")) {
				chance = chance+10;
			}
			if(biome.toString().contains("FOREST")) {
				chance = chance+2;
			}
		}
		
		// Types left with no chance, such as gold above y -32, skip the roll.
		if(chance <= 0.0D) {
			return false;
		}
		double rolled = TUMaths.rollRange(1.0D, 100.0D);
		if(rolled <= chance) {
			return true;
		}
		
		return false;
	}

	public int getZoneSize() {
		return zoneSize;
	}

	public void changeZoneSize(int zoneSize) {
		this.zoneSize = zoneSize;
	}

	public void extractResource(int amount) {
		storedResource = storedResource-amount;
	}

	public ItemStack getResourceStack(int amount) {
		// Oil has no item form, so it yields null; other types become a stack of the matching
		// Material.
		if(!getResourceType().equals("OIL")) {
			return new ItemStack(Material.matchMaterial(getResourceType()),amount);
		}
		return null;
	}
}
