// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

// Base of every entity: position, velocity, metadata (one value per key), flags; tick() runs once a server tick.
public class CraftEntity implements Entity {
	protected World world;
	protected Location loc;
	protected Vector velocity = new Vector();
	protected final EntityType type;
	protected UUID id = UUID.randomUUID();
	protected final double width, height;
	protected boolean dead;
	private final Map<String, MetadataValue> metadata = new HashMap<>();
	private String customName;
	protected boolean gravity = true, invulnerable;
	private boolean nameVisible, visibleByDefault = true;

	public CraftEntity(World world, Location loc, EntityType type, double width, double height) {
		this.world = world;
		this.loc = new Location(world, loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
		this.type = type;
		this.width = width;
		this.height = height;
	}

	// Makes the entity of TYPE at LOC and adds it to the world (items come from dropItem, players join the server).
	public static Entity spawn(World w, Location loc, EntityType type) {
		CraftEntity e = switch (type) {
			case ARMOR_STAND -> new CraftLivingEntity.CraftArmorStand(w, loc);
			case ZOMBIE -> new CraftLivingEntity.CraftZombie(w, loc);
			case COW -> new CraftAnimal.CraftCow(w, loc);
			case SHEEP -> new CraftAnimal.CraftSheep(w, loc);
			case CHICKEN -> new CraftAnimal.CraftChicken(w, loc);
			case ARROW -> new CraftProjectile.CraftArrow(w, loc);
			case SNOWBALL -> new CraftProjectile(w, loc, type);
			case FALLING_BLOCK -> new CraftFallingBlock(w, loc);
			case PRIMED_TNT -> new CraftTNTPrimed(w, loc);
			case MINECART_CHEST -> new CraftMinecartChest(w, loc);
			default -> throw new IllegalArgumentException("Cannot spawn an entity for " + type);
		};
		w.addEntity(e);
		return e;
	}

	public static Item dropItem(World w, Location loc, ItemStack stack) {
		if (stack == null || stack.getType() == Material.AIR) throw new IllegalArgumentException("Cannot drop air");
		CraftItem item = new CraftItem(w, loc, stack.clone());
		w.addEntity(item);
		return item;
	}

	static <T extends Event> T call(T event) {
		Bukkit.getServer().getPluginManager().callEvent(event);
		return event;
	}

	public void tick() {
	}

	// Moves by the velocity (gravity pulls it down, no drag); true when it came to rest on a block.
	protected boolean move(double gravity) {
		loc.add(velocity);
		// Velocity gets no drag here. The server scales it by 0.98 each tick, so entities here
		// keep their full horizontal speed and fall faster.
		if (this.gravity) velocity.setY(velocity.getY() - gravity);
		Block b = loc.getBlock();
		double h = floorHeight(b);
		if (h == 0 && floorHeight(b.getRelative(BlockFace.DOWN)) < 1) return false;
		if (loc.getY() > loc.getBlockY() + h + 0.01) return false;
		loc.setY(loc.getBlockY() + h);
		velocity = new Vector();
		return true;
	}

	// A velocity that carries the entity from where it is to TARGET in whole ticks, about SPEED blocks a tick,
	// for a body that moves, then slows its fall by GRAVITY each tick, without drag.
	public void aim(Location target, double gravity, double speed) {
		Vector d = target.toVector().subtract(loc.toVector());
		int t = Math.max(2, (int) Math.ceil(Math.sqrt(d.getX() * d.getX() + d.getZ() * d.getZ()) / speed));
		velocity = new Vector(d.getX() / t, (d.getY() + gravity * t * (t - 1) / 2) / t, d.getZ() / t);
	}

	// Height of a block's top surface above its base: 0 for what entities pass through.
	static double floorHeight(Block b) {
		Material m = b.getType();
		if (m.name().endsWith("_CARPET")) return 0.0625;
		return m.isSolid() ? 1 : 0;
	}

	// True when this entity's box reaches into the box of half-sizes x, y, z around C.
	public boolean inBox(Location c, double x, double y, double z) {
		return c.getWorld() == world && Math.abs(loc.getX() - c.getX()) <= x + width / 2 && Math.abs(loc.getZ() - c.getZ()) <= z + width / 2
				&& loc.getY() <= c.getY() + y && loc.getY() + height >= c.getY() - y;
	}

	public EntityType getType() {
		return type;
	}

	public UUID getUniqueId() {
		return id;
	}

	public Location getLocation() {
		return loc.clone();
	}

	public World getWorld() {
		return world;
	}

	public boolean teleport(Location to) {
		if (dead) return false;
		World w = to.getWorld() == null ? world : to.getWorld();
		if (w != world) {
			world.removeEntity(this);
			w.addEntity(this);
			world = w;
		}
		loc = new Location(w, to.getX(), to.getY(), to.getZ(), to.getYaw(), to.getPitch());
		return true;
	}

	public Vector getVelocity() {
		return velocity.clone();
	}

	public void setVelocity(Vector v) {
		velocity = v.clone();
	}

	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> out = new ArrayList<>();
		for (Entity e : world.getEntities()) {
			if (e != this && ((CraftEntity) e).inBox(loc, x, y, z)) out.add(e);
		}
		return out;
	}

	public void remove() {
		dead = true;
		world.removeEntity(this);
	}

	public boolean isDead() {
		return dead;
	}

	public void setMetadata(String key, MetadataValue value) {
		metadata.put(key, value);
	}

	public boolean hasMetadata(String key) {
		return metadata.containsKey(key);
	}

	public void removeMetadata(String key, Plugin plugin) {
		// The plugin argument is ignored, so whatever value is under the key is removed. Bukkit
		// removes only the value that plugin set.
		metadata.remove(key);
	}

	public void setCustomName(String name) {
		customName = name;
	}

	public void setCustomNameVisible(boolean b) {
		nameVisible = b;
	}

	public void setGravity(boolean b) {
		gravity = b;
	}

	public void setInvulnerable(boolean b) {
		invulnerable = b;
	}

	public boolean isVisibleByDefault() {
		return visibleByDefault;
	}

	public void setVisibleByDefault(boolean b) {
		visibleByDefault = b;
	}

	@Override
	public String toString() {
		return type + (customName != null ? " \"" + customName + "\"" : "") + String.format(" at %.2f %.2f %.2f", loc.getX(), loc.getY(), loc.getZ());
	}
}
