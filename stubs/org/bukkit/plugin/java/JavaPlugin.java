// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): a plug-in with its own
// plugins/<name>/config.yml, whose defaults are the plug-in's own config.yml resource.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private File configFile;
	private ClassLoader resources;
	private FileConfiguration config;

	/** Called by the host once it has made the plug-in; resources is null for a plug-in without a jar. */
	public void init(Server server, PluginDescriptionFile description, File pluginsFolder, ClassLoader resources) {
		this.server = server;
		this.description = description;
		this.configFile = new File(new File(pluginsFolder, description.getName()), "config.yml");
		this.resources = resources;
	}

	public Server getServer() {
		return server;
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = new FileConfiguration();
		try {
			if (configFile.exists())
				config.load(configFile);
			if (resources != null && resources.getResource("config.yml") != null) {
				FileConfiguration defaultConfig = new FileConfiguration();
				try (InputStream defaults = resources.getResourceAsStream("config.yml")) {
					defaultConfig.load(defaults);
				}
				config.setDefaults(defaultConfig);
			}
		} catch (IOException e) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not load " + configFile, e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not save " + configFile, e);
		}
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
