// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.entity;

public interface Animals extends Ageable {
	void setLoveModeTicks(int ticks);
	boolean isLoveMode();
}
