// Stand-in for the Permissions plug-in (served by no registry here): a plug-in named Permissions whose
// handler reads plugins/Permissions/config.yml, for example
//   users:
//     alex: [cbtp.teleport, cbtp.world.world_nether]
package com.nijikokun.bukkit.Permissions;

import com.nijiko.permissions.PermissionHandler;

import org.bukkit.plugin.java.JavaPlugin;

public class Permissions extends JavaPlugin {
	public PermissionHandler getHandler() {
		return new PermissionHandler(getConfig());
	}
}
