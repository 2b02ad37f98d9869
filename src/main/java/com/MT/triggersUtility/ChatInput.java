package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;

/**
 * Asks a player for one chat line. start closes the player's view and sends the prompt; the
 * player's next chat line is kept from the chat and handed to inputAction on the server thread.
 */
public class ChatInput {

	/**
	 * This is a ConcurrentHashMap because the async chat thread reads and removes entries while
	 * start fills them on the server thread. A player has one pending input at a time, and a
	 * second start replaces the first.
	 */
	private static final Map<UUID, ChatInput> waiting = new ConcurrentHashMap<UUID, ChatInput>();
	private static Plugin listenerPlugin = null;

	private final String prompt;
	private final boolean numbersOnly;

	public ChatInput(String prompt, boolean numbersOnly) {
		this.prompt = prompt;
		this.numbersOnly = numbersOnly;
	}

	public void start(Player player) {
		// The listener is registered before the player is put on the waiting list, so an answer
		// never arrives before anything listens for it.
		registerChatListener();
		player.closeInventory();
		player.sendMessage(prompt);
		waiting.put(player.getUniqueId(), this);
	}

	/** Runs on the server thread with the player's answer. */
	public void inputAction(String message) {
	}

	/** The chat listener is registered once per enabled plug-in instance. */
	private static void registerChatListener() {
		Plugin plugin = MineMain.getPlugin();
		// The plug-in is null while it is not enabled. A re-enabled plug-in is a new instance and
		// gets its own listener.
		if(plugin == null || plugin == listenerPlugin) return;
		listenerPlugin = plugin;
		Bukkit.getServer().getPluginManager().registerEvents(new ChatListener(), plugin);
	}

	private static class ChatListener implements Listener {

		@EventHandler
		public void onChat(AsyncPlayerChatEvent event) {
			Player player = event.getPlayer();
			ChatInput input = waiting.get(player.getUniqueId());
			if(input == null) return;
			// The event is cancelled even when the answer is refused, so a line meant as input
			// never reaches the chat.
			event.setCancelled(true);
			String message = event.getMessage();
			// A refused answer leaves the player on the waiting list until a valid line comes.
			if(input.numbersOnly && !TUMaths.containsOnlyNumber(message)) {
				player.sendMessage("Enter only numbers.");
				return;
			}
			waiting.remove(player.getUniqueId());
			// AsyncPlayerChatEvent runs off the server thread, so the answer is handed over one
			// tick later on the server thread.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				@Override
				public void run() {
					input.inputAction(message);
				}
			}, 1L);
		}
	}
}
