// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): the worlds and the plug-ins.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.PluginManager;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, World> worlds = new HashMap<String, World>();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** The world of that name, or null when there is none. */
	public World getWorld(String name) {
		return worlds.get(name);
	}

	public World createWorld(String name) {
		World world = new World(name);
		worlds.put(name, world);
		return world;
	}
}
