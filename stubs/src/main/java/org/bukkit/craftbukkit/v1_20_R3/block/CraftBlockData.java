// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.block;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.AnaloguePowerable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.type.Repeater;

public class CraftBlockData implements BlockData {
	private static final Set<BlockFace> ALL = EnumSet.allOf(BlockFace.class);
	private static final Set<BlockFace> FLAT = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
	private static final Set<BlockFace> HOPPER = EnumSet.of(BlockFace.DOWN, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);

	private final Material material;

	CraftBlockData(Material material) {
		this.material = material;
	}

	// the data kind a block type carries
	public static BlockData create(Material m) {
		switch (m) {
		case REPEATER:
			return new CraftRepeater(m);
		case OBSERVER:
			return new CraftSwitch(m, ALL, BlockFace.SOUTH);
		case LEVER:
			// Bukkit's lever data is a Switch that also has an attachment face (floor, wall or
			// ceiling). This one only has a facing and a powered state.
			return new CraftSwitch(m, FLAT, BlockFace.NORTH);
		case FURNACE: case BLAST_FURNACE: case SMOKER: case CHEST: case TRAPPED_CHEST: case LOOM: case GRINDSTONE: case BELL: case IRON_TRAPDOOR:
			return new CraftDirectional(m, FLAT, BlockFace.NORTH);
		case DROPPER: case DISPENSER: case PISTON: case BARREL: case LIGHTNING_ROD:
			return new CraftDirectional(m, ALL, BlockFace.NORTH);
		case HOPPER:
			return new CraftDirectional(m, HOPPER, BlockFace.DOWN);
		case BEETROOTS:
			return new CraftAgeable(m, 3);
		case COCOA:
			return new CraftAgeable(m, 2);
		case WHEAT: case CARROTS: case POTATOES: case MELON_STEM: case PUMPKIN_STEM:
			return new CraftAgeable(m, 7);
		case SUGAR_CANE: case CACTUS:
			return new CraftAgeable(m, 15);
		case KELP:
			return new CraftAgeable(m, 25);
		case POWERED_RAIL: case DETECTOR_RAIL:
			return new CraftPowerable(m);
		case TARGET: case DAYLIGHT_DETECTOR:
			return new CraftAnaloguePowerable(m);
		default:
			// Every other material gets data with no properties, so getAsString shows no brackets.
			// The server gives many of them typed data, such as stairs, doors and slabs with their
			// facing, half and waterlogged states.
			return new CraftBlockData(m);
		}
	}

	@Override
	public Material getMaterial() {
		return material;
	}

	String properties() {
		return "";
	}

	@Override
	public String getAsString() {
		String p = properties();
		return "minecraft:" + material.name().toLowerCase(Locale.ROOT) + (p.isEmpty() ? "" : "[" + p.substring(1) + "]");
	}

	@Override
	public CraftBlockData clone() {
		try {
			return (CraftBlockData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CraftBlockData && ((CraftBlockData) o).getAsString().equals(getAsString());
	}

	@Override
	public int hashCode() {
		return getAsString().hashCode();
	}

	@Override
	public String toString() {
		return "CraftBlockData{" + getAsString() + "}";
	}

	static void check(boolean ok, String what) {
		if (!ok) throw new IllegalArgumentException(what);
	}

	public static class CraftDirectional extends CraftBlockData implements Directional {
		private final Set<BlockFace> faces;
		private BlockFace facing;

		CraftDirectional(Material m, Set<BlockFace> faces, BlockFace facing) {
			super(m);
			this.faces = faces;
			this.facing = facing;
		}

		@Override
		public BlockFace getFacing() {
			return facing;
		}

		@Override
		public void setFacing(BlockFace facing) {
			check(faces.contains(facing), "Invalid face " + facing + ", must be one of " + faces);
			this.facing = facing;
		}

		@Override
		public Set<BlockFace> getFaces() {
			return EnumSet.copyOf(faces);
		}

		@Override
		String properties() {
			return ",facing=" + facing.name().toLowerCase(Locale.ROOT);
		}
	}

	public static class CraftSwitch extends CraftDirectional implements Powerable {
		private boolean powered;

		CraftSwitch(Material m, Set<BlockFace> faces, BlockFace facing) {
			super(m, faces, facing);
		}

		@Override
		public boolean isPowered() {
			return powered;
		}

		@Override
		public void setPowered(boolean powered) {
			this.powered = powered;
		}

		@Override
		String properties() {
			return super.properties() + ",powered=" + powered;
		}
	}

	public static class CraftRepeater extends CraftSwitch implements Repeater {
		private int delay = 1;

		CraftRepeater(Material m) {
			super(m, FLAT, BlockFace.NORTH);
		}

		@Override
		public int getDelay() {
			return delay;
		}

		@Override
		public void setDelay(int delay) {
			check(delay >= 1 && delay <= 4, "Delay must be between 1 and 4: " + delay);
			this.delay = delay;
		}

		@Override
		String properties() {
			// Bukkit's repeater also has a locked state, which is missing from this data and from
			// its string.
			return ",delay=" + delay + super.properties();
		}
	}

	public static class CraftAgeable extends CraftBlockData implements Ageable {
		private final int max;
		private int age;

		CraftAgeable(Material m, int max) {
			super(m);
			this.max = max;
		}

		@Override
		public int getAge() {
			return age;
		}

		@Override
		public void setAge(int age) {
			check(age >= 0 && age <= max, "Age must be between 0 and " + max + ": " + age);
			this.age = age;
		}

		@Override
		public int getMaximumAge() {
			return max;
		}

		@Override
		String properties() {
			return ",age=" + age;
		}
	}

	public static class CraftPowerable extends CraftBlockData implements Powerable {
		private boolean powered;

		CraftPowerable(Material m) {
			super(m);
		}

		@Override
		public boolean isPowered() {
			return powered;
		}

		@Override
		public void setPowered(boolean powered) {
			this.powered = powered;
		}

		@Override
		String properties() {
			return ",powered=" + powered;
		}
	}

	public static class CraftAnaloguePowerable extends CraftBlockData implements AnaloguePowerable {
		private int power;

		CraftAnaloguePowerable(Material m) {
			super(m);
		}

		@Override
		public int getPower() {
			return power;
		}

		@Override
		public void setPower(int power) {
			check(power >= 0 && power <= 15, "Power must be between 0 and 15: " + power);
			this.power = power;
		}

		@Override
		String properties() {
			// A daylight detector in the game also has an inverted state, which is not kept here.
			return ",power=" + power;
		}
	}
}
