// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): one block of a world, by numeric type id.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A class here; Bukkit's Block is an interface.
 */
public class Block {
	private final World world;
	private final int x, y, z;
	private int typeId;

	public Block(World world, int x, int y, int z, int typeId) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.typeId = typeId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public Block getRelative(int dx, int dy, int dz) {
		return world.getBlockAt(x + dx, y + dy, z + dz);
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public World getWorld() {
		return world;
	}

	public Chunk getChunk() {
		return world.getChunkAt(getLocation());
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}
}
