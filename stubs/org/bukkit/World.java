// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): a flat, 128 high world of numeric
// block ids. A *_the_end world is all air; every other world has bedrock (7) at y 0; a *_nether world
// also has bedrock at y 127 and netherrack (87) between; any other world stone (1) from y 1 to 63.
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	private static final long START = System.nanoTime();

	private final String name;
	private final Map<List<Integer>, Block> blocks = new HashMap<List<Integer>, Block>();
	private final Map<List<Integer>, Chunk> chunks = new HashMap<List<Integer>, Chunk>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Fixed here; Bukkit gives each world's own height.
	 */
	public int getMaxHeight() {
		return 128;
	}

	/** Ticks since the host started, 20 a second. */
	public long getFullTime() {
		// Wall-clock based, unlike Bukkit, which counts the world's own ticks.
		return (System.nanoTime() - START) / 50000000L;
	}

	/** The same Block object for the same position every time. */
	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(Arrays.asList(x, y, z), k -> new Block(this, x, y, z, generate(y)));
	}

	public Block getBlockAt(Location loc) {
		return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
	}

	public int getBlockTypeIdAt(int x, int y, int z) {
		return getBlockAt(x, y, z).getTypeId();
	}

	public int getBlockTypeIdAt(Location loc) {
		return getBlockAt(loc).getTypeId();
	}

	/** The y of the highest non-air block of the column, 0 when it is all air. */
	public int getHighestBlockYAt(Location loc) {
		int y = getMaxHeight() - 1;
		while (y > 0 && getBlockTypeIdAt(loc.getBlockX(), y, loc.getBlockZ()) == 0)
			y--;
		return y;
	}

	public Block getHighestBlockAt(Location loc) {
		return getBlockAt(loc.getBlockX(), getHighestBlockYAt(loc), loc.getBlockZ());
	}

	public Chunk getChunkAt(Location loc) {
		return chunks.computeIfAbsent(Arrays.asList(loc.getBlockX() >> 4, loc.getBlockZ() >> 4), k -> new Chunk());
	}

	public boolean isChunkLoaded(Chunk chunk) {
		return chunk.isLoaded();
	}

	public void loadChunk(Chunk chunk) {
		chunk.load();
	}

	private int generate(int y) {
		if (y < 0 || y >= getMaxHeight() || name.endsWith("_the_end"))
			return 0;
		if (y == 0)
			return 7;
		if (name.endsWith("_nether"))
			return y == 127 ? 7 : 87;
		return y <= 63 ? 1 : 0;
	}
}
