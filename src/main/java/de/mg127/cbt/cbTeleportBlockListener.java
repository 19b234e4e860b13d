/*
 * Lets s1 forget blocks broken by a player standing near the bedrock arrival heights.
 */
package de.mg127.cbt;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class cbTeleportBlockListener implements Listener {

	public static cbTeleport plugin;

	public cbTeleportBlockListener(cbTeleport instance) {
		plugin = instance;
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		// only handle blocks broken near the bedrock arrival heights
		int y = event.getPlayer().getLocation().getBlockY();
		// The player's height is tested, not the block's: with bottom arrival 4 and ceiling
		// arrival 120, y below 9 or above 115 qualifies.
		if (y < (plugin.s1.bedrockbottomarrival + 5) || y > (plugin.s1.bedrockceilingarrival - 5))
			plugin.s1.forgetBlock(event.getBlock(), event.getPlayer());
	}
}
