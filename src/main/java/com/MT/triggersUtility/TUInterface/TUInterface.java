package com.MT.triggersUtility.TUInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * A menu: an inventory whose slots hold components. Clicks in it are cancelled (except in the
 * exempt slots) and go to the component of the slot (TUInventory routes them).
 */
public class TUInterface {

	private final Inventory inv;
	private final HashMap<Integer, TUIComponent> components = new HashMap<Integer, TUIComponent>();
	private final ArrayList<String> tags = new ArrayList<String>();
	private ArrayList<Integer> exemptSlots = new ArrayList<Integer>();

	public TUInterface(String title, int rows) {
		// Rows should be 1 to 6, so the size is a multiple of 9 from 9 to 54.
		inv = Bukkit.createInventory(null, rows * 9, title);
	}

	/**
	 * Puts the component in its slot. A later component replaces an earlier one, except that a
	 * plain TUIComponent (a pane or label) never covers a button (a subclass with click actions)
	 * already in that slot: menus lay out their buttons first and then fill frames over them.
	 */
	public void addComponent(TUIComponent comp) {
		TUIComponent old = components.get(comp.getSlot());
		// The class is compared exactly, so an anonymous subclass counts as a button.
		if(old != null && comp.getClass() == TUIComponent.class && old.getClass() != TUIComponent.class) return;
		comp.setTuface(this);
		components.put(comp.getSlot(), comp);
		comp.createItemStack();
	}

	public void removeComponent(int slot) {
		// The slot is cleared only when a component was in it, so items placed in exempt slots
		// stay.
		if(components.remove(slot) != null) inv.setItem(slot, null);
	}

	public TUIComponent getComponent(int slot) {
		return components.get(slot);
	}

	public void openInterface(Player player) {
		player.openInventory(inv);
		// The player is recorded after opening. Replacing a view fires its close event, which
		// would drop the entry if it pointed at this same inventory.
		TUInventory.setOpen(player, this);
	}

	public Inventory getInv() {
		return inv;
	}

	public void addTag(String tag) {
		tags.add(tag);
	}

	/** The first tag that starts with prefix, or null. */
	public String getTag(String prefix) {
		for(String tag : tags) {
			if(tag.startsWith(prefix)) return tag;
		}
		return null;
	}

	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}

	/** Removes every tag that starts with prefix. */
	public void removeTag(String prefix) {
		// Removing by prefix: "page:" removes "page:1" and "page:2".
		tags.removeIf(tag -> tag.startsWith(prefix));
	}

	/** Clicks in these slots are not cancelled, so items can be put in and taken out there. */
	public void setExemptCancelSlots(ArrayList<Integer> slots) {
		// Null means no exempt slots. The list is kept as given, so later changes to it apply to
		// clicks.
		exemptSlots = slots == null ? new ArrayList<Integer>() : slots;
	}

	/** A click on a slot of this interface's inventory. */
	void click(Player player, int slot, InventoryClickEvent event) {
		// Outside the exempt slots, nothing can be taken or placed, whether or not a component is
		// there.
		if(!exemptSlots.contains(slot)) event.setCancelled(true);
		TUIComponent comp = components.get(slot);
		if(comp == null) return;
		// Other clicks, such as number keys, drops and middle clicks, reach no component.
		if(event.isLeftClick()) {
			comp.onLeftClick(player);
		}else if(event.isRightClick()) {
			comp.onRightClick(player);
		}
	}
}
