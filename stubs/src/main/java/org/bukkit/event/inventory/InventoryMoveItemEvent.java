// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;

// An item passing between inventories on its own; the plug-in listens for it, the stand-in fires none.
public class InventoryMoveItemEvent extends Event {
}
