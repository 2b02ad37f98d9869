// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Sheep extends Animals {
	DyeColor getColor();
	void setColor(DyeColor color);
	boolean isSheared();
	void setSheared(boolean sheared);
}
