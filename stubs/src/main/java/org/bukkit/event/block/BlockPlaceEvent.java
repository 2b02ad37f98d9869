// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/**
 * Drops the replaced, against and canBuild arguments, which the server's event keeps and exposes.
 */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
	private final ItemStack itemInHand;
	private final Player player;
	private boolean cancelled;

	public BlockPlaceEvent(Block placed, BlockState replaced, Block against, ItemStack itemInHand, Player player, boolean canBuild) {
		super(placed);
		this.itemInHand = itemInHand;
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBlockPlaced() {
		return getBlock();
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
