// Stand-in for the Permissions plug-in's handler (the plug-in is served by no registry here): answers from
// the node lists kept per player name under "users" in plugins/Permissions/config.yml.
package com.nijiko.permissions;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class PermissionHandler {
	private final ConfigurationSection config;

	public PermissionHandler(ConfigurationSection config) {
		this.config = config;
	}

	public boolean has(Player player, String node) {
		// Exact node match only; Permissions also grants through groups and wildcard nodes.
		return config.getStringList("users." + player.getName()).contains(node);
	}
}
