// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): a plug-in as the host sees it.
package org.bukkit.plugin;

public interface Plugin {
	PluginDescriptionFile getDescription();

	void onEnable();

	void onDisable();
}
