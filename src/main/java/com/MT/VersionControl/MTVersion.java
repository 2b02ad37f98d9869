package com.MT.VersionControl;

import org.bukkit.Material;
import org.bukkit.Particle;

/**
 * What differs between server versions. MineMain picks the subclass from the server package.
 */
public abstract class MTVersion {

	/**
	 * True when the server has the newer materials and particles.
	 */
	public abstract boolean isRecent();

	public abstract Material getReplacementSlab();

	/**
	 * Subclasses return only constants that exist on the servers they handle.
	 */
	public abstract Particle getInactiveParticle();
}
