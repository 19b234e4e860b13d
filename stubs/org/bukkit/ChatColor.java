// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): the chat colour the plug-in sends.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only YELLOW here; Bukkit's ChatColor has every colour.
	 */
	YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
