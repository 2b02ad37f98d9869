package com.MT.triggersUtility.TUInterface;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/** Routes clicks and closes of the interface each player has open. */
public class TUInventory implements Listener {

	/**
	 * A plain HashMap is used because only server-thread inventory events and openInterface touch
	 * it.
	 */
	private static final HashMap<UUID, TUInterface> openFaces = new HashMap<UUID, TUInterface>();

	static void setOpen(Player player, TUInterface face) {
		openFaces.put(player.getUniqueId(), face);
	}

	/** A plain inventory for a device UI; its slots are freely clickable. */
	public static Inventory createInventory(String title, int rows, String id) {
		return Bukkit.createInventory(null, rows * 9, title);
	}

	@EventHandler
	public void onInterfaceClick(InventoryClickEvent event) {
		if(!(event.getWhoClicked() instanceof Player)) return;
		Player player = (Player) event.getWhoClicked();
		TUInterface face = openFaces.get(player.getUniqueId());
		// Only the interface recorded for this player counts, and only while it is the top view.
		if(face == null || !face.getInv().equals(event.getInventory())) return;
		Inventory clicked = event.getClickedInventory();
		// The clicked inventory is null for a click outside the window.
		if(clicked == null) return;
		if(!clicked.equals(face.getInv())) {
			// The player's own inventory stays usable, but nothing is shift-moved into the menu.
			if(event.isShiftClick()) event.setCancelled(true);
			return;
		}
		face.click(player, event.getSlot(), event);
	}

	@EventHandler
	public void onInterfaceClose(InventoryCloseEvent event) {
		UUID id = event.getPlayer().getUniqueId();
		TUInterface face = openFaces.get(id);
		// Closing some other inventory leaves the record in place.
		if(face != null && face.getInv().equals(event.getInventory())) openFaces.remove(id);
	}
}
