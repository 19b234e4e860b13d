// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final String name, version, main;
	private final Map<String, Map<String, Object>> commands;

	/** For a plug-in without a plugin.yml. */
	public PluginDescriptionFile(String name, String version) {
		this.name = name;
		this.version = version;
		this.main = null;
		this.commands = Collections.emptyMap();
	}

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream pluginYml) {
		Map<String, Object> yml = new Yaml().load(pluginYml);
		name = (String) yml.get("name");
		// A missing version comes out as the text "null" and a missing name or main as null,
		// whereas Bukkit rejects a plugin.yml that lacks name, version or main.
		version = String.valueOf(yml.get("version"));
		main = (String) yml.get("main");
		commands = yml.get("commands") instanceof Map ? (Map<String, Map<String, Object>>) yml.get("commands")
				: Collections.<String, Map<String, Object>>emptyMap();
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	public Map<String, Map<String, Object>> getCommands() {
		return commands;
	}
}
