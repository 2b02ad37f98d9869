// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit;

import org.bukkit.persistence.PersistentDataContainer;

public class Chunk {
	private final World world;
	private final int x, z;
	private final PersistentDataContainer data = new PersistentDataContainer();

	public Chunk(World world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getZ() {
		return z;
	}

	public PersistentDataContainer getPersistentDataContainer() {
		return data;
	}

	@Override
	public String toString() {
		return "Chunk{world=" + world.getName() + ",x=" + x + ",z=" + z + "}";
	}
}
