// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;

public class ItemMergeEvent extends EntityEvent implements Cancellable {
	private final Item target;
	private boolean cancelled;

	public ItemMergeEvent(Item item, Item target) {
		super(item);
		this.target = target;
	}

	public Item getTarget() {
		return target;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
