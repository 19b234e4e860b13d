// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
