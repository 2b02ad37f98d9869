/*
 * Powers a furnace from the grid in two modes picked by whether a player is within 128 blocks.
 * With a player near, it keeps the real block lit by setting its burn time at the start of every
 * 10-step cycle. With no player near, it smelts one item per cycle inside an in-memory
 * FurnaceInventory, using the server's furnace recipes. usingVirtual records which inventory holds
 * the live contents, and switching modes or cleanup copies contents between the block and the
 * virtual copy. After each step, updateFuelSlot puts a status item into the fuel slot of the
 * active inventory.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Furnace;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class ElectricFurnace extends Device
{
	private static final long serialVersionUID = 4286610198705481795L;

	/**
	 * Slots 0 and 2 of a furnace inventory are input and result, so the fuel slot, which holds the
	 * status item, stays unclickable.
	 */
	public ElectricFurnace(Location loc)
	{
		super(loc);
		materialType = Material.FURNACE;
		deviceName = "Electric Furnace";
		setActionTimer(1);
		setRefreshInv(false);
		this.setIdlePower(1);
		this.setActionPower(15);
		setOpenable(true);
		setStoreForm(false);
		ArrayList<Integer> slots = new ArrayList<Integer>();
		slots.add(0); slots.add(2);
		setClickableSlots(slots);
	}
	
	@Override
	public ArrayList<String> stackDescription()
	{
		ArrayList<String> lore = new ArrayList<>();
		lore.add(MineItems.descColor+"- Uses power from the grid to smelt items.");
		lore.add(MineItems.descColor+"- Behaves like a normal furnace otherwise.");
		return lore;
	}
	
	@Override
	public void updateUI()
	{
	}
	
	/**
	 * In virtual mode the block's inventory is stale, so the virtual contents are written back to
	 * keep what was smelted while players were away.
	 */
	@Override
	public void cleanup()
	{
		if (usingVirtual == true)
		{
			Furnace furnace = ((Furnace)this.getLocation().getBlock().getState());
			furnace.getInventory().setContents(vFurnace.getContents());
		}
	}
	
	private transient FurnaceInventory vFurnace;
	private transient boolean usingVirtual = false;
	
	/**
	 * Counts action steps left in the current cycle; at 0 a new 10-step cycle starts, and
	 * updateFuelSlot reads it as the power status. Unlike the inventory fields, it is serialized.
	 */
	private int smeltingTime = 0;
	
	@Override
	public void action()
	{	
		// Created lazily because the transient field is null after construction or
		// deserialization.
		if (vFurnace == null)
		{
			vFurnace = (FurnaceInventory) Bukkit.createInventory(null, InventoryType.FURNACE);
			vFurnace.setContents(((Furnace)this.getLocation().getBlock().getState()).getInventory().getContents());
			usingVirtual = false;
		}
		
		if (this.isPowered() == false)
		{
			// Zeroing the counter turns the status item red and forces a fresh cycle once power
			// returns.
			smeltingTime = 0;
			updateFuelSlot();
			return;
		}
		
		if (this.getGrid().hasPower(getActionPower()) == false)
		{
			smeltingTime = 0;
			updateFuelSlot();
			return;
		}
		
		// Read before the mode switch below, so power use follows the inventory that was active at
		// the start of the step.
		boolean hasSmeltable = TUItems.isValid(this.getActiveInventory().getSmelting());
		
		if (hasSmeltable == true)
		{	
			if (smeltingTime > 0)
				smeltingTime -= 1;
		}
		
		
		if (TUMaths.isPlayerNearby(getLocation(), 128.0) == true)
		{
			// When returning from virtual mode, the block gets the virtual contents and the
			// virtual copy is cleared.
			if (usingVirtual == true)
			{
				Furnace furnace = ((Furnace)this.getLocation().getBlock().getState());
				furnace.getInventory().setContents(vFurnace.getContents());
				vFurnace.clear();
			}
			
			usingVirtual = false;
			
			if (smeltingTime == 0)
			{
				Furnace furnace = ((Furnace)this.getLocation().getBlock().getState());
				smeltingTime = 10;
				// The burn time outlasts the cycle: 10*20+20 = 220 ticks, which keeps the real
				// furnace lit until the next refresh.
				furnace.setBurnTime((short) (smeltingTime*20+20));
				furnace.update();
			
				// Snapshots the block at the start of each cycle; the switch to virtual below takes
				// a fresh one.
				vFurnace.setContents(furnace.getInventory().getContents());
			}
		}
		else
		{
			// No player nearby: smelt in the virtual inventory, which starts from the block's
			// contents as they are when players leave.
			if (usingVirtual == false)
				vFurnace.setContents(((Furnace)this.getLocation().getBlock().getState()).getInventory().getContents());
			usingVirtual = true;
			
			if (smeltingTime == 0)
			{
				smeltingTime = 10;
				// Smelts only when input is present and the result slot is below its max stack;
				// e.g. 63 of 64 ingots gets one more, and 64 blocks the step.
				if (vFurnace.getSmelting() != null && 
					vFurnace.getSmelting().getType().equals(Material.AIR) == false &&
					(vFurnace.getResult() == null || (vFurnace.getResult() != null && vFurnace.getResult().getAmount() < vFurnace.getResult().getMaxStackSize())))
				{
					ItemStack smelted = this.getSmeltingResult(vFurnace.getSmelting());
					// An existing result grows only if it matches the recipe output; a different
					// result blocks the step.
					if (smelted != null && smelted.isSimilar(vFurnace.getResult()))
					{
						if (vFurnace.getResult() == null)
							vFurnace.setResult(smelted);
						else
							vFurnace.getResult().setAmount(vFurnace.getResult().getAmount()+1);
						vFurnace.getSmelting().setAmount(vFurnace.getSmelting().getAmount()-1);
					}
					else if (smelted != null && vFurnace.getResult() == null) 
					{
						vFurnace.setResult(smelted);
						vFurnace.getSmelting().setAmount(vFurnace.getSmelting().getAmount()-1);
					}
				} 
			}
			
		}
		if (hasSmeltable == true)
		{
			this.getGrid().consumePower(this, this.getActionPower());
			this.setConsumingPower(true);
		}
		
		updateFuelSlot();
	}
	
	/**
	 * Scans every server recipe for the first furnace recipe whose input matches by type and meta
	 * (isSimilar ignores amount); returns null when none matches.
	 */
	public ItemStack getSmeltingResult(ItemStack input)
	{
		ItemStack result = null;
		Iterator<Recipe> iter = Bukkit.recipeIterator();
		while(iter.hasNext())
		{
			Recipe recipe = iter.next();
			if (recipe instanceof FurnaceRecipe) 
			{
				if (((FurnaceRecipe) recipe).getInput().isSimilar(input))
				{
					result = recipe.getResult();
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Uses the same 128-block rule as action and creates vFurnace if needed, so updateFuelSlot
	 * always gets an inventory.
	 */
	public FurnaceInventory getActiveInventory()
	{
		if (TUMaths.isPlayerNearby(getLocation(), 128.0) == true)
			return ((Furnace)this.getLocation().getBlock().getState()).getInventory();
		else
		{
			if (vFurnace == null)
			{
				vFurnace = (FurnaceInventory) Bukkit.createInventory(null, InventoryType.FURNACE);
				vFurnace.setContents(((Furnace)this.getLocation().getBlock().getState()).getInventory().getContents());
				usingVirtual = false;
			}
			return vFurnace;
		}
	}
	
	/**
	 * Shows green "Smelting" while a cycle is counting down, and red "Not Enough Power" once
	 * smeltingTime is 0.
	 */
	private void updateFuelSlot()
	{
		Material mat = Material.GREEN_CONCRETE;
		String status = ChatColor.GREEN+""+ChatColor.BOLD+"Smelting"; 
		
		if (smeltingTime <= 0)
		{
			status = ChatColor.RED+""+ChatColor.BOLD+"Not Enough Power";
			mat = Material.RED_CONCRETE;
		}
		this.getActiveInventory().setFuel(TUItems.createItem(mat, status));
	}
}
