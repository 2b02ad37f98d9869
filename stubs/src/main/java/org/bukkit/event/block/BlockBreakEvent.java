// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Unlike the server's event, this stub carries no experience-drop amount.
 */
public class BlockBreakEvent extends BlockEvent implements Cancellable {
	private final Player player;
	private boolean dropItems = true;
	private boolean cancelled;

	public BlockBreakEvent(Block block, Player player) {
		super(block);
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isDropItems() {
		return dropItems;
	}

	public void setDropItems(boolean drop) {
		dropItems = drop;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
