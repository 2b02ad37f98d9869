/*
 * Turns a powered pump into a source of water or oil and pushes up to 100 units per action into
 * devices reached through the pipe above it. action gets the liquid from getExtractionType, checks
 * the block beneath, and then either rescans the connected devices or reuses the last set before
 * handing them to moveLiquids. The block below, the extraction type and the device set are cached
 * in transient fields. When a player is within 64 blocks they are read again; otherwise the cached
 * values are reused. updateUI shows the rate and the shared fail reason in a 27-slot view.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.ResourceZone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Pump extends Device{

	private static final long serialVersionUID = -3929401797254451315L;
	
	enum ExtractionType{WATER,OIL};
	
	
	/**
	 * Count of water blocks found by the flood fill at construction, capped at 25; a null location
	 * leaves it 0.
	 */
	int waterAmount = 0;
	
	public Pump(Location loc) {
		super(loc);
		materialType = Material.HOPPER;
		
		deviceName = "Pump";
		
		setActionTimer(3);
		setActionPower(3);
		setIdlePower(1);
		setOpenable(true);
		setGridRange(0);
	
		setUseUI(true);
		
		setStoreForm(false);
		
		
		if (loc!=null) waterAmount = calculateWaterBlocks(getLocation(), 25);
	
	}
				

	/**
	 * Breadth-first flood fill over water blocks from start, counting until maxBlocks is reached.
	 * Start itself counts only if it is water, but its water neighbours are still queued, so a
	 * pump resting on a pool finds the pool. Example: a 40-block lake touching the pump with
	 * maxBlocks 25 yields 25, and a 3-block puddle yields 3.
	 */
	public int calculateWaterBlocks(Location start, int maxBlocks) {
        if (start == null || maxBlocks <= 0) {
            return 0;
        }
        World world = start.getWorld();
        if (world == null) {
        	return 0;
        }
        Set<Location> visited = new HashSet<>();
        Queue<Location> queue = new LinkedList<>();

        int waterBlocks = 0;
        queue.offer(start);

        while (!queue.isEmpty() && waterBlocks < maxBlocks) {
            Location current = queue.poll();
            // A location can be queued twice before it is polled; the visited set turns the second
            // poll into a skip.
            if (!visited.add(current)) continue;

            // Check if the current block is water and increase count
            Block currentBlock = world.getBlockAt(current);
            if (currentBlock.getType() == Material.WATER) {
                waterBlocks++;
            }

            // Explore neighboring blocks
            for (BlockFace face : BlockFace.values()) {
                Location neighborLoc = current.clone().add(face.getModX(), face.getModY(), face.getModZ());
                Block neighborBlock = world.getBlockAt(neighborLoc);

                if (!visited.contains(neighborLoc) && neighborBlock.getType() == Material.WATER) {
                    queue.offer(neighborLoc);
                }
            }
        }

        return waterBlocks;
    }

	
	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.GREEN + "+ "+"100"+"\ud83d\udca7");
		lore.add("- This pulls liquids & gases from under it.");
		lore.add("- It then outputs it into any connected pipes.");
		lore.add("- If placed in an oil zone, it will extract oil.");
		lore.add("- So long as it has a solid block under it.");
		lore.add("- Requires 25 water blocks for full 100 output.");
		return lore;
	}
	
	@Override
	public void updateUI() {
		
		ExtractionType type = getExtractionType();
		
		// Oil pumps always show 100 here, although action also needs a solid block under them.
		int liquidPerTick = 100;
		if (type.equals(ExtractionType.WATER) 
				&& !getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.WATER)) {
			liquidPerTick = 0;
		}
		
		
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon("Liquid Per Tick",liquidPerTick+""));
		lore.add(MineUtil.colon("Connected Grid Size", getGrid().gridSize()+""));
		
		if (!getFailReason().equals("None")) lore.add(ChatColor.RED+"- "+getFailReason());
		
		if (liquidPerTick==0) {
			lore.add(ChatColor.RED+"- No water beneath device.");
		}
		
		ItemStack infoStack = TUItems.createItem(Material.HOPPER, MineItems.goldBold()+"Device Info", lore);
		Inventory inv = getInventory();
		inv.setItem(13, infoStack);

		ItemStack pane = TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, " ", null);
		// Fills all other slots of the three-row view with panes, leaving slot 13 for the info
		// item.
		for (int i = 0; i <=26; i++) {
			if (i==13) continue;
			inv.setItem(i, pane);
		}
		
		
	}
	
	/**
	 * Transient, so a loaded pump starts with null caches and scannedPipes false, which forces a
	 * scan on its first action.
	 */
	private transient Material downType = null;
	private transient HashSet<Device> lastDevices = new HashSet<Device>();
	private transient boolean scannedPipes = false;
	
	@Override
	public void action() {
		if (getGrid().hasPower(getActionPower())) {
			
			boolean canExtract = false;
			
			ExtractionType type = getExtractionType();
			
			LiquidType liquidType = LiquidType.WATER;
			
			
			boolean nearby = TUMaths.isPlayerNearby(getLocation(), 64);
			
			if (this.downType==null || nearby) 
				this.downType = getLocation().getBlock().getRelative(BlockFace.DOWN).getType();
			Material down = this.downType;
			
			if (type.equals(ExtractionType.WATER)) {
				if (down.equals(Material.WATER)) {
					canExtract = true;
					liquidType = LiquidType.WATER;
				}
				else {
					setFailReason("No water beneath pump");
				}
			}
			
			if (type.equals(ExtractionType.OIL)) {
				if (down.isSolid()) {
					canExtract = true;
					liquidType = LiquidType.OIL;
				}
				else {
					setFailReason("Needs solid block under it");
				}
		
			}
			
			
			// Returns before any power is drawn, keeping the fail reason set above.
			if (canExtract==false) return;
			
			
			setFailReason("None");
			
			// Reuse path: power is drawn only if the last scan left devices. A scan that found no
			// pipe leaves the previous set untouched.
			if (this.scannedPipes && !nearby) {
				
				if (lastDevices!=null && lastDevices.size() > 0) {
					getGrid().consumePower(this, getActionPower());
					moveLiquids(lastDevices, liquidType, TUMaths.isPlayerNearby(getLocation(), 8));
				}
			}
			else {
				this.scannedPipes = true;
				
				if (LiquidUtil.isPipeBlock(getLocation().getBlock().getRelative(BlockFace.UP))) {
					
					getGrid().consumePower(this, getActionPower());
				
					HashSet<Device> devices = LiquidUtil.getConnectedDevices(getLocation().getBlock(), liquidType);
					// The same set is filtered below, so refineries removed there stay out of
					// lastDevices for later rounds.
					this.lastDevices = devices;
				
					// For oil, a refinery whose input liquid is set to anything other than oil is
					// dropped. A refinery with no input chosen stays. Iterating a copy allows
					// removal from devices.
					if (liquidType.equals(LiquidType.OIL)) {

						for (Device device: new ArrayList<Device>(devices)) {
							if (device instanceof OilRefinery oilRef) {
								LiquidType inputLiquid = oilRef.getInputLiquid();
								if (inputLiquid==null) {
									if (liquidType.equals(LiquidType.OIL)) {
										continue;
									}
									else {
										devices.remove(device);
										continue;
									}
								}
								if (inputLiquid.equals(liquidType)) continue;
								else {
									devices.remove(device);
								}
							}
						}
					}

					moveLiquids(devices, liquidType, TUMaths.isPlayerNearby(getLocation(), 8));
				}
				else {
					setFailReason("No connected pipe (Diorite Wall) above");
				}
			}
			
		
		}
	}
	
	/**
	 * Integer-divides 100 among the devices, and each gets the smaller of its share and its free
	 * space; unused shares are not passed on. Example: 3 devices get 33 each. One device 20 below
	 * max gets 20 while the others get 33. With more than 100 devices every share is 0.
	 */
	private void moveLiquids(HashSet<Device> devices, LiquidType liquidType, boolean playerNear) {
		if (devices.size()>0) {
			boolean liquidGiven = false;
			
			int baseLiquidEach = 100 / devices.size();
			
			for (Device device: devices) {
				
				if (device.getStoredLiquid(liquidType) < device.getMaxLiquid(liquidType)) {
					liquidGiven = true;
					int liquidNeeded = device.getMaxLiquid(liquidType) - device.getStoredLiquid(liquidType);
					
					if (liquidNeeded > baseLiquidEach) {
						device.addLiquid(liquidType, baseLiquidEach);
					}
					else {
						device.addLiquid(liquidType, liquidNeeded);
					}
					
				}
				
				
	
			}
			
			if (playerNear && liquidGiven) getLocation().getBlock().getWorld().playSound(getLocation(), 
					Sound.ITEM_BOTTLE_FILL, 0.5F, 0.8F);
		}

	
	}

	private transient ExtractionType cachedType = null;
	
	/**
	 * A nearby resource zone of type "OIL" gives OIL; no zone or any other type gives WATER. A
	 * player within 64 blocks clears the cache so the zone is looked up again.
	 */
	private ExtractionType getExtractionType() {
		if (TUMaths.isPlayerNearby(getLocation(), 64)) cachedType = null;
		
		if (cachedType!=null) return cachedType;
		
		ResourceZone rz = ResourceZone.getNearResourceZone(getLocation());
		
		if (rz!=null) {
			if (rz.getResourceType().equals("OIL")) return cachedType = ExtractionType.OIL;
		}
		
		return cachedType = ExtractionType.WATER;
	}
	
}
