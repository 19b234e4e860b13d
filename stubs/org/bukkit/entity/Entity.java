// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): something in a world.
package org.bukkit.entity;

import org.bukkit.World;

public interface Entity {
	int getEntityId();

	World getWorld();
}
