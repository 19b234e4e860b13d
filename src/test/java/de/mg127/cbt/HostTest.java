package de.mg127.cbt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.io.TempDir;

import consolehost.ConsoleHost;

/** Runs the plug-in through the console host, as a user does, in a folder of its own. */
abstract class HostTest {
	/**
	 * Each test gets a folder of its own, so no config carries over.
	 */
	@TempDir
	File dir;
	ConsoleHost host;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	void start(String... flagsAndWorlds) throws Exception {
		// Words starting with -- are flags; the first world left is the spawn.
		String[] worlds = Arrays.stream(flagsAndWorlds).filter(w -> !w.startsWith("--")).toArray(String[]::new);
		String flags = String.join(" ", flagsAndWorlds);
		// Each call builds a new host that reads config.yml anew; the old host is not stopped.
		host = new ConsoleHost(new File(dir, "plugins"), getClass().getClassLoader(),
				new PrintStream(out, true, StandardCharsets.UTF_8), flags.contains("--permissions"),
				flags.contains("--worldborder"), Arrays.asList(worlds));
	}

	/** Plays the lines and gives what they printed. */
	String run(String... lines) {
		// So the result holds only these lines' output.
		out.reset();
		for (String line : lines)
			host.run(line);
		return out.toString(StandardCharsets.UTF_8);
	}

	File file(String path) {
		return new File(dir, "plugins/" + path);
	}

	void write(String path, String text) throws IOException {
		file(path).getParentFile().mkdirs();
		Files.writeString(file(path).toPath(), text);
	}

	/** Sets a value in cbTeleport's config.yml on disk. */
	void setConfig(String path, Object value) throws IOException {
		FileConfiguration config = new FileConfiguration();
		config.load(file("cbTeleport/config.yml"));
		config.set(path, value);
		config.save(file("cbTeleport/config.yml"));
	}
}
