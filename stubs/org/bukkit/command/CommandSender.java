// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): whoever sends a command.
package org.bukkit.command;

/**
 * Only sendMessage here; Bukkit's also has isOp and getServer.
 */
public interface CommandSender {
	void sendMessage(String message);
}
