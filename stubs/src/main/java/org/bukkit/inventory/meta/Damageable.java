// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
	int getDamage();

	void setDamage(int damage);
}
