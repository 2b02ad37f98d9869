// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
	private Location to;
	private boolean cancelled;

	/**
	 * from is dropped, unlike Bukkit.
	 */
	public PlayerMoveEvent(Player player, Location from, Location to) {
		super(player);
		this.to = to;
	}

	public Location getTo() {
		return to;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
