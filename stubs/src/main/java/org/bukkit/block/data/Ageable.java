// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.block.data;

public interface Ageable extends BlockData {
	int getAge();

	void setAge(int age);

	int getMaximumAge();
}
