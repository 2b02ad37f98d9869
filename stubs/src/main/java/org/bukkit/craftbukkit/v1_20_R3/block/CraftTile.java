// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftRecipes;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

// what a container block holds beyond its type: its one live inventory and, for furnaces, burn and cook time
public class CraftTile {
	final Block block;
	private final Material type;
	private final Inventory inventory;
	public short burnTime, cookTime;

	public CraftTile(Block block) {
		this.block = block;
		this.type = block.getType();
		this.inventory = CraftInventory.create((InventoryHolder) CraftBlockState.live(block), inventoryType(type), null);
		if (isFurnace()) block.getWorld().addTicking(this);
	}

	public static boolean holdsItems(Material m) {
		return inventoryType(m) != null;
	}

	private static InventoryType inventoryType(Material m) {
		switch (m) {
		case CHEST: case TRAPPED_CHEST:
			return InventoryType.CHEST;
		case BARREL:
			return InventoryType.BARREL;
		case DROPPER:
			return InventoryType.DROPPER;
		case DISPENSER:
			return InventoryType.DISPENSER;
		case HOPPER:
			return InventoryType.HOPPER;
		case FURNACE:
			return InventoryType.FURNACE;
		case BLAST_FURNACE:
			return InventoryType.BLAST_FURNACE;
		case SMOKER:
			return InventoryType.SMOKER;
		default:
			return null;
		}
	}

	public Inventory getInventory() {
		return inventory;
	}

	private boolean isFurnace() {
		return type == Material.FURNACE || type == Material.BLAST_FURNACE || type == Material.SMOKER;
	}

	// blast furnaces take ores, smokers raw food; both work twice as fast
	private boolean accepts(Material input) {
		String n = input.name();
		// Here the input is chosen by name. The server decides what each furnace kind accepts from
		// its recipes, so some items differ.
		if (type == Material.BLAST_FURNACE) return n.contains("_ORE") || n.startsWith("RAW_");
		if (type == Material.SMOKER) return n.matches("BEEF|PORKCHOP|CHICKEN|MUTTON|RABBIT|COD|SALMON|POTATO|KELP");
		return true;
	}

	private static boolean empty(ItemStack s) {
		return s == null || s.getType().isAir() || s.getAmount() <= 0;
	}

	// one tick of a furnace: fuel is taken when something can smelt, burn time runs down, a finished item moves to the result slot.
	// false once the block no longer holds this furnace
	public boolean tick() {
		if (block.getTile() != this) return false;
		FurnaceInventory inv = (FurnaceInventory) inventory;
		ItemStack in = inv.getSmelting(), fuel = inv.getFuel(), res = inv.getResult();
		ItemStack out = empty(in) || !accepts(in.getType()) ? null : CraftRecipes.smeltResult(in);
		boolean fits = out != null && (empty(res) || res.isSimilar(out) && res.getAmount() + out.getAmount() <= res.getMaxStackSize());
		int speed = type == Material.FURNACE ? 1 : 2;
		if (burnTime <= 0 && fits && !empty(fuel) && CraftRecipes.burnTime(fuel.getType()) > 0) {
			burnTime = (short) (CraftRecipes.burnTime(fuel.getType()) / speed);
			Material emptied = fuel.getType().name().endsWith("_BUCKET") ? Material.BUCKET : null;
			fuel = fuel.clone();
			fuel.setAmount(fuel.getAmount() - 1);
			inv.setFuel(fuel.getAmount() > 0 ? fuel : emptied == null ? null : new ItemStack(emptied));
		}
		if (burnTime > 0) {
			burnTime--;
			if (fits && ++cookTime >= 200 / speed) {
				cookTime = 0;
				ItemStack left = in.clone();
				left.setAmount(in.getAmount() - 1);
				inv.setSmelting(left.getAmount() > 0 ? left : null);
				if (empty(res)) {
					inv.setResult(out.clone());
				} else {
					res = res.clone();
					res.setAmount(res.getAmount() + out.getAmount());
					inv.setResult(res);
				}
			} else if (!fits) {
				cookTime = 0;
			}
		} else if (cookTime > 0) {
			cookTime = (short) Math.max(0, cookTime - 2);
		}
		return true;
	}
}
