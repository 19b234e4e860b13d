// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): a player moves; the host moves the
// player to getTo() once the listeners have run.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * No getFrom or cancelling, unlike Bukkit's.
 */
public class PlayerMoveEvent {
	private final Player player;
	private Location to;

	public PlayerMoveEvent(Player player, Location to) {
		this.player = player;
		this.to = to;
	}

	public Player getPlayer() {
		return player;
	}

	public Location getTo() {
		return to;
	}

	public void setTo(Location to) {
		this.to = to;
	}
}
