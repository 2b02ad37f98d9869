// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.inventory;

public enum InventoryType {
	CHEST(27, "Chest"), DISPENSER(9, "Dispenser"), DROPPER(9, "Dropper"), FURNACE(3, "Furnace"), BLAST_FURNACE(3, "Blast Furnace"),
	SMOKER(3, "Smoker"), HOPPER(5, "Hopper"), BARREL(27, "Barrel"), PLAYER(41, "Player");

	private final int size;
	private final String title;

	InventoryType(int size, String title) {
		this.size = size;
		this.title = title;
	}

	public int getDefaultSize() {
		return size;
	}

	public String getDefaultTitle() {
		return title;
	}
}
