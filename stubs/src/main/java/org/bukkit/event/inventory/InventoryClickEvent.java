// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

// A click on raw slot RAWSLOT of an open window (see InventoryView for the slot numbers).
public class InventoryClickEvent extends Event implements Cancellable {
	private final InventoryView view;
	private final int rawSlot;
	private final ClickType click;
	private boolean cancelled;

	/**
	 * Unlike the server's event, no slot type, action or hotbar button is taken or exposed.
	 */
	public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
		this.view = view;
		this.rawSlot = rawSlot;
		this.click = click;
	}

	public InventoryView getView() {
		return view;
	}

	public HumanEntity getWhoClicked() {
		return view.getPlayer();
	}

	public Inventory getInventory() {
		return view.getTopInventory();
	}

	public Inventory getClickedInventory() {
		return view.getInventory(rawSlot);
	}

	public int getSlot() {
		return view.convertSlot(rawSlot);
	}

	public ClickType getClick() {
		return click;
	}

	public boolean isLeftClick() {
		return click.isLeftClick();
	}

	public boolean isRightClick() {
		return click.isRightClick();
	}

	/**
	 * With no SHIFT_RIGHT in this stub's ClickType, only SHIFT_LEFT counts.
	 */
	public boolean isShiftClick() {
		return click == ClickType.SHIFT_LEFT;
	}

	public ItemStack getCursor() {
		return view.getCursor();
	}

	public void setCursor(ItemStack item) {
		view.setCursor(item);
	}

	public ItemStack getCurrentItem() {
		return view.getItem(rawSlot);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
