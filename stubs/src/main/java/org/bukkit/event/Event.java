// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event;

public abstract class Event {
	public String getEventName() {
		return getClass().getSimpleName();
	}

	// listeners are found by parameter type (see PluginManager), so a handler list only has to exist
	public HandlerList getHandlers() {
		return HandlerList.NONE;
	}
}
