// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
	Location getEyeLocation();
	void damage(double amount);
	void damage(double amount, Entity source);
	void setNoDamageTicks(int ticks);
	void setAI(boolean ai);
	void setCollidable(boolean b);
	void setInvisible(boolean b);
}
