package com.MT.triggersUtility.TUInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A TUInterface with a paged list: the scrolling slots show defineScrolling(page * slots + i),
 * and the left and right components turn the page.
 */
public abstract class TUInterfaceScrolling extends TUInterface {

	private ArrayList<Integer> scrollingSlots = new ArrayList<Integer>();
	private final HashMap<Integer, ItemStack> shownStacks = new HashMap<Integer, ItemStack>();
	private TUIComponent leftComp;
	private TUIComponent rightComp;
	private int page = 0;

	public TUInterfaceScrolling(String title, int rows) {
		super(title, rows);
	}

	/** The list entry at this index over all pages; null leaves the slot empty. */
	public abstract ItemStack defineScrolling(int index);

	/** Any click on a filled scrolling slot; item is the stack defineScrolling gave for it. */
	public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
	}

	public void setScrollingSlots(ArrayList<Integer> slots) {
		scrollingSlots = slots == null ? new ArrayList<Integer>() : slots;
	}

	/** Fills the scrolling slots for the current page. */
	public void updateScrolling() {
		shownStacks.clear();
		int size = scrollingSlots.size();
		for(int i = 0; i < size; i++) {
			int slot = scrollingSlots.get(i);
			// For example, with 7 slots, page 2 asks for entries 14 to 20.
			ItemStack stack = defineScrolling(page * size + i);
			if(stack == null || stack.getType() == Material.AIR) {
				getInv().setItem(slot, null);
			}else {
				// The stack defineScrolling gave is kept for the click action, and the slot shows
				// a copy.
				shownStacks.put(slot, stack);
				getInv().setItem(slot, stack.clone());
			}
		}
	}

	public void setLeftComp(TUIComponent comp) {
		leftComp = comp;
	}

	public void setRightComp(TUIComponent comp) {
		rightComp = comp;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		// A negative page becomes 0. There is no upper bound here, and the new page shows only
		// after updateScrolling.
		this.page = Math.max(0, page);
	}

	@Override
	void click(Player player, int slot, InventoryClickEvent event) {
		// The component's own action runs first, then a left click on an arrow turns the page.
		super.click(player, slot, event);
		// A click on an arrow never reaches scrollingActionClick.
		if(leftComp != null && slot == leftComp.getSlot()) {
			if(event.isLeftClick() && page > 0) {
				page--;
				updateScrolling();
			}
			return;
		}
		if(rightComp != null && slot == rightComp.getSlot()) {
			int size = scrollingSlots.size();
			// The page turns only when the first entry of the next page is not null, so a null
			// entry there ends the list.
			if(event.isLeftClick() && size > 0 && defineScrolling((page + 1) * size) != null) {
				page++;
				updateScrolling();
			}
			return;
		}
		ItemStack stack = shownStacks.get(slot);
		// shownStacks holds the slots of the last update, and the contains check drops slots
		// removed since then by setScrollingSlots.
		if(stack != null && scrollingSlots.contains(slot)) scrollingActionClick(player, stack, event);
	}
}
