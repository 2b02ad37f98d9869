// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Message and format are final here, while the server's event changes them via setMessage and
 * setFormat.
 */
public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
	private final String message;
	private final String format = "<%1$s> %2$s";
	private final Set<Player> recipients;
	private boolean cancelled;

	public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
		super(who);
		this.message = message;
		recipients = players;
	}

	public String getMessage() {
		return message;
	}

	public String getFormat() {
		return format;
	}

	public Set<Player> getRecipients() {
		return recipients;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
