// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_20_R3.block.CraftTile;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftFallingBlock;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit, where World is an interface, this is a concrete class that keeps blocks, chunks,
 * biomes and entities in memory, and time moves only through tick or the time setters.
 */
public class World {
	private final String name;
	private final Map<Long, Block> blocks = new HashMap<>();
	private final Map<Long, Chunk> chunks = new HashMap<>();
	private final Map<Long, Biome> biomes = new HashMap<>();
	private final List<Entity> entities = new ArrayList<>();
	private final Set<CraftTile> ticking = new LinkedHashSet<>();
	private int maxY = -64;
	private long fullTime;
	private boolean storm;
	// sounds and particles are only recorded (the last 100)
	public final Deque<String> effects = new ArrayDeque<>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private static long key(int x, int y, int z) {
		return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(key(x, y, z), k -> new Block(this, x, y, z));
	}

	public Block getBlockAt(Location loc) {
		return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
	}

	// stand-in: called by Block when its type or data changes
	public void blockChanged(Block b) {
		if (!b.getType().isAir()) maxY = Math.max(maxY, b.getY());
	}

	// stand-in: furnaces and other block contents that act every tick
	public void addTicking(CraftTile tile) {
		ticking.add(tile);
	}

	public Chunk getChunkAt(int x, int z) {
		return chunks.computeIfAbsent(key(x, 0, z), k -> new Chunk(this, x, z));
	}

	/**
	 * Every chunk ever requested through getChunkAt counts as loaded, since nothing here unloads
	 * chunks.
	 */
	public Chunk[] getLoadedChunks() {
		return chunks.values().toArray(new Chunk[0]);
	}

	// stand-in: every block that was ever looked at or set (the world file writes those that are not AIR)
	public List<Block> knownBlocks() {
		return new ArrayList<>(blocks.values());
	}

	/**
	 * Biomes are stored per column, so y is ignored and setBiome changes the whole column, whereas
	 * Bukkit worlds keep biomes in three dimensions.
	 */
	public Biome getBiome(int x, int y, int z) {
		return biomes.getOrDefault(key(x, 0, z), Biome.PLAINS);
	}

	public void setBiome(int x, int y, int z, Biome biome) {
		biomes.put(key(x, 0, z), biome);
	}

	// full daylight unless a block that light cannot pass is above
	public byte getLightFromSky(int x, int y, int z) {
		for (int yy = y + 1; yy <= maxY; yy++) {
			Block b = blocks.get(key(x, yy, z));
			if (b != null && b.getType().isOccluding()) return 0;
		}
		return 15;
	}

	public long getTime() {
		return fullTime % 24000;
	}

	public void setTime(long time) {
		fullTime += Math.floorMod(time - fullTime, 24000);
	}

	public long getFullTime() {
		return fullTime;
	}

	public void setFullTime(long time) {
		fullTime = time;
	}

	public boolean hasStorm() {
		return storm;
	}

	public void setStorm(boolean storm) {
		this.storm = storm;
	}

	public List<Entity> getEntities() {
		return new ArrayList<>(entities);
	}

	public void addEntity(Entity e) {
		if (!entities.contains(e)) entities.add(e);
	}

	public void removeEntity(Entity e) {
		entities.remove(e);
	}

	public Collection<Entity> getNearbyEntities(Location loc, double x, double y, double z) {
		List<Entity> found = new ArrayList<>();
		for (Entity e : entities) {
			if (((CraftEntity) e).inBox(loc, x, y, z)) found.add(e);
		}
		return found;
	}

	public Entity spawnEntity(Location loc, EntityType type) {
		return CraftEntity.spawn(this, loc, type);
	}

	public FallingBlock spawnFallingBlock(Location loc, BlockData data) {
		CraftFallingBlock falling = (CraftFallingBlock) CraftEntity.spawn(this, loc, EntityType.FALLING_BLOCK);
		falling.data = data.clone();
		return falling;
	}

	public Item dropItem(Location loc, ItemStack stack) {
		return CraftEntity.dropItem(this, loc, stack);
	}

	public Item dropItemNaturally(Location loc, ItemStack stack) {
		ThreadLocalRandom r = ThreadLocalRandom.current();
		return dropItem(new Location(this, loc.getX() + r.nextDouble(0.25, 0.75), loc.getY() + r.nextDouble(0.25, 0.75), loc.getZ() + r.nextDouble(0.25, 0.75)), stack);
	}

	/**
	 * Volume and pitch are ignored and no player hears anything; only the sound and block position
	 * are recorded.
	 */
	public void playSound(Location loc, Sound sound, float volume, float pitch) {
		record(sound + " at " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ());
	}

	public void spawnParticle(Particle particle, Location loc, int count) {
		spawnParticle(particle, loc, count, 0, 0, 0, 0, null);
	}

	public <T> void spawnParticle(Particle particle, Location loc, int count, T data) {
		spawnParticle(particle, loc, count, 0, 0, 0, 0, data);
	}

	public void spawnParticle(Particle particle, Location loc, int count, double dx, double dy, double dz, double extra) {
		spawnParticle(particle, loc, count, dx, dy, dz, extra, null);
	}

	public <T> void spawnParticle(Particle particle, Location loc, int count, double dx, double dy, double dz, double extra, T data) {
		if (particle.getDataType() != Void.class && !particle.getDataType().isInstance(data)) throw new IllegalArgumentException("data should be " + particle.getDataType() + " got " + data);
		record(particle + " x" + count + " at " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ());
	}

	private void record(String effect) {
		if (effects.size() == 100) effects.removeFirst();
		effects.addLast(effect);
	}

	// one server tick: time, entities, then block contents such as burning furnaces
	public void tick() {
		fullTime++;
		for (Entity e : new ArrayList<>(entities)) {
			if (entities.contains(e)) ((CraftEntity) e).tick();
		}
		for (CraftTile t : new ArrayList<>(ticking)) {
			if (!t.tick()) ticking.remove(t);
		}
	}

	@Override
	public String toString() {
		return "World{name=" + name + "}";
	}
}
