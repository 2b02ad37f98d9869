// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/**
 * Holds only some of the server's Entity methods, so calls to any others fail to compile.
 */
public interface Entity {
	EntityType getType();
	UUID getUniqueId();
	Location getLocation();
	World getWorld();
	boolean teleport(Location loc);
	Vector getVelocity();
	void setVelocity(Vector v);
	List<Entity> getNearbyEntities(double x, double y, double z);
	void remove();
	boolean isDead();
	void setMetadata(String key, MetadataValue value);
	boolean hasMetadata(String key);
	void removeMetadata(String key, Plugin plugin);
	void setCustomName(String name);
	void setCustomNameVisible(boolean b);
	void setGravity(boolean b);
	void setInvulnerable(boolean b);
	boolean isVisibleByDefault();
	void setVisibleByDefault(boolean b);
}
