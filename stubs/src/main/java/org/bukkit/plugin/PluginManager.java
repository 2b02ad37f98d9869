// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;

// handlers are the @EventHandler methods of registered listeners; an event goes to every handler whose parameter type it is, in registration order
public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final List<Handler> handlers = new ArrayList<>();

	private static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;

		Handler(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
		}
	}

	// stand-in: the server adds the plug-ins it loads
	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Plugin[] getPlugins() {
		return plugins.values().toArray(new Plugin[0]);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// This stub throws IllegalStateException, while Bukkit throws
		// IllegalPluginAccessException, which is not an IllegalStateException.
		if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
		Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
		methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
		for (Method m : methods) {
			if (m.getAnnotation(EventHandler.class) == null || m.isBridge() || m.isSynthetic()) continue;
			if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
				System.err.println("[SEVERE] " + plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + m + "\" in " + listener.getClass());
				continue;
			}
			m.setAccessible(true);
			handlers.add(new Handler(plugin, listener, m));
		}
	}

	/**
	 * This stub calls handlers only in registration order and ignores the EventHandler settings,
	 * while Bukkit sorts handlers by EventPriority from LOWEST to MONITOR and skips
	 * ignoreCancelled handlers for cancelled events.
	 */
	public void callEvent(Event event) {
		for (Handler h : new ArrayList<>(handlers)) {
			if (!h.method.getParameterTypes()[0].isInstance(event) || !h.plugin.isEnabled()) continue;
			try {
				h.method.invoke(h.listener, event);
			} catch (InvocationTargetException e) {
				System.err.println("[SEVERE] Could not pass event " + event.getEventName() + " to " + h.plugin.getName());
				e.getCause().printStackTrace();
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void enablePlugin(Plugin plugin) {
		if (plugin.isEnabled()) return;
		System.out.println("[INFO] [" + plugin.getName() + "] Enabling " + plugin.getName());
		try {
			((JavaPlugin) plugin).setEnabled(true);
		} catch (Throwable e) {
			System.err.println("[SEVERE] Error occurred while enabling " + plugin.getName() + " (Is it up to date?)");
			e.printStackTrace();
			disablePlugin(plugin);
			return;
		}
		callEvent(new PluginEnableEvent(plugin));
	}

	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) return;
		System.out.println("[INFO] [" + plugin.getName() + "] Disabling " + plugin.getName());
		callEvent(new PluginDisableEvent(plugin));
		try {
			((JavaPlugin) plugin).setEnabled(false);
		} catch (Throwable e) {
			System.err.println("[SEVERE] Error occurred while disabling " + plugin.getName());
			e.printStackTrace();
		}
		Bukkit.getScheduler().cancelTasks(plugin);
		handlers.removeIf(h -> h.plugin == plugin);
	}
}
