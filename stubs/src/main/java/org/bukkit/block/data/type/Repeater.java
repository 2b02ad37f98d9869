// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Powerable;

public interface Repeater extends Directional, Powerable {
	int getDelay();

	void setDelay(int delay);
}
