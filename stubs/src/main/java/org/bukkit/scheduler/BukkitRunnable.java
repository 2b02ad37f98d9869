// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	private BukkitTask task;

	public synchronized void cancel() {
		scheduled().cancel();
	}

	public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		check();
		return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
	}

	private void check() {
		if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
	}

	private BukkitTask scheduled() {
		if (task == null) throw new IllegalStateException("Not scheduled yet");
		return task;
	}
}
