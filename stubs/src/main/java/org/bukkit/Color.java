// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit;

public final class Color {
	public static final Color AQUA = fromRGB(0, 255, 255);
	public static final Color BLUE = fromRGB(0, 0, 255);
	public static final Color GRAY = fromRGB(128, 128, 128);
	public static final Color LIME = fromRGB(0, 255, 0);
	public static final Color MAROON = fromRGB(128, 0, 0);
	public static final Color OLIVE = fromRGB(128, 128, 0);
	public static final Color ORANGE = fromRGB(255, 165, 0);
	public static final Color RED = fromRGB(255, 0, 0);
	public static final Color SILVER = fromRGB(192, 192, 192);
	public static final Color YELLOW = fromRGB(255, 255, 0);

	private final int red, green, blue;

	private Color(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public static Color fromRGB(int red, int green, int blue) {
		if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) throw new IllegalArgumentException("colour value out of range 0-255");
		return new Color(red, green, blue);
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	public int asRGB() {
		return red << 16 | green << 8 | blue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Color && ((Color) o).asRGB() == asRGB();
	}

	@Override
	public int hashCode() {
		return asRGB();
	}

	@Override
	public String toString() {
		return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]";
	}
}
