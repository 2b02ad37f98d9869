/*
 * Harvests ripe crops and grown plants in an 11x11x3 box around the device, consuming grid power
 * and hoe durability for each harvest and putting every yielded stack into its own output slot.
 * action() first gathers candidate spots with generateLocationsInArea, then lists the hoes in the
 * inventory, then harvests each spot whose yield from getHarvestable fits into the free output
 * slots. A golden hoe display item is kept above the device by visualUpdate while a player is near
 * and is removed by visualUpdate or cleanup.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class AutoHarvester extends Device{
	private static final long serialVersionUID = 7571974070728037020L;
	/**
	 * Transient, so it is not serialized; visualUpdate re-creates it when a player is near.
	 */
	private transient Item item = null; //Used for the rotating item showing above the device.
	
	
	public AutoHarvester(Location loc){
		super(loc);
		materialType = Material.DARK_PRISMARINE_SLAB;
		deviceName = "Auto Harvester";
		setActionTimer(5);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(3);
		useAutoSlots();
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Will harvest nearby crops!");
		lore.add("- This requires any hoe to be in the input slots to operate.");
		lore.add("- Input slots are the top row of slots.");
		lore.add("- Each item collected is placed into its own output slot.");
		lore.add("- A mover will only extract items from the output slots.");
		lore.add("- Output slots are the bottom row of slots.");
		lore.add("- Only gathers crops within a 11x11x3 area.");

		return lore;
	}


	@Override
	public void updateUI(){
		useAutoUI();
	};

	
	@Override
	public void visualUpdate(boolean nearbyPlayer){
		// The hoe is respawned when the reference is null or the entity has died, and dropped from
		// the world once no player is near, so at most one display item exists per device.
		if(nearbyPlayer){
			if(item == null || item.isDead()){
				ItemStack stack = new ItemStack(Material.GOLDEN_HOE);
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);
				item.setMetadata("NO PICKUP",new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
				item.setVelocity(new Vector(0,0,0));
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
		// The reference is not cleared here, unlike in visualUpdate.
		if(item != null){
			item.remove();
		}
	}
	
	
	

	@Override
	public void action() {
		// The guards run in order: power, then a free output slot, then a player within 128
		// blocks. Only the output check sets a fail reason.
		if(isPowered() == false) return;
		if(getOutputSlot() == -1){
			setFailReason("No output space");
			return;
		}

		// A player within 128 blocks is taken to mean the area is loaded; otherwise the action
		// ends quietly.
		boolean isLoaded = TUMaths.isPlayerNearby(getLocation(), 128);
		if(!isLoaded) return;

		boolean playSound = false;
		boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 32);
		if(getGrid().hasPower(getActionPower())){
			ArrayList<Location> cropSpots = new ArrayList<Location>();
			//Generate list of all crops to harvest in a 11x11x3 area.
			Location corner1 = getLocation();
			// The offsets give x±5, z±5 and y±1, so the box is 11*11*3 = 363 block cells.
			corner1.setX((corner1.getX()-5));
			corner1.setZ((corner1.getZ()-5));
			corner1.setY((corner1.getY()-1));
			Location corner2 = getLocation();
			corner2.setX((corner2.getX()+5));
			corner2.setZ((corner2.getZ()+5));
			corner2.setY((corner2.getY()+1));
			for(Location location : generateLocationsInArea(corner1, corner2)){
				// Farmland counts as a spot if anything non-air sits on top, ripe or not;
				// getHarvestable later decides whether it yields anything.
				if((location.getBlock().getType().equals(Material.FARMLAND) && !location.getBlock().getRelative(BlockFace.UP).getType().equals(Material.AIR))){
					cropSpots.add(location);
				}
				if(location.getBlock().getType().equals(Material.PUMPKIN) || location.getBlock().getType().equals(Material.MELON) || location.getBlock().getType().equals(Material.COCOA)){
					cropSpots.add(location);
				}
				// The climb starts at this cane block and moves up at most 4 times. The topmost
				// cane is added only if cane lies below it, so a single cane block is never cut.
				// For a 3-tall stalk that lies fully in the box, each of its blocks adds the same
				// top; after the first harvest turns it to air, the repeats yield nothing and are
				// skipped.
				if(location.getBlock().getType().equals(Material.SUGAR_CANE)){
					Location caneLoc = location;
					for(int i = 0; i < 4; i++){
						Block upBlock = caneLoc.getBlock().getRelative(BlockFace.UP);
						if(!upBlock.getType().equals(Material.SUGAR_CANE)) break;
						caneLoc = upBlock.getLocation();
					}
					if(caneLoc.getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.SUGAR_CANE)) cropSpots.add(caneLoc);
				}
				// Every kelp block in the box is a spot, whatever its height in the column.
				if(location.getBlock().getType().equals(Material.KELP)){
					cropSpots.add(location);
				}
				// Same climb as sugar cane, but with at most 3 steps upward.
				if(location.getBlock().getType().equals(Material.CACTUS)){
					Location cactusLoc = location;
					for(int i = 0; i < 3; i++){
						Block upBlock = cactusLoc.getBlock().getRelative(BlockFace.UP);
						if(!upBlock.getType().equals(Material.CACTUS)) break;
						cactusLoc = upBlock.getLocation();
					}
					if(cactusLoc.getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.CACTUS)){
						cropSpots.add(cactusLoc);
					}
				}
			}
			//Search internal inventory for hoes
			ArrayList<ItemStack> hoes = new ArrayList<ItemStack>();
			// The whole inventory is searched, not only the input row; any material whose name
			// contains HOE qualifies.
			for(ItemStack stack : getInventory()){
				if(TUItems.isValid(stack)){
					if(stack.getType().toString().contains("HOE")){
						hoes.add(stack);
					}
				}
			}
			
			// The action does not return here; the harvest loop below stops at its first spot
			// because the hoe list is empty.
			if(hoes.size() == 0){
				if(playerNear){
					spawnInactiveParticles();
				}
				setFailReason("Missing hoes");
			}

			//Remove and collect all crops found
			for(Location spot : cropSpots){
				// Power is checked again for each spot, because every harvest consumes it.
				if(hoes.size() <= 0) break;
				if(!getGrid().hasPower(getActionPower())) break;
				
				//Creates a list of items produced by the harvest.
				ArrayList<ItemStack> gatherables = new ArrayList<ItemStack>();
				//Collect from the crop.
				if(spot.getBlock().getType().equals(Material.FARMLAND)) gatherables.addAll(getHarvestable(spot.getBlock().getRelative(BlockFace.UP)));
				//Collect from the block itself, for plants that are harvested directly.
				gatherables.addAll(getHarvestable(spot.getBlock()));
				// Nothing ripe or harvestable here, so no power or durability is spent.
				if(gatherables.size() <= 0) continue;
				// Too few free output slots skip the spot without spending power or hoe durability.
				if(openSlotCount() < gatherables.size()) continue;
				

				//Harvest the crop. Update grid for power turnover.
				getGrid().consumePower(this, getActionPower());
				setConsumingPower(true);
				//Select the first hoe.
				ItemStack stack = hoes.get(0);
				//Damage the hoe; one that breaks leaves the list, so the next spot uses the next hoe.
				MineUtil.damageItemStack(stack, spot, getInventory());
				// Once the damaged hoe is no longer found in the inventory, it is dropped from the
				// list so the next spot uses the next hoe.
				if(!getInventory().containsAtLeast(stack, 1)) hoes.remove(0);
				

				
				//Fill the internal inventory
				boolean isCropBlock = false;
				for(ItemStack gathered : gatherables){
					// Each gathered stack takes its own output slot; enough of them were found free
					// above.
					if(getOutputSlot() != -1){
						// getOutputSlot is queried again for each stack, so consecutive stacks
						// land in different slots; wheat, for example, needs 2 slots, one for
						// wheat and one for seeds.
						getInventory().setItem(getOutputSlot(), gathered);
						
						//Used to determine if the crop broken was actually a connected plant.
						if(gathered.getType().equals(Material.PUMPKIN) || gathered.getType().equals(Material.MELON) || gathered.getType().equals(Material.SUGAR_CANE)
								|| gathered.getType().equals(Material.COCOA_BEANS) || gathered.getType().equals(Material.CACTUS) || gathered.getType().equals(Material.KELP)){
							isCropBlock = true;
						}
					}
				}
				// A gathered pumpkin, melon, cane, cocoa bean, cactus or kelp means the spot block
				// itself was the plant. Otherwise the crop sat on farmland, and only the block
				// above is cleared so the farmland stays.
				if(isCropBlock){
					//Remove the crop block; kelp is replaced with water
					if(!spot.getBlock().getType().equals(Material.KELP)){
						spot.getBlock().setType(Material.AIR);
					}else{
						spot.getBlock().setType(Material.WATER);
					}
				}else{
					//Set the grown crop to air
					spot.getBlock().getRelative(BlockFace.UP).setType(Material.AIR);
				}
				
				// The sound plays once after the loop, however many spots were harvested.
				playSound = true;
				
				//Display the particle effect
				if(playerNear){
					MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8), spot.getBlock().getRelative(BlockFace.UP).getLocation(), Particle.DRIP_LAVA, 1, 0.5);
				}
				
			}
		}
		
		if(playSound){
			getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_CROP_BREAK, 1f, 1f);
		}
	}
	
	
	
	/**
	 * Returns the items a harvest of this block yields; empty if nothing can be harvested.
	 */
	private ArrayList<ItemStack> getHarvestable(Block block){
		// Returns the yield for one block; an empty list means the caller skips the spot.
		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
		
		// Blocks without an age property count as grown; Ageable blocks count only at their
		// maximum age.
		boolean fullyGrown = true;
		//Check crops to be sure it's fully grown
		BlockData blockData = block.getBlockData();
        if(blockData instanceof Ageable ageable){
            fullyGrown = ageable.getAge() == ageable.getMaximumAge();
        }
		
		// The age gate covers only these five crops: wheat gives 1 wheat plus a 1–4 seed roll,
		// beetroots give 2 roots and 1 seed, carrots and potatoes give 2 each, and cocoa gives 3
		// beans.
		if(fullyGrown){
			if(block.getType().equals(Material.WHEAT)){
				stacks.add(new ItemStack(Material.WHEAT,1));
				stacks.add(new ItemStack(Material.WHEAT_SEEDS,TUMaths.rollRange(1, 4)));
			}
			if(block.getType().equals(Material.BEETROOTS)){
				stacks.add(new ItemStack(Material.BEETROOT,2));
				stacks.add(new ItemStack(Material.BEETROOT_SEEDS,1));
			}
			if(block.getType().equals(Material.CARROTS)){
				stacks.add(new ItemStack(Material.CARROT,2));
			}
			if(block.getType().equals(Material.POTATOES)){
				stacks.add(new ItemStack(Material.POTATO,2));
			}
			if(block.getType().equals(Material.COCOA)){
				stacks.add(new ItemStack(Material.COCOA_BEANS,3));
			}
		}
		
		// Pumpkin, melon, sugar cane, cactus and kelp yield one item of their own type regardless
		// of the age check above.
		if(block.getType().equals(Material.PUMPKIN)){
			stacks.add(new ItemStack(Material.PUMPKIN));
		}
		if(block.getType().equals(Material.MELON)){
			stacks.add(new ItemStack(Material.MELON));
		}
		if(block.getType().equals(Material.SUGAR_CANE)){
			stacks.add(new ItemStack(Material.SUGAR_CANE));
		}
		if(block.getType().equals(Material.CACTUS)){
			stacks.add(new ItemStack(Material.CACTUS));
		}
		if(block.getType().equals(Material.KELP)){
			stacks.add(new ItemStack(Material.KELP));
		}
		
		return stacks;
	}
	
	
	/**
	 * Get a list of all block-centered locations between two corners.
	 */
	public static List<Location> generateLocationsInArea(Location corner1, Location corner2) {
        List<Location> locations = new ArrayList<>();

        // Bounds are inclusive block coordinates, so the corner order does not matter; corners 5
        // apart on an axis give 6 cells on it.
        int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
        int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
        int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());

        int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
        int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
        int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // The +0.5 centres each location in its block, so Location keys from separate
                    // calls for the same block are equal.
                    locations.add(new Location(corner1.getWorld(), x + 0.5, y + 0.5, z + 0.5));
                }
            }
        }

        return locations;
    }
	

}
