// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.block;

// the number is the biome's temperature (stand-in detail read by Block.getTemperature)
public enum Biome {
	PLAINS(0.8), FOREST(0.7), TAIGA(0.25), SNOWY_PLAINS(0), SWAMP(0.8), DESERT(2), SAVANNA(2), BADLANDS(2), DEEP_OCEAN(0.5),
	LUSH_CAVES(0.5), DRIPSTONE_CAVES(0.8);

	final double temperature;

	Biome(double temperature) {
		this.temperature = temperature;
	}
}
