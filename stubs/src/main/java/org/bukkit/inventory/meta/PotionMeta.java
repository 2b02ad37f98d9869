// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface PotionMeta extends ItemMeta {
	Color getColor();

	void setColor(Color color);
}
