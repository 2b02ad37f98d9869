package com.MT.triggersUtility.Events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired by TUEvents once a second (every 20 ticks). */
public class ServerTimeUpdate extends Event {

	/**
	 * Bukkit finds handlers through the static getHandlerList, so both methods return this list.
	 */
	private static final HandlerList handlers = new HandlerList();

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
