// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): a player, who sends commands and is an
// entity; messages sent to the player are printed with its name.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public class Player implements CommandSender, Entity {
	private static int nextId = 1;

	private final int entityId = nextId++;
	private final String name;
	private final PrintStream out;
	private Location location;
	private Vector velocity = new Vector();
	private boolean op;

	public Player(String name, Location location, PrintStream out) {
		this.name = name;
		this.location = location;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	@Override
	public int getEntityId() {
		return entityId;
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Always moves the player and returns true; Bukkit fires a cancellable teleport event first.
	 */
	public boolean teleport(Location to) {
		location = to;
		return true;
	}

	public Vector getVelocity() {
		return velocity;
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	@Override
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
	}
}
