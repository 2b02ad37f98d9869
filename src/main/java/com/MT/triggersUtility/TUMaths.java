package com.MT.triggersUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class TUMaths {

	private static final Random random = new Random();
	private static final BlockFace[] compass = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};

	/** Console log; colour codes are stripped so the console shows plain text. */
	public static void consoleMessage(String message) {
		System.out.println(String.valueOf(message).replaceAll("\u00A7[0-9a-fk-orxA-FK-ORX]", ""));
	}

	public static void consoleMessage(String message, ChatColor color) {
		consoleMessage(color + message);
	}

	/** Whole number from min to max, both included. */
	public static int rollRange(int min, int max) {
		if(max <= min) return min;
		// Both ends can come up, so rollRange(1, 3) gives 1, 2 or 3.
		return min + random.nextInt(max - min + 1);
	}

	public static double rollRange(double min, double max) {
		if(max <= min) return min;
		// Here max itself is never returned.
		return min + random.nextDouble() * (max - min);
	}

	public static double roundDouble(double value, int places) {
		if(Double.isNaN(value) || Double.isInfinite(value)) return value;
		// BigDecimal.valueOf works on the shortest decimal text, so 2.675 rounds to 2.68 with
		// HALF_UP.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/** True if any online player in the location's world is within distance of it. */
	public static boolean isPlayerNearby(Location loc, double distance) {
		if(loc == null || loc.getWorld() == null) return false;
		for(Player player : Bukkit.getOnlinePlayers()) {
			Location pLoc = player.getLocation();
			// The world is checked first because distanceSquared throws across worlds. Squares are
			// compared to avoid a root.
			if(loc.getWorld().equals(pLoc.getWorld()) && pLoc.distanceSquared(loc) <= distance * distance) {
				return true;
			}
		}
		return false;
	}

	/** A new location in the middle of the block, yOffset above its floor; loc is not changed. */
	public static Location centerLocation(Location loc, double yOffset) {
		return new Location(loc.getWorld(), loc.getBlockX() + 0.5, loc.getBlockY() + yOffset, loc.getBlockZ() + 0.5);
	}

	public static int getManhattanDistance(Location a, Location b) {
		// The cast truncates, so a total of 1.9 gives 1.
		return (int) (Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ()));
	}

	public static int get2DManhattanDistance(Location a, Location b) {
		return (int) (Math.abs(a.getX() - b.getX()) + Math.abs(a.getZ() - b.getZ()));
	}

	/** "world/x/y/z" of the block at loc; getStringLocation turns it back into the block's location. */
	public static String locationString(Location loc) {
		if(loc == null) return null;
		// A location without a world writes "null" as the world name.
		String world = loc.getWorld() == null ? "null" : loc.getWorld().getName();
		return world + "/" + loc.getBlockX() + "/" + loc.getBlockY() + "/" + loc.getBlockZ();
	}

	/** A key for file names; a null location (an object built only for its item) gets a unique key. */
	public static String locationString(Location loc, String mode) {
		// Each call gives a new random key, so two null locations never share a file.
		if(loc == null) return UUID.randomUUID().toString();
		return locationString(loc);
	}

	public static Location getStringLocation(String str) {
		if(str == null) return null;
		String[] parts = str.split("/");
		int n = parts.length;
		if(n < 4) return null;
		// The last three parts are the coordinates, and the rest is rejoined, so "a/b/1/2/3" is
		// world "a/b". A part that is not a number throws NumberFormatException.
		World world = Bukkit.getServer().getWorld(String.join("/", Arrays.copyOfRange(parts, 0, n - 3)));
		return new Location(world, Double.parseDouble(parts[n - 3]), Double.parseDouble(parts[n - 2]), Double.parseDouble(parts[n - 1]));
	}

	/** Turns a horizontal face clockwise (seen from above) by the degrees, in steps of 90. */
	public static BlockFace rotateBlockFace(BlockFace face, int degrees) {
		// Integer division drops partial turns, and floorMod makes -90 act as 270, so NORTH turned
		// by -90 gives WEST.
		int steps = Math.floorMod(degrees / 90, 4);
		for(int i = 0; i < compass.length; i++) {
			if(compass[i] == face) return compass[(i + steps) % 4];
		}
		// UP, DOWN and the diagonal faces come back unchanged.
		return face;
	}

	public static BlockFace getOppositeFace(BlockFace face) {
		return face.getOppositeFace();
	}

	/** Short form: 950, 1.2k, 3.4M, 1.5B. */
	public static String simplifyNumber(int number) {
		String[] units = {"", "k", "M", "B"};
		double value = number;
		int unit = 0;
		// Rounding before the comparison lets 999,950 become "1M" rather than "1000k". Numbers
		// stop at B, since an int stays below about 2.1B.
		while(unit < units.length - 1 && Math.abs(roundDouble(value, 1)) >= 1000) {
			value /= 1000;
			unit++;
		}
		String str = String.valueOf(roundDouble(value, 1));
		// "1.0k" becomes "1k".
		if(str.endsWith(".0")) str = str.substring(0, str.length() - 2);
		return str + units[unit];
	}

	public static boolean isMultipleOf(int number, int of) {
		// A divisor of 0 gives false instead of an ArithmeticException.
		return of != 0 && number % of == 0;
	}

	/** True for a non-empty text of the digits 0-9 only (no sign). */
	public static boolean containsOnlyNumber(String str) {
		if(str == null || str.isEmpty()) return false;
		for(char c : str.toCharArray()) {
			// Only ASCII digits pass, so "-5", "1.5" and " 7" are refused.
			if(c < '0' || c > '9') return false;
		}
		return true;
	}

	/** Walks from the player's eyes to loc in steps of the given length; an occluding block on the way hides it. */
	public static boolean canSee(Player player, Location loc, double step) {
		Location eye = player.getEyeLocation();
		if(loc.getWorld() == null || !loc.getWorld().equals(eye.getWorld())) return false;
		// A zero or negative step would never end the walk, so it falls back to 0.2.
		if(step <= 0) step = 0.2;
		Vector direction = loc.toVector().subtract(eye.toVector());
		double length = direction.length();
		if(length == 0) return true;
		direction.normalize().multiply(step);
		Location point = eye.clone();
		// The walk starts one step from the eye, so the eye's own block is not tested, and it
		// stops before reaching loc.
		for(double walked = step; walked < length; walked += step) {
			point.add(direction);
			if(point.getBlock().getType().isOccluding()) return false;
		}
		return true;
	}

	/** Makes the stack glow (an enchantment) and returns it; removeEnchantments() undoes it. */
	public static ItemStack addGlow(ItemStack stack) {
		if(stack == null || stack.getType() == Material.AIR) return stack;
		// This is an unsafe enchantment because LUCK does not apply to most items.
		stack.addUnsafeEnchantment(Enchantment.LUCK, 1);
		return stack;
	}

	/** True if the slots together hold at least amount of items similar to stack. */
	public static boolean hasStackAmount(Inventory inv, ItemStack stack, int amount) {
		int count = 0;
		for(int i = 0; i < inv.getSize(); i++) {
			ItemStack slotStack = inv.getItem(i);
			// isSimilar ignores the amount, so the amount on stack does not matter.
			if(slotStack != null && slotStack.isSimilar(stack)) count += slotStack.getAmount();
		}
		return count >= amount;
	}

	/** Takes up to amount of items similar to stack from the slots, first slot first. */
	public static void removeStackAmount(Inventory inv, ItemStack stack, int amount) {
		int left = amount;
		// When the slots hold fewer than amount, all matching items are taken.
		for(int i = 0; i < inv.getSize() && left > 0; i++) {
			ItemStack slotStack = inv.getItem(i);
			if(slotStack == null || !slotStack.isSimilar(stack)) continue;
			int take = Math.min(left, slotStack.getAmount());
			left -= take;
			if(take == slotStack.getAmount()) {
				inv.setItem(i, null);
			}else {
				slotStack.setAmount(slotStack.getAmount() - take);
				inv.setItem(i, slotStack);
			}
		}
	}
}
