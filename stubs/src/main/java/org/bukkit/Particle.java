// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit;

public enum Particle {
	ASH, CAMPFIRE_COSY_SMOKE, COMPOSTER, DRIPPING_OBSIDIAN_TEAR, DRIP_LAVA, DRIP_WATER, EXPLOSION_LARGE, FIREWORKS_SPARK,
	REDSTONE(DustOptions.class), SMOKE_NORMAL, WHITE_SMOKE;

	private final Class<?> dataType;

	Particle() {
		this(Void.class);
	}

	Particle(Class<?> dataType) {
		this.dataType = dataType;
	}

	public Class<?> getDataType() {
		return dataType;
	}

	public static class DustOptions {
		private final Color color;
		private final float size;

		public DustOptions(Color color, float size) {
			this.color = color;
			this.size = size;
		}
	}
}
