// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): a configuration read from and written
// to a YAML file, with defaults that copyDefaults(true) writes into the file on save.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
	private ConfigurationSection defaults;
	private boolean copyDefaults;

	public class Options {
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return new Options();
	}

	/**
	 * Defaults here are read only by save when copyDefaults is on; the getters never fall back to
	 * them, unlike Bukkit, where a missing path gives the default value.
	 */
	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	public void load(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			load(in);
		}
	}

	public void load(InputStream in) throws IOException {
		Object data = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
		if (data instanceof Map)
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet())
				setKey(String.valueOf(entry.getKey()), entry.getValue());
	}

	public void save(File file) throws IOException {
		if (copyDefaults && defaults != null)
			addMissing(defaults);
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(toMap(), out);
		}
	}
}
