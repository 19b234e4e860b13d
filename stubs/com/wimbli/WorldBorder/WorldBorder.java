// Stand-in for the WorldBorder plug-in (served by no registry here): a plug-in named WorldBorder whose borders
// come from plugins/WorldBorder/config.yml, for example
//   worlds:
//     world_nether: {x: 0, z: 0, radius: 10}
package com.wimbli.WorldBorder;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldBorder extends JavaPlugin {
	/** The world's square border, or null where it has none. */
	public BorderData GetWorldBorder(String world) {
		ConfigurationSection border = getConfig().getConfigurationSection("worlds." + world);
		if (border == null)
			return null;
		return new BorderData(border.getDouble("x"), border.getDouble("z"), border.getDouble("radius"));
	}
}
