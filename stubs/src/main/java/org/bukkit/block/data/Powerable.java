// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.block.data;

public interface Powerable extends BlockData {
	boolean isPowered();

	void setPowered(boolean powered);
}
