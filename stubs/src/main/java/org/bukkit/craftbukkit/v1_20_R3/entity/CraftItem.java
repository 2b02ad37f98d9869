// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// A dropped stack. It only moves while it has a velocity (no drag), lands on blocks, merges with like stacks
// close by, is picked up by players within a block, and despawns after 5 minutes.
public class CraftItem extends CraftEntity implements Item {
	public static final double GRAVITY = 0.04;
	private ItemStack stack;
	private int pickupDelay = 10, age;

	public CraftItem(World world, Location loc, ItemStack stack) {
		super(world, loc, EntityType.DROPPED_ITEM, 0.25, 0.25);
		this.stack = stack;
	}

	@Override
	public void tick() {
		if (dead) return;
		if (loc.getY() < -64) {
			remove();
			return;
		}
		// An item with no velocity stays put in this stub, even in mid-air, unlike the game, where
		// a dropped item always falls and slows with drag.
		if (velocity.lengthSquared() > 0) move(GRAVITY);
		if (pickupDelay > 0) pickupDelay--;
		if (++age >= 6000) {
			if (call(new ItemDespawnEvent(this, getLocation())).isCancelled()) age = 0;
			else remove();
			return;
		}
		for (Entity e : getNearbyEntities(1, 0.5, 1)) {
			if (dead) return;
			if (e instanceof Player p && pickupDelay == 0) pickup(p);
			else if (age % 10 == 0 && e instanceof CraftItem other && !other.dead && other.stack.isSimilar(stack)
					&& other.stack.getAmount() + stack.getAmount() <= stack.getMaxStackSize() && other.inBox(loc, 0.5, 0.25, 0.5)) {
				if (call(new ItemMergeEvent(this, other)).isCancelled()) continue;
				other.stack.setAmount(other.stack.getAmount() + stack.getAmount());
				remove();
			}
		}
	}

	private void pickup(Player p) {
		PlayerInventory inv = p.getInventory();
		int room = 0;
		for (int s = 0; s < 36; s++) {
			ItemStack in = inv.getItem(s);
			if (in == null || in.getAmount() == 0) room += stack.getMaxStackSize();
			else if (in.isSimilar(stack)) room += Math.max(0, stack.getMaxStackSize() - in.getAmount());
		}
		int taken = Math.min(room, stack.getAmount());
		if (taken == 0 || call(new EntityPickupItemEvent(p, this, stack.getAmount() - taken)).isCancelled()) return;
		ItemStack part = stack.clone();
		part.setAmount(taken);
		inv.addItem(part);
		if (taken == stack.getAmount()) remove();
		else stack.setAmount(stack.getAmount() - taken);
	}

	public ItemStack getItemStack() {
		return stack;
	}

	public void setItemStack(ItemStack stack) {
		this.stack = stack.clone();
	}

	public void setPickupDelay(int ticks) {
		pickupDelay = ticks;
	}
}
