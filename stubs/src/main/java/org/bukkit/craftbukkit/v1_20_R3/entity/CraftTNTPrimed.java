// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityExplodeEvent;

// When the fuse (80 ticks) runs out: EntityExplodeEvent listing the blocks within 3 blocks;
// unless cancelled the listed blocks become air.
public class CraftTNTPrimed extends CraftEntity {
	private int fuse = 80;

	public CraftTNTPrimed(World world, Location loc) {
		super(world, loc, EntityType.PRIMED_TNT, 0.98, 0.98);
	}

	@Override
	public void tick() {
		if (dead || --fuse > 0) return;
		remove();
		List<Block> blocks = new ArrayList<>();
		for (int x = -3; x <= 3; x++)
			for (int y = -3; y <= 3; y++)
				for (int z = -3; z <= 3; z++) {
					Block b = getLocation().add(x, y, z).getBlock();
					Material m = b.getType();
					if (!m.isAir() && m != Material.BEDROCK && m != Material.WATER && m != Material.LAVA && b.getLocation().add(0.5, 0.5, 0.5).distance(loc) <= 3.5)
						blocks.add(b);
				}
		// Nearby entities take no damage here, unlike a real explosion.
		EntityExplodeEvent e = call(new EntityExplodeEvent(this, getLocation(), blocks, 0.25f));
		if (!e.isCancelled()) for (Block b : e.blockList()) b.setType(Material.AIR);
	}
}
