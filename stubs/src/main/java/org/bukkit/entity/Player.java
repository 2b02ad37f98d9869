// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attributable;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * Holds only some of the server's Player methods, so calls to any others fail to compile.
 */
public interface Player extends HumanEntity, CommandSender, Attributable {
	Player getPlayer();
	boolean isOnline();
	boolean hasPermission(String perm);
	boolean isSneaking();
	void playSound(Location loc, Sound sound, float volume, float pitch);
	void playSound(Entity entity, Sound sound, float volume, float pitch);
	void spawnParticle(Particle particle, Location loc, int count);
	boolean canSee(Entity entity);
	void hideEntity(Plugin plugin, Entity entity);
	void showEntity(Plugin plugin, Entity entity);
	boolean discoverRecipe(NamespacedKey key);
}
