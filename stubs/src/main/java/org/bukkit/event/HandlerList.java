// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event;

// kept for events that declare one; the stand-in's PluginManager dispatches by handler parameter type
public class HandlerList {
	static final HandlerList NONE = new HandlerList();
}
