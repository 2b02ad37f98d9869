// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_20_R3.block.CraftBlockData;
import org.bukkit.craftbukkit.v1_20_R3.block.CraftBlockState;
import org.bukkit.craftbukkit.v1_20_R3.block.CraftTile;
import org.bukkit.inventory.ItemStack;

public class Block {
	private final World world;
	private final int x, y, z;
	private BlockData data = CraftBlockData.create(Material.AIR);
	private CraftTile tile;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Chunk getChunk() {
		return world.getChunkAt(x >> 4, z >> 4);
	}

	public Block getRelative(int dx, int dy, int dz) {
		return world.getBlockAt(x + dx, y + dy, z + dz);
	}

	public Block getRelative(BlockFace face) {
		return getRelative(face, 1);
	}

	public Block getRelative(BlockFace face, int distance) {
		return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
	}

	public Material getType() {
		return data.getMaterial();
	}

	public void setType(Material type) {
		setBlockData(type.createBlockData());
	}

	public BlockData getBlockData() {
		return data.clone();
	}

	// a new type drops the old block's contents holder (a container's items are lost, as when a server replaces it)
	public void setBlockData(BlockData data) {
		if (data.getMaterial() != getType()) tile = null;
		this.data = data.clone();
		// No physics update runs after the change, unlike Bukkit's setBlockData, which applies
		// physics by default.
		world.blockChanged(this);
	}

	// stand-in: the container contents and furnace timers of this block, made on first use
	public CraftTile getTile() {
		if (tile == null && CraftTile.holdsItems(getType())) tile = new CraftTile(this);
		return tile;
	}

	public BlockState getState() {
		return CraftBlockState.of(this);
	}

	public Biome getBiome() {
		return world.getBiome(x, y, z);
	}

	/**
	 * Gives the biome's fixed value with no adjustment for height, whereas the server lowers
	 * temperature high above sea level.
	 */
	public double getTemperature() {
		return getBiome().temperature;
	}

	public byte getLightFromSky() {
		return world.getLightFromSky(x, y, z);
	}

	public boolean applyBoneMeal(BlockFace face) {
		String name = getType().name();
		if (name.endsWith("_SAPLING")) {
			// A sapling grows at once on a 45 percent chance, skipping the server's growth stages
			// and space checks, and the call reports success either way.
			if (ThreadLocalRandom.current().nextInt(100) < 45) growTree(name.substring(0, name.length() - 8));
			return true;
		}
		if (!(data instanceof Ageable) || getType() == Material.CACTUS || getType() == Material.SUGAR_CANE || getType() == Material.KELP) return false;
		Ageable crop = (Ageable) getBlockData();
		if (crop.getAge() == crop.getMaximumAge()) return false;
		crop.setAge(Math.min(crop.getMaximumAge(), crop.getAge() + ThreadLocalRandom.current().nextInt(2, 6)));
		setBlockData(crop);
		return true;
	}

	private void growTree(String wood) {
		Material log = Material.valueOf(wood + "_LOG"), leaves = Material.valueOf(wood + "_LEAVES");
		for (int dy = 3; dy <= 6; dy++) {
			int r = dy < 5 ? 2 : 1;
			for (int dx = -r; dx <= r; dx++) {
				for (int dz = -r; dz <= r; dz++) {
					boolean corner = Math.abs(dx) == r && Math.abs(dz) == r;
					Block b = getRelative(dx, dy, dz);
					if (!(corner && dy != 5) && b.getType().isAir()) b.setType(leaves);
				}
			}
		}
		for (int dy = 0; dy < 5; dy++) getRelative(0, dy, 0).setType(log);
	}

	/**
	 * Drops come from a fixed table here rather than the server's loot tables, and no tool or
	 * enchantment is taken into account.
	 */
	public Collection<ItemStack> getDrops() {
		List<ItemStack> drops = new ArrayList<>();
		Material t = getType();
		String n = t.name();
		ThreadLocalRandom r = ThreadLocalRandom.current();
		boolean ripe = data instanceof Ageable && ((Ageable) data).getAge() == ((Ageable) data).getMaximumAge();
		if (t == Material.STONE) add(drops, Material.COBBLESTONE, 1);
		else if (t == Material.DEEPSLATE) add(drops, Material.COBBLED_DEEPSLATE, 1);
		else if (t == Material.GRASS_BLOCK || t == Material.FARMLAND) add(drops, Material.DIRT, 1);
		else if (n.endsWith("COAL_ORE")) add(drops, Material.COAL, 1);
		else if (n.endsWith("IRON_ORE")) add(drops, Material.RAW_IRON, 1);
		else if (n.endsWith("COPPER_ORE")) add(drops, Material.RAW_COPPER, r.nextInt(2, 6));
		else if (n.endsWith("GOLD_ORE")) add(drops, Material.RAW_GOLD, 1);
		else if (n.endsWith("DIAMOND_ORE")) add(drops, Material.DIAMOND, 1);
		else if (n.endsWith("EMERALD_ORE")) add(drops, Material.EMERALD, 1);
		else if (n.endsWith("REDSTONE_ORE")) add(drops, Material.REDSTONE, r.nextInt(4, 6));
		else if (t == Material.WHEAT || t == Material.BEETROOTS) {
			if (ripe) add(drops, t == Material.WHEAT ? Material.WHEAT : Material.BEETROOT, 1);
			add(drops, t == Material.WHEAT ? Material.WHEAT_SEEDS : Material.BEETROOT_SEEDS, ripe ? r.nextInt(1, 4) : 1);
		} else if (t == Material.CARROTS || t == Material.POTATOES) add(drops, t == Material.CARROTS ? Material.CARROT : Material.POTATO, ripe ? r.nextInt(2, 6) : 1);
		else if (t == Material.COCOA) add(drops, Material.COCOA_BEANS, ripe ? 3 : 1);
		else if (t == Material.MELON_STEM || t == Material.PUMPKIN_STEM) add(drops, t == Material.MELON_STEM ? Material.MELON_SEEDS : Material.PUMPKIN_SEEDS, r.nextInt(0, 4));
		else if (!(t.isAir() || t == Material.WATER || t == Material.LAVA || t == Material.BEDROCK || t == Material.BARRIER || t == Material.SHORT_GRASS
				|| t == Material.FERN || t == Material.GLASS || n.endsWith("_PANE") || n.endsWith("_LEAVES"))) add(drops, t, 1);
		return drops;
	}

	private static void add(List<ItemStack> drops, Material m, int amount) {
		if (amount > 0) drops.add(new ItemStack(m, amount));
	}

	@Override
	public String toString() {
		return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + data.getAsString() + "}";
	}
}
