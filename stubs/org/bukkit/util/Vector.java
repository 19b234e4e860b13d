// Stand-in for the Bukkit API (the Minecraft server is not rebuilt): a velocity, only handed back and forth.
package org.bukkit.util;

/**
 * Holds no x, y, z, unlike Bukkit's.
 */
public class Vector {
}
