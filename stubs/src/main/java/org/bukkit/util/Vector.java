// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.util;

public class Vector implements Cloneable {
	protected double x, y, z;

	public Vector() {
	}

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Vector setY(double y) {
		this.y = y;
		return this;
	}

	public Vector add(Vector v) {
		x += v.x;
		y += v.y;
		z += v.z;
		return this;
	}

	public Vector subtract(Vector v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
		return this;
	}

	public Vector multiply(double m) {
		x *= m;
		y *= m;
		z *= m;
		return this;
	}

	public double lengthSquared() {
		return x * x + y * y + z * z;
	}

	public double length() {
		return Math.sqrt(lengthSquared());
	}

	public Vector normalize() {
		return multiply(1 / length());
	}

	@Override
	public Vector clone() {
		return new Vector(x, y, z);
	}

	@Override
	public boolean equals(Object o) {
		// This stub needs exact equality, while Bukkit's Vector accepts components within 0.000001
		// of each other and also requires the same class.
		return o instanceof Vector && ((Vector) o).x == x && ((Vector) o).y == y && ((Vector) o).z == z;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z);
	}

	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
