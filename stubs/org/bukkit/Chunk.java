// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): a 16 by 16 column area that can be loaded.
package org.bukkit;

public class Chunk {
	private boolean loaded;

	public boolean isLoaded() {
		return loaded;
	}

	public void load() {
		loaded = true;
	}
}
