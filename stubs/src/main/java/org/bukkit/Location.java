// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
	private World world;
	private double x, y, z;
	private float yaw, pitch;

	public Location(World world, double x, double y, double z) {
		this(world, x, y, z, 0, 0);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() {
		return world;
	}

	public Block getBlock() {
		return world.getBlockAt(this);
	}

	public Chunk getChunk() {
		return world.getChunkAt(getBlockX() >> 4, getBlockZ() >> 4);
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

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public float getYaw() {
		return yaw;
	}

	public float getPitch() {
		return pitch;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public Vector getDirection() {
		double yawR = Math.toRadians(yaw), pitchR = Math.toRadians(pitch), xz = Math.cos(pitchR);
		return new Vector(-xz * Math.sin(yawR), -Math.sin(pitchR), xz * Math.cos(yawR));
	}

	public Location setDirection(Vector v) {
		if (v.getX() == 0 && v.getZ() == 0) {
			pitch = v.getY() > 0 ? -90 : 90;
			return this;
		}
		yaw = (float) ((Math.toDegrees(Math.atan2(-v.getX(), v.getZ())) + 360) % 360);
		pitch = (float) Math.toDegrees(Math.atan(-v.getY() / Math.sqrt(v.getX() * v.getX() + v.getZ() * v.getZ())));
		return this;
	}

	public Location add(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public Location add(Location l) {
		// Real Bukkit throws IllegalArgumentException when the two worlds differ. This stub adds
		// the coordinates without checking.
		return add(l.x, l.y, l.z);
	}

	public Location add(Vector v) {
		return add(v.getX(), v.getY(), v.getZ());
	}

	public double distanceSquared(Location o) {
		// When both worlds are null the stub still measures, while real Bukkit throws
		// IllegalArgumentException for a null world on either side.
		if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between " + name(world) + " and " + name(o.world));
		return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
	}

	public double distance(Location o) {
		return Math.sqrt(distanceSquared(o));
	}

	private static String name(World w) {
		return w == null ? "null" : w.getName();
	}

	public Vector toVector() {
		return new Vector(x, y, z);
	}

	@Override
	public Location clone() {
		return new Location(world, x, y, z, yaw, pitch);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Location)) return false;
		Location o = (Location) obj;
		return o.world == world && Double.compare(o.x, x) == 0 && Double.compare(o.y, y) == 0 && Double.compare(o.z, z) == 0
				&& Float.compare(o.yaw, yaw) == 0 && Float.compare(o.pitch, pitch) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(world, x, y, z, yaw, pitch);
	}

	@Override
	public String toString() {
		return "Location{world=" + name(world) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
	}
}
