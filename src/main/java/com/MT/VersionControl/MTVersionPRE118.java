package com.MT.VersionControl;

import org.bukkit.Material;
import org.bukkit.Particle;

/**
 * Version handler for servers older than 1.19; only materials and particles those servers have.
 */
public class MTVersionPRE118 extends MTVersion {

	/**
	 * Always false for this handler, whatever the server reports.
	 */
	public boolean isRecent() {
		return false;
	}

	/**
	 * The same slab on every call.
	 */
	public Material getReplacementSlab() {
		return Material.SMOOTH_STONE_SLAB;
	}

	public Particle getInactiveParticle() {
		// WHITE_SMOKE only exists from 1.20.3 on.
		return Particle.SMOKE_NORMAL;
	}
}
