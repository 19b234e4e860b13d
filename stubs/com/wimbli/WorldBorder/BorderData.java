// Stand-in for the WorldBorder plug-in's border (the plug-in is served by no registry here): a square around
// a centre.
package com.wimbli.WorldBorder;

public class BorderData {
	private final double x, z, radius;

	public BorderData(double x, double z, double radius) {
		this.x = x;
		this.z = z;
		this.radius = radius;
	}

	public boolean insideBorder(double xLoc, double zLoc) {
		// Square only; WorldBorder also offers round borders.
		return Math.abs(xLoc - x) <= radius && Math.abs(zLoc - z) <= radius;
	}
}
