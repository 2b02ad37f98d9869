// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.inventory;

public enum ClickType {
	LEFT, SHIFT_LEFT, RIGHT, MIDDLE;

	public boolean isLeftClick() {
		return this == LEFT || this == SHIFT_LEFT;
	}

	public boolean isRightClick() {
		return this == RIGHT;
	}
}
