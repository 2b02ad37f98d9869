// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

// tasks run on the server tick: a task scheduled at tick T with delay d runs at T + max(d, 1), a repeating one every period ticks after
public class BukkitScheduler {
	private final List<BukkitTask> tasks = new ArrayList<>();
	private int nextId = 1;
	private long currentTick;

	private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
		if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
		if (task == null) throw new IllegalArgumentException("Task cannot be null");
		if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
		BukkitTask t = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(delay, 1), period);
		tasks.add(t);
		return t;
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, 0).getTaskId();
	}

	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		// A negative period repeats every tick here, whereas Bukkit runs such a task only once.
		return schedule(plugin, task, delay, Math.max(period, 1));
	}

	public void cancelTasks(Plugin plugin) {
		for (BukkitTask t : tasks) {
			if (t.getOwner() == plugin) t.cancel();
		}
	}

	// stand-in: runs the tasks due at this tick in order of due tick, then of scheduling; a failing task is reported and the rest go on
	public void tick(long tick) {
		currentTick = tick;
		List<BukkitTask> due = new ArrayList<>();
		for (BukkitTask t : tasks) {
			if (!t.cancelled && t.nextRun <= tick) due.add(t);
		}
		due.sort(Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingInt(BukkitTask::getTaskId));
		for (BukkitTask t : due) {
			if (t.cancelled) continue;
			try {
				t.runnable.run();
			} catch (Throwable e) {
				System.err.println("[WARN] Task #" + t.getTaskId() + " for " + t.getOwner().getName() + " generated an exception");
				e.printStackTrace();
			}
			if (t.period > 0) t.nextRun = tick + t.period;
			else t.cancel();
		}
		tasks.removeIf(t -> t.cancelled);
	}
}
