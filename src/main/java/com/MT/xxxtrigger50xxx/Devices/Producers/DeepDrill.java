/*
 * Runs a drill that draws from the nearest resource zone on each timed action, gated by grid
 * power, 10 lubricant and an iron-or-better pickaxe in the input slots. For solid resources each
 * successful step takes one unit from the zone and places a one-item stack into an output slot.
 * For an oil zone it pumps oil straight into the device's own oil tank instead. Every successful
 * step spends action power and 10 lubricant and wears the first pickaxe found. A floating pickaxe
 * item is shown only while a player is near.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.ResourceZone;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class DeepDrill extends Device
{
	private static final long serialVersionUID = 7571974070728037023L;
	
	/**
	 * Runs action on a timer of 3 and uses 1 idle power and 5 per working step; lubricant is
	 * registered because action spends it, oil because oil zones fill it.
	 */
	public DeepDrill(Location loc)
	{
		super(loc);
		item = null;
		materialType = Material.ANDESITE_SLAB;
		deviceName = "Deep Drill";
		setActionTimer(3);
		setUseUI(true);
		setRefreshInv(false);
		this.setIdlePower(1);
		this.setActionPower(5);
		useAutoSlots();
		this.addLiquidType(LiquidType.LUBRICANT, 100);
		this.addLiquidType(LiquidType.OIL, 100);
		setUsingAutoUI(true);
	}
	
	@Override
	public ArrayList<String> stackDescription()
	{
		ArrayList<String> lore = new ArrayList<>();
		lore.add("- This requires iron pickaxe or better to be in the input slots to operate.");
		lore.add("- Requires a lubricant liquid connection to operate.");
		lore.add("- Each resource collected is placed into its own output slot.");
		lore.add("- Resource collected is base on the resource zone.");
		lore.add("- Resource zones are found by using seismic charges.");
		return lore;
	}
	
	@Override
	public void updateUI()
	{
		this.useAutoUI();
	}
	
	/**
	 * Display item only; being transient, it is null after deserialization and visualUpdate spawns
	 * it again.
	 */
	private transient Item item;
	
	@Override
	public void visualUpdate(boolean nearbyPlayer)
	{
		if (nearbyPlayer == true)
		{
			// The isDead check replaces a display item the world has already removed, instead of
			// keeping a stale reference.
			if (item == null || item.isDead())
			{
				ItemStack stack = new ItemStack(Material.GOLDEN_PICKAXE);
				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(this.getLocation(), 0.5), stack);
				item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));
				// Zero velocity keeps the dropped item from drifting off the device's center.
				item.setVelocity(new Vector(0, 0, 0));
			}
		}
		else
		{
			if (item != null)
			{
				item.remove();
				item = null;
			}
		}	
	}
	
	@Override
	public void cleanup()
	{
		if (item != null)
			item.remove();
	}
	
	/**
	 * Looked up once and then reused; being transient, it is looked up again after a reload, and
	 * extraInfoLore leaves out the zone line until then.
	 */
	private transient ResourceZone zone = null;
	
	@Override
	public void action()
	{	
		// Each check returns before anything is extracted, consumed or damaged, so a failed step
		// costs no power, lubricant or durability.
		if (!this.isPowered()) return;
		if (!this.getGrid().hasPower(getActionPower())) return;
		
		if (zone == null)
			zone = ResourceZone.getNearResourceZone(getLocation());
		if (zone == null) { setFailReason("No resource vein found."); return;} 
		
		if (this.getStoredLiquid(LiquidType.LUBRICANT) < 10) 
		{ 
			setFailReason("Need 10 lubricant");			
			return;
		}
		
		if (zone.getStoredResource() <= 0) { setFailReason("Resource vein is empty."); return;}
		ArrayList<ItemStack> picks = getPicks();
		if (picks.size() <= 0) { setFailReason("Iron Pickaxe or better missing"); return;}
		
		boolean oil = zone.getResourceType().equals("OIL");
		if (oil == false)
		{
			// A value of -1 means there is no usable output slot, and the zone is left untouched.
			if (this.getOutputSlot() == -1) 
			{ 
				setFailReason("No output slot");
				return;
			}
			
			zone.extractResource(1);
			// Each step writes a one-item stack into the slot chosen by getOutputSlot, one zone
			// unit per step.
			this.getInventory().setItem(this.getOutputSlot(), zone.getResourceStack(1));
			
			this.getGrid().consumePower(this, this.getActionPower());
			this.setConsumingPower(true);
			
			this.removeLiquid(LiquidType.LUBRICANT, 10);
			// Only the first pickaxe from getPicks, in input-slot order, loses durability.
			MineUtil.damageItemStack(picks.get(0), this.getLocation(), this.getInventory());
			
			if (TUMaths.isPlayerNearby(getLocation(), 8) == true)
				this.getLocation().getBlock().getWorld().playSound(this.getLocation(), Sound.BLOCK_CALCITE_BREAK, .5f, .8f);
			return;
		}
		
		// Fills the tank to the top in one step, e.g. max 100 with 40 stored extracts 60 from the
		// zone, or takes what the zone has left when that is less.
		int needed = Math.min(this.getMaxLiquid(LiquidType.OIL) - this.getStoredLiquid(LiquidType.OIL), zone.getStoredResource());
		// An empty zone has already returned above, so needed is zero or less only when the tank
		// has no space left.
		if (needed > 0)
		{
			zone.extractResource(needed);
			this.addLiquid(LiquidType.OIL, needed);
			
			this.getGrid().consumePower(this, this.getActionPower());
			this.setConsumingPower(true);
			
			this.removeLiquid(LiquidType.LUBRICANT, 10);
			MineUtil.damageItemStack(picks.get(0), this.getLocation(), this.getInventory());
			
			if (TUMaths.isPlayerNearby(getLocation(), 8) == true)
				this.getLocation().getBlock().getWorld().playSound(this.getLocation(), Sound.BLOCK_CALCITE_BREAK, .5f, .8f);
		}
		else
		{
			setFailReason("No space for liquid output");
			return;
		}
	}
	
	/**
	 * Gathers valid iron, diamond and netherite pickaxes from the input items in slot order; an
	 * empty list stops action.
	 */
	private ArrayList<ItemStack> getPicks()
	{
		ArrayList<ItemStack> picks = new ArrayList<>();
		for (ItemStack stack : this.getInputItems())
		{
			if (TUItems.isValid(stack) == false) continue;
			if (stack.getType().equals(Material.IRON_PICKAXE) || 
				stack.getType().equals(Material.DIAMOND_PICKAXE) ||
				stack.getType().equals(Material.NETHERITE_PICKAXE))
					picks.add(stack);
		}
		return picks;
	}
	
	/**
	 * Lists every block in the inclusive box between the corners, all in corner1's world, with x
	 * outermost; e.g. corners (0,0,0) and (1,2,0) give 2*3*1 = 6 locations.
	 */
	public static ArrayList<Location> generateLocationsInArea(Location corner1, Location corner2) 
	{
        // Smallest block coordinates of the area
        int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
        int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
        int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());

        // Largest block coordinates of the area
        int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
        int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
        int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());
        
        ArrayList<Location> locations = new ArrayList<>();

        // Iterate through the area and add each Location to the list
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++)
                    locations.add(new Location(corner1.getWorld(), x, y, z));

        return locations;
    }
	
	/**
	 * Stored lubricant is always listed; the zone line appears only after action has cached a
	 * zone.
	 */
	@Override
	public ArrayList<String> extraInfoLore()
	{
		ArrayList<String> lore = new ArrayList<>();
		lore.add(MineUtil.colon("Lubricant", this.getStoredLiquid(LiquidType.LUBRICANT)+""));
		if (zone != null)
		{
			lore.add(MineUtil.colon(zone.getResourceType(), zone.getStoredResource()+""));
		}
		return lore;
	}
}
