// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventory;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;

/**
 * It never moves or falls here, unlike a minecart in the game.
 */
public class CraftMinecartChest extends CraftEntity implements StorageMinecart {
	private final Inventory inventory = new CraftInventory(this, 27, "Minecart with Chest");

	public CraftMinecartChest(World world, Location loc) {
		super(world, loc, EntityType.MINECART_CHEST, 0.98, 0.7);
	}

	public Inventory getInventory() {
		return inventory;
	}
}
