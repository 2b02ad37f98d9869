package com.MT.triggersUtility.Events;

import com.MT.xxxtrigger50xxx.MineMain;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Built once while the plug-in enables (MineMain.registerEvents); from then on it fires
 * ServerTimeUpdate every 20 ticks.
 */
public class TUEvents implements Listener {

	public TUEvents() {
		// Runs on the server thread. It first fires after 20 ticks and then every 20 ticks, and it
		// needs the enabled plug-in.
		new BukkitRunnable() {
			@Override
			public void run() {
				Bukkit.getServer().getPluginManager().callEvent(new ServerTimeUpdate());
			}
		}.runTaskTimer(MineMain.getPlugin(), 20L, 20L);
	}
}
