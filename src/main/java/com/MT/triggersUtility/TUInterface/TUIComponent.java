package com.MT.triggersUtility.TUInterface;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One button or pane of a TUInterface. The linked stack is kept as given (callers change it and
 * then call createItemStack); the slot gets a copy of it.
 */
public class TUIComponent {

	private final int slot;
	private ItemStack linkedStack;
	private TUInterface tuface;

	public TUIComponent(int slot, ItemStack linkStack) {
		this.slot = slot;
		this.linkedStack = linkStack;
	}

	public void onLeftClick(Player player) {
	}

	public void onRightClick(Player player) {
	}

	public ItemStack getLinkedStack() {
		return linkedStack;
	}

	public void setLinkedStack(ItemStack linkedStack) {
		this.linkedStack = linkedStack;
	}

	/** Writes the linked stack into the component's slot of its interface. */
	public void createItemStack() {
		// Does nothing until addComponent has attached the component to an interface.
		if(tuface == null) return;
		// Null or AIR clears the slot instead of writing an air stack.
		if(linkedStack == null || linkedStack.getType() == Material.AIR) {
			tuface.getInv().setItem(slot, null);
		}else {
			// The slot gets a copy, so changes to the linked stack show only after the next
			// createItemStack.
			tuface.getInv().setItem(slot, linkedStack.clone());
		}
	}

	public int getSlot() {
		return slot;
	}

	public TUInterface getTuface() {
		return tuface;
	}

	/**
	 * This is package-private, so only TUInterface sets it, in addComponent.
	 */
	void setTuface(TUInterface tuface) {
		this.tuface = tuface;
	}
}
