// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.AnaloguePowerable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.type.Repeater;
import org.bukkit.craftbukkit.v1_20_R3.block.CraftTile;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftItem;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftItemMeta;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

// The world on disk, plain YAML: time and weather, every block that is not AIR with its data, a container's
// items, name and a furnace's burn and cook time, chunk data, and the dropped items lying about (other entities,
// the players and plug-in metadata are not kept).
class WorldFile {
	static void save(World w, File file) throws IOException {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("time", w.getFullTime());
		out.put("storm", w.hasStorm());
		List<Object> blocks = new ArrayList<>(), chunks = new ArrayList<>(), items = new ArrayList<>();
		for (Block b : w.knownBlocks()) {
			if (b.getType().isAir()) continue;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("at", b.getX() + " " + b.getY() + " " + b.getZ());
			m.put("data", b.getBlockData().getAsString());
			CraftTile tile = b.getTile();
			if (tile != null) {
				Map<Integer, Object> slots = new LinkedHashMap<>();
				CraftInventory inv = (CraftInventory) tile.getInventory();
				ItemStack[] contents = inv.getContents();
				for (int i = 0; i < contents.length; i++) if (contents[i] != null) slots.put(i, item(contents[i]));
				m.put("items", slots);
				if (!inv.getTitle().equals(inv.getType().getDefaultTitle())) m.put("name", inv.getTitle());
				if (tile.getInventory() instanceof FurnaceInventory) m.put("times", List.of((int) tile.burnTime, (int) tile.cookTime));
			}
			blocks.add(m);
		}
		for (Chunk c : w.getLoadedChunks()) {
			if (c.getPersistentDataContainer().contents().isEmpty()) continue;
			Map<String, Object> data = new LinkedHashMap<>();
			c.getPersistentDataContainer().contents().forEach((k, v) -> data.put(k.toString(), v));
			chunks.add(Map.of("at", c.getX() + " " + c.getZ(), "data", data));
		}
		for (Entity e : w.getEntities()) {
			if (!(e instanceof CraftItem i)) continue;
			Location l = i.getLocation();
			items.add(Map.of("at", l.getX() + " " + l.getY() + " " + l.getZ(), "item", item(i.getItemStack())));
		}
		out.put("blocks", blocks);
		out.put("chunks", chunks);
		out.put("items", items);
		file.getParentFile().mkdirs();
		DumperOptions o = new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer wr = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			new Yaml(o).dump(out, wr);
		}
	}

	static void load(World w, File file) throws IOException {
		Map<?, ?> in;
		try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			in = new Yaml(new SafeConstructor(new LoaderOptions())).load(r);
		}
		w.setFullTime(((Number) in.get("time")).longValue());
		w.setStorm(Boolean.TRUE.equals(in.get("storm")));
		for (Object o : (List<?>) in.get("blocks")) {
			Map<?, ?> m = (Map<?, ?>) o;
			String[] at = ((String) m.get("at")).split(" ");
			Block b = w.getBlockAt(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]));
			b.setBlockData(blockData((String) m.get("data")));
			if (m.get("items") instanceof Map<?, ?> slots) {
				Inventory inv = b.getTile().getInventory();
				slots.forEach((slot, item) -> inv.setItem((Integer) slot, item((Map<?, ?>) item)));
				if (m.get("name") != null) ((CraftInventory) inv).setTitle((String) m.get("name"));
			}
			if (m.get("times") instanceof List<?> times) {
				b.getTile().burnTime = ((Number) times.get(0)).shortValue();
				b.getTile().cookTime = ((Number) times.get(1)).shortValue();
			}
		}
		for (Object o : (List<?>) in.get("chunks")) {
			String[] at = ((String) ((Map<?, ?>) o).get("at")).split(" ");
			Map<NamespacedKey, Object> data = w.getChunkAt(Integer.parseInt(at[0]), Integer.parseInt(at[1])).getPersistentDataContainer().contents();
			((Map<?, ?>) ((Map<?, ?>) o).get("data")).forEach((k, v) -> data.put(NamespacedKey.fromString((String) k), v));
		}
		for (Object o : (List<?>) in.get("items")) {
			String[] at = ((String) ((Map<?, ?>) o).get("at")).split(" ");
			w.dropItem(new Location(w, Double.parseDouble(at[0]), Double.parseDouble(at[1]), Double.parseDouble(at[2])), item((Map<?, ?>) ((Map<?, ?>) o).get("item")));
		}
	}

	// "minecraft:repeater[delay=2,facing=north,powered=false]" back into block data
	private static BlockData blockData(String s) {
		int open = s.indexOf('[');
		String name = s.substring(s.indexOf(':') + 1, open < 0 ? s.length() : open);
		BlockData d = Material.valueOf(name.toUpperCase(Locale.ROOT)).createBlockData();
		if (open < 0) return d;
		for (String p : s.substring(open + 1, s.length() - 1).split(",")) {
			String k = p.substring(0, p.indexOf('=')), v = p.substring(p.indexOf('=') + 1);
			switch (k) {
				case "facing" -> ((Directional) d).setFacing(BlockFace.valueOf(v.toUpperCase(Locale.ROOT)));
				case "powered" -> ((Powerable) d).setPowered(Boolean.parseBoolean(v));
				case "delay" -> ((Repeater) d).setDelay(Integer.parseInt(v));
				case "age" -> ((Ageable) d).setAge(Integer.parseInt(v));
				case "power" -> ((AnaloguePowerable) d).setPower(Integer.parseInt(v));
				default -> System.err.println("[WARN] World file: block property " + p + " of " + s + " is not read back");
			}
		}
		return d;
	}

	private static Map<String, Object> item(ItemStack s) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("type", s.getType().name());
		m.put("amount", s.getAmount());
		if (!s.hasItemMeta()) return m;
		CraftItemMeta meta = (CraftItemMeta) s.getItemMeta();
		if (meta.hasDisplayName()) m.put("name", meta.getDisplayName());
		if (meta.hasLore()) m.put("lore", meta.getLore());
		Map<String, Integer> enchants = new LinkedHashMap<>();
		meta.getEnchants().forEach((e, level) -> enchants.put(e.getKey().toString(), level));
		if (!enchants.isEmpty()) m.put("enchants", enchants);
		if (!meta.getItemFlags().isEmpty()) m.put("flags", meta.getItemFlags().stream().map(Enum::name).toList());
		if (meta.getDamage() != 0) m.put("damage", meta.getDamage());
		if (meta instanceof PotionMeta p && p.getColor() != null) m.put("color", p.getColor().asRGB());
		return m;
	}

	private static ItemStack item(Map<?, ?> m) {
		ItemStack s = new ItemStack(Material.valueOf((String) m.get("type")), (Integer) m.get("amount"));
		if (m.size() == 2) return s;
		CraftItemMeta meta = (CraftItemMeta) s.getItemMeta();
		if (m.get("name") != null) meta.setDisplayName((String) m.get("name"));
		if (m.get("lore") != null) meta.setLore(((List<?>) m.get("lore")).stream().map(String::valueOf).toList());
		if (m.get("enchants") instanceof Map<?, ?> en) en.forEach((k, level) -> meta.addEnchant(Enchantment.getByKey(NamespacedKey.fromString((String) k)), (Integer) level));
		if (m.get("flags") instanceof List<?> flags) for (Object f : flags) meta.addItemFlags(ItemFlag.valueOf((String) f));
		if (m.get("damage") != null) meta.setDamage((Integer) m.get("damage"));
		if (m.get("color") instanceof Integer rgb) ((PotionMeta) meta).setColor(Color.fromRGB(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255));
		s.setItemMeta(meta);
		return s;
	}
}
