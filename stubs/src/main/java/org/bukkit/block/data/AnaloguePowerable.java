// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.block.data;

public interface AnaloguePowerable extends BlockData {
	int getPower();

	void setPower(int power);
}
