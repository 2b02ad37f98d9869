// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.entity;

public enum EntityType {
	DROPPED_ITEM, ARMOR_STAND, ARROW, SNOWBALL, FALLING_BLOCK, PRIMED_TNT, MINECART_CHEST, COW, SHEEP, CHICKEN, ZOMBIE, PLAYER
}
