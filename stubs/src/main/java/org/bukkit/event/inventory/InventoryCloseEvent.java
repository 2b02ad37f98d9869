// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
	private final InventoryView view;

	public InventoryCloseEvent(InventoryView view) {
		this.view = view;
	}

	public InventoryView getView() {
		return view;
	}

	public Inventory getInventory() {
		return view.getTopInventory();
	}

	public HumanEntity getPlayer() {
		return view.getPlayer();
	}
}
