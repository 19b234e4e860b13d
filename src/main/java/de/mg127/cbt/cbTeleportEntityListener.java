/*
 * Cancels fall damage for players that s1 has marked as falling, unless fall damage is enabled in
 * the settings.
 */
package de.mg127.cbt;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

public class cbTeleportEntityListener implements Listener {

	public static cbTeleport plugin;

	public cbTeleportEntityListener(cbTeleport instance) {
		plugin = instance;
	}

	@EventHandler
	public void onEntityDamage(EntityDamageEvent event) { // check if a player
															// gets injured on
															// the way, cancelled
		if (!event.isCancelled() && !plugin.s1.fallDamage) {
			// isFall is checked with the entity id and world time; on a match, setFall is called
			// with false for the same id and time before the event is cancelled.
			if (event.getCause().equals(EntityDamageEvent.DamageCause.FALL)
					&& (event.getEntity() instanceof Player)
					&& plugin.s1.isFall(event.getEntity().getEntityId(), event
							.getEntity().getWorld().getFullTime())) {
				plugin.s1.setFall(event.getEntity().getEntityId(), event
						.getEntity().getWorld().getFullTime(), false);
				event.setCancelled(true);
			}
		}
	}
}
