/*
 * Supplies the choices for one server version line: it reports itself as recent, uses smooth stone
 * slabs as replacements, and picks the inactive particle once from the server's implementation
 * revision, then caches it.
 */
package com.MT.VersionControl;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;

public class MTVersion120 extends MTVersion {

	
	public boolean isRecent() {
		return true;
	}
	
	public Material getReplacementSlab() {
		return Material.SMOOTH_STONE_SLAB;
	}
	
	private static Particle inactiveParticle = null;

	public Particle getInactiveParticle() {
		if (inactiveParticle == null) {
			// Revision number taken from the server implementation's package name
			String ver = Bukkit.getServer().getClass().getPackage().getName().replace('.', ',').split(",")[3];
            // A package segment such as v1_20_R3 splits on R to give revision 3; a segment without
            // R throws here.
            int revision = Integer.parseInt(ver.split("R")[1]);
            if (revision == 3) inactiveParticle = Particle.WHITE_SMOKE;
			else inactiveParticle = Particle.FIREWORKS_SPARK;
		}
		return inactiveParticle;
	}
}
