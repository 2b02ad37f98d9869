// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Sheep;

// Age below 0 is a baby that grows up, above 0 the breeding cooldown. Two adults of a kind in love
// within 8 blocks make a baby.
public class CraftAnimal extends CraftLivingEntity implements Animals {
	private int age, love;

	public CraftAnimal(World world, Location loc, EntityType type, double width, double height, double health) {
		super(world, loc, type, width, height, health);
	}

	@Override
	public void tick() {
		super.tick();
		if (dead) return;
		if (age != 0) age -= Integer.signum(age);
		if (love <= 0) return;
		love--;
		if (!isAdult()) return;
		for (Entity e : getNearbyEntities(8, 8, 8)) {
			if (e.getType() == type && e instanceof CraftAnimal mate && mate.isAdult() && mate.love > 0) {
				CraftAnimal baby = (CraftAnimal) spawn(world, loc, type);
				baby.setAge(-24000);
				love = mate.love = 0;
				age = mate.age = 6000;
				return;
			}
		}
	}

	public void setAge(int age) {
		this.age = age;
	}

	public boolean isAdult() {
		return age >= 0;
	}

	public void setLoveModeTicks(int ticks) {
		love = ticks;
	}

	public boolean isLoveMode() {
		return love > 0;
	}

	public static class CraftCow extends CraftAnimal implements Cow {
		public CraftCow(World world, Location loc) {
			super(world, loc, EntityType.COW, 0.9, 1.4, 10);
		}
	}

	public static class CraftChicken extends CraftAnimal implements Chicken {
		public CraftChicken(World world, Location loc) {
			super(world, loc, EntityType.CHICKEN, 0.4, 0.7, 4);
		}
	}

	// A sheared sheep on grass grows its wool back after a minute.
	public static class CraftSheep extends CraftAnimal implements Sheep {
		private DyeColor color = DyeColor.WHITE;
		private int sheared;

		public CraftSheep(World world, Location loc) {
			super(world, loc, EntityType.SHEEP, 0.9, 1.3, 8);
		}

		@Override
		public void tick() {
			super.tick();
			if (sheared > 0 && loc.getBlock().getRelative(BlockFace.DOWN).getType() == Material.GRASS_BLOCK) sheared--;
		}

		public DyeColor getColor() {
			return color;
		}

		public void setColor(DyeColor color) {
			this.color = color;
		}

		public boolean isSheared() {
			return sheared > 0;
		}

		public void setSheared(boolean b) {
			// Here the wool always returns after a fixed 1200 ticks on grass. A server sheep
			// regrows its wool only when it eats grass, at random.
			sheared = b ? 1200 : 0;
		}
	}
}
