/*
 * Runs a powered farming device that, on each action, plants at most one sapling or else one
 * cactus, otherwise bone-meals one sapling, and only when none of those happened plants seeds on
 * open farmland within 5 blocks horizontally and 1 vertically. action() drives everything: it asks
 * the get* helpers what the inventory can plant, walks the cached spot lists from
 * getSaplingLocations and getCactusLocations, and uses up items and hoe durability as it goes.
 * After an action with no player within 32 blocks, plantCooldown makes the next 120 actions return
 * early. visualUpdate shows or removes a floating hoe depending on whether a player is near.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class AutoPlanter extends Device{
	private static final long serialVersionUID = 7571974070728037024L;
	
	/**
	 * Display-only hoe entity floated over the device while a player is near; transient, so it is
	 * not serialized and visualUpdate respawns it whenever it is null.
	 */
	private transient Item item;
	/**
	 * Cached ring of eight sapling spots, built on first use by getSaplingLocations and reshuffled
	 * in place on each later call; transient, so it is null after deserialization and gets rebuilt
	 * then.
	 */
	private transient List<Location> bakedSaplings;
	/**
	 * Cached cactus candidate spots built by getCactusLocations; it stays null here, which that
	 * method treats the same as empty.
	 */
	private transient List<Location> bakedCactus;
	public AutoPlanter(Location loc){
		super(loc);
		item = null;
		bakedSaplings = new ArrayList<Location>();
		if(MineMain.version.isRecent()){
			materialType = Material.MUD_BRICK_SLAB;
		}else{
			materialType = Material.SMOOTH_STONE_SLAB;
		}
		deviceName = "Auto Planter";
		setActionTimer(5);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(3);
		useAutoSlots();
	}
	@Override
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Will plant seeds in any nearby farmland.");
		lore.add("- Will plant saplings in a 3 block radius.");
		lore.add("- Will plant seeds in an 11x11x3 area.");
		return lore;
	}
	@Override
	public void updateUI(){
		this.useAutoUI();
	}
	@Override
	public void visualUpdate(boolean nearbyPlayer){
		if(nearbyPlayer){
			// The hoe is respawned if it never existed or the world removed it; zero velocity
			// keeps the dropped item from flying off the device.
			if(item == null || item.isDead()){
				ItemStack stack = new ItemStack(Material.GOLDEN_HOE);
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);
				item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
				item.setVelocity(new Vector(0, 0, 0));
			}
		}else{
			if(item != null){
				item.remove();
				item = null;
			}
		}
	}
	@Override
	public void cleanup(){
		if(item != null){
			item.remove();
		}
	}
	/**
	 * Number of upcoming actions to skip; set to 120 after an action with no player within 32
	 * blocks, and zeroed as soon as a player comes near.
	 */
	private int plantCooldown = 0;
	/**
	 * Shared template used only to test whether the inventory holds at least one bone meal.
	 */
	private static ItemStack bonemeal = new ItemStack(Material.BONE_MEAL);
	@Override
	public void action(){
		if(isPowered()){
			boolean playSound = false;
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 32.0);
			//Check we have power
			if(getGrid().hasPower(5)){
				// While cooling down, each action only counts down. A nearby player zeroes the
				// counter, but this action still returns, so planting resumes on the next one.
				// Example: after a reset to 120 with an action timer of 5, the first skipped
				// action shows 119 × 5 = 595s.
				if(plantCooldown > 0){
					plantCooldown--;
					if(playerNear){
						plantCooldown = 0;
					}
					setFailReason("Planter Scan in " + (plantCooldown * this.getActionTimer()) + "s");
					return;
				}
				boolean haveBoneMeal = false;
				if(TUMaths.hasStackAmount(getInventory(), bonemeal, 1)){
					haveBoneMeal = true;
				}
				boolean saplingAction = false;
				// getSapling picks the first type in the static saplings order that the inventory
				// holds, so only that type can be planted this action.
				Material sapling = getSapling();
				if(sapling != null){
					// One sapling goes into the first ring spot that is air over dirt or grass,
					// then the loop stops; the ring order is shuffled on each call after the
					// first.
					for(Location location : getSaplingLocations(getLocation())){
						if(location.getBlock().getType().isAir() && (location.getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.DIRT) ||
								location.getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.GRASS_BLOCK))){
							TUMaths.removeStackAmount(getInventory(), new ItemStack(sapling), 1);
							location.getBlock().setType(sapling);
							playSound = true;
							saplingAction = true;
							if(playerNear){
								MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8), location.getBlock().getLocation(), Particle.COMPOSTER, 1, 0.5);
							}
							break;
						}
					}
				}
				boolean cactusAction = false;
				// Cactus is tried only when no sapling went in, and likewise places at most one
				// block, on air above sand or red sand.
				if(!saplingAction){
					Material cactus = getCactus();
					if(cactus != null){
						for(Location location : getCactusLocations(getLocation())){
							if(location.getBlock().getType().isAir() && (location.getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.SAND) ||
									location.getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.RED_SAND))){
								TUMaths.removeStackAmount(getInventory(), new ItemStack(cactus), 1);
								location.getBlock().setType(cactus);
								playSound = true;
								cactusAction = true;
								if(playerNear){
									MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8), location.getBlock().getLocation(), Particle.COMPOSTER, 1, 0.5);
								}
								break;
							}
						}
					}
				}
				//Check if we can grow any trees
				if(!saplingAction && !cactusAction){
					// Bone meal goes to the first ring spot whose block type name contains
					// SAPLING. One bone meal is removed before applyBoneMeal is called, and
					// saplingAction is set so farmland is skipped this action.
					for(Location location : getSaplingLocations(getLocation())){
						if(haveBoneMeal && location.getBlock().getType().toString().contains("SAPLING")){
							TUMaths.removeStackAmount(getInventory(), new ItemStack(Material.BONE_MEAL), 1);
							haveBoneMeal = false;
							playSound = true;
							saplingAction = true;
							if(playerNear){
								MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8), location.getBlock().getLocation(), Particle.COMPOSTER, 1, 0.5);
							}
							location.getBlock().applyBoneMeal(BlockFace.NORTH);
							break;
						}
					}
				}
				//Check if we have an action, if we have one don't look for farmlands
				if(!saplingAction && !cactusAction){
					if(getOutputSlot() == -1){
						setFailReason("No output space");
						return;
					}
					// The box spans block offsets -5..+5 in x and z and -1..+1 in y, giving 11 × 3
					// × 11 = 363 candidates; a spot is open when it is farmland with plain AIR
					// above.
					ArrayList<Location> openSpots = new ArrayList<Location>();
					Location corner1 = getLocation();
					corner1.setX(corner1.getX() - 5);
					corner1.setZ(corner1.getZ() - 5);
					corner1.setY(corner1.getY() - 1);
					Location corner2 = getLocation();
					corner2.setX(corner2.getX() + 5);
					corner2.setZ(corner2.getZ() + 5);
					corner2.setY(corner2.getY() + 1);
					for(Location location : generateLocationsInArea(corner1, corner2)){
						if(location.getBlock().getType().equals(Material.FARMLAND) && location.getBlock().getRelative(BlockFace.UP).getType().equals(Material.AIR)){
							openSpots.add(location);
						}
					}
					//Collect the hoes from the inventory
					ArrayList<ItemStack> hoes = new ArrayList<ItemStack>();
					// Any valid stack whose type name contains HOE counts, whatever its material.
					for(ItemStack stack : getInventory()){
						if(TUItems.isValid(stack) && stack.getType().toString().contains("HOE")){
							hoes.add(stack);
						}
					}
					// With no hoes the list stays empty, so the planting loop below exits on its
					// first check.
					if(hoes.size() == 0){
						if(playerNear){
							spawnInactiveParticles();
						}
						setFailReason("Missing hoes");
					}
					// Each open spot costs one hoe use and one plantable item, and planting stops
					// when either runs out. The plantable is re-chosen per spot, so a type that
					// runs out gives way to the next in getPlantable order.
					for(Location spot : openSpots){
						if(hoes.size() <= 0){
							break;
						}
						Material plantableType = getPlantable();
						if(plantableType == null){
							break;
						}
						// Every spot damages the first hoe in the list; one that breaks leaves the
						// list, so the next spot uses the next hoe.
						ItemStack hoe = hoes.get(0);
						MineUtil.damageItemStack(hoe, spot, this.getInventory());
						if(!getInventory().containsAtLeast(hoe, 1)){
							hoes.remove(0);
						}
						TUMaths.removeStackAmount(getInventory(), new ItemStack(plantableType), 1);
						// The crop block goes one above the farmland, mapped from the consumed
						// item by getBlockType.
						spot.getBlock().getRelative(BlockFace.UP).setType(getBlockType(plantableType));
						playSound = true;
						if(playerNear){
							MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8), spot.getBlock().getRelative(BlockFace.UP).getLocation(), Particle.DRIP_LAVA, 1, 0.5);
						}
					}
				}
			}
			if(playSound){
				getLocation().getWorld().playSound(getLocation(), Sound.ITEM_CROP_PLANT, 1.0f, 1.0f);
			}
			// Reached after each powered action that did not return early; with no player nearby
			// the next 120 actions become countdown-only.
			if(!playerNear){
				plantCooldown = 120;
			}
		}
	}
	/**
	 * Returns the first item in this fixed order that the inventory holds at least one of, or null
	 * when none are present; CARROT and POTATO are the items that getBlockType turns into their
	 * crop blocks.
	 */
	private Material getPlantable(){
		ArrayList<Material> seedList = new ArrayList<Material>();
		seedList.add(Material.WHEAT_SEEDS);
		seedList.add(Material.BEETROOT_SEEDS);
		seedList.add(Material.MELON_SEEDS);
		seedList.add(Material.PUMPKIN_SEEDS);
		seedList.add(Material.CARROT);
		seedList.add(Material.POTATO);
		for(Material seedType : seedList){
			if(TUMaths.hasStackAmount(getInventory(), new ItemStack(seedType), 1)){
				return seedType;
			}
		}
		return null;
	}
	/**
	 * Sapling templates in the priority order getSapling checks; the cherry sapling is added only
	 * when the server version is recent.
	 */
	private static ArrayList<ItemStack> saplings = new ArrayList<ItemStack>();
	static{
		saplings.add(new ItemStack(Material.ACACIA_SAPLING));
		saplings.add(new ItemStack(Material.BIRCH_SAPLING));
		if(MineMain.version.isRecent()){
			saplings.add(new ItemStack(Material.CHERRY_SAPLING));
		}
		saplings.add(new ItemStack(Material.DARK_OAK_SAPLING));
		saplings.add(new ItemStack(Material.JUNGLE_SAPLING));
		saplings.add(new ItemStack(Material.OAK_SAPLING));
		saplings.add(new ItemStack(Material.SPRUCE_SAPLING));
	}
	private Material getSapling(){
		for(ItemStack sapling : saplings){
			if(TUMaths.hasStackAmount(getInventory(), sapling, 1)){
				return sapling.getType();
			}
		}
		return null;
	}
	private Material getCactus(){
		if(TUMaths.hasStackAmount(getInventory(), new ItemStack(Material.CACTUS), 1)){
			return Material.CACTUS;
		}
		return null;
	}
	/**
	 * Maps a plantable item to the crop block placed for it; any unlisted item falls back to
	 * WHEAT.
	 */
	private Material getBlockType(Material seedType){
		if(seedType.equals(Material.WHEAT_SEEDS)){
			return Material.WHEAT;
		}else if(seedType.equals(Material.BEETROOT_SEEDS)){
			return Material.BEETROOTS;
		}else if(seedType.equals(Material.MELON_SEEDS)){
			return Material.MELON_STEM;
		}else if(seedType.equals(Material.PUMPKIN_SEEDS)){
			return Material.PUMPKIN_STEM;
		}else if(seedType.equals(Material.CARROT)){
			return Material.CARROTS;
		}else if(seedType.equals(Material.POTATO)){
			return Material.POTATOES;
		}
		return Material.WHEAT;
	}
	/**
	 * The eight spots sit 4 blocks out on the compass points and diagonals, at the center's
	 * height. The center argument only matters on the first call; later calls return the cached
	 * list shuffled in place, so every caller shares the same list object.
	 */
	public List<Location> getSaplingLocations(Location center) {
	    if(bakedSaplings == null || bakedSaplings.isEmpty()){
		    List<Location> locations = new ArrayList<>();
		    // Add locations relative to the center
		    locations.add(center.clone().add(new Location(center.getWorld(), 4, 0, 0)));  // East
		    locations.add(center.clone().add(new Location(center.getWorld(), 4, 0, 4)));  // Southeast
		    locations.add(center.clone().add(new Location(center.getWorld(), 4, 0, -4))); // Northeast
		    locations.add(center.clone().add(new Location(center.getWorld(), -4, 0, 0)));  // West
		    locations.add(center.clone().add(new Location(center.getWorld(), -4, 0, 4)));  // Southwest
		    locations.add(center.clone().add(new Location(center.getWorld(), -4, 0, -4)));  // Northwest
		    locations.add(center.clone().add(new Location(center.getWorld(), 0, 0, -4)));  // North
		    locations.add(center.clone().add(new Location(center.getWorld(), 0, 0, 4)));  // South
		    bakedSaplings = locations;
		    return locations;
	    }
	    Collections.shuffle(bakedSaplings);
	    return bakedSaplings;
	}
	/**
	 * Candidates come from the same 11 × 3 × 11 box around the device location (the center
	 * argument is not read), thinned to every other entry in generation order: indices 0, 2, 4 …
	 * 362 are kept, 182 of 363. The result is cached and reshuffled on later calls.
	 */
	public List<Location> getCactusLocations(Location center) {
	    if(bakedCactus == null || bakedCactus.isEmpty()){
	    	Location corner1 = getLocation();
	    	corner1.setX(corner1.getX() - 5);
	    	corner1.setZ(corner1.getZ() - 5);
	    	corner1.setY(corner1.getY() - 1);
	    	Location corner2 = getLocation();
	    	corner2.setX(corner2.getX() + 5);
	    	corner2.setZ(corner2.getZ() + 5);
	    	corner2.setY(corner2.getY() + 1);
	    	List<Location> locations = new ArrayList<>(generateLocationsInArea(corner1, corner2));
	    	// Keep every other location
			boolean remove = false;
	    	// Iterating a copy lets the original list be changed inside the loop without a
	    	// ConcurrentModificationException.
	    	for(Location loc : new ArrayList<>(locations)){
	    		if(remove){
	    			locations.remove(loc);
	    			remove = false;
	    			continue;
	    		}
	    		remove = true;
	    	}
	    	bakedCactus = locations;
			return locations;
	    }
	    Collections.shuffle(bakedCactus);
	    return bakedCactus;
	}
	/**
	 * Bounds are taken per axis with min and max, so corner order does not matter, and both ends
	 * are included: corners 10 blocks apart give 11 positions on that axis. Each result is the
	 * block's center, offset by 0.5 on all three axes.
	 */
	public static List<Location> generateLocationsInArea(Location corner1, Location corner2) {
        List<Location> locations = new ArrayList<>();

        int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
        int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
        int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
        
        int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
        int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
        int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());

        // Generate locations in the range between the min and max corners + add 0.5 to centralize in blocks
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    locations.add(new Location(corner1.getWorld(), x + 0.5, y + 0.5, z + 0.5));
                }
            }
        }

        return locations;
    }
}
