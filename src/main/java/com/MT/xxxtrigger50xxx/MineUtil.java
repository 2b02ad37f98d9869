/*
 * Static helpers shared across the plugin: player-proximity checks, tool wear, particle lines and
 * chunk outlines, block-centred location grids, fuel burn times, and word wrapping for item lore.
 * Apart from the fixed activation range, no state is kept. The line helpers step from a start
 * point toward an end point by a fixed spacing. wrapText feeds createInfoComponent, which builds a
 * bell info item for menus.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.util.Vector;

public class MineUtil {
	
	/**
	 * Radius passed to TUMaths.isPlayerNearby; isActive reports whether a player is within it.
	 */
	private static int activationRange = 64;

    public static boolean isActive(Location loc) {
    	return TUMaths.isPlayerNearby(loc, activationRange);
    }

   
    /**
     * Adds a flat 2 damage. The stack's meta must be Damageable, or the cast throws. When damage
     * reaches the material's max durability, the stack is removed from inv and a break sound
     * plays; otherwise the new meta is written back.
     */
    public static void damageItemStack(ItemStack stack, Location location, Inventory inv) {
        Damageable damageable = (Damageable) stack.getItemMeta();
        damageable.setDamage(damageable.getDamage() + 2);

        // Example: with max durability 250 and current damage 248, the new damage of 250 breaks
        // the item.
        if (damageable.getDamage() >= stack.getType().getMaxDurability()) {
            location.getWorld().playSound(location, Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
            inv.remove(stack);
        } else {
            stack.setItemMeta(damageable);
        }
    }
    /**
     * A damage below 1 becomes a chance instead: the item takes 1 damage (a 0 none) only when a
     * roll from rollRange(0, 99) is at most 100*damage, e.g. 0.25 needs a roll of 25 or less. A
     * damage of 1 or more always applies, truncated after adding, so current 10 plus 2.7 gives 12.
     */
    public static void damageItemStack(ItemStack stack, Location location, Inventory inv, double damage) {
        boolean takeDamage = true;
        if(damage < 1) {
        	if(TUMaths.rollRange(0, 99) <= (100*damage)) {
        		takeDamage = true;
        		damage = Math.ceil(damage);
        	}else {
        		takeDamage = false;
        	}
        }
        if(!takeDamage)return;
        Damageable damageable = (Damageable) stack.getItemMeta();
        damageable.setDamage((int) (damageable.getDamage() + (damage)));

        if (damageable.getDamage() >= stack.getType().getMaxDurability()) {
            location.getWorld().playSound(location, Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
            inv.remove(stack);
        } else {
            stack.setItemMeta(damageable);
        }
    }
    /**
     * Places particles every particleSpacing along the straight line from start toward end. The
     * loop stops once a point is within one spacing of the end, so the end itself is not drawn:
     * distance 5 with spacing 1 draws at 0, 1, 2, 3 and 4. If start and end coincide, the loop
     * never runs.
     */
    public static void spawnParticleLine(Location startLocation, Location endLocation, Particle particle, int particleCount, double particleSpacing) {
        World world = startLocation.getWorld();
        Vector direction = endLocation.toVector().subtract(startLocation.toVector()).normalize();

        for (double i = 0; i < startLocation.distance(endLocation); i += particleSpacing) {
            Vector offset = direction.clone().multiply(i);
            Location particleLocation = startLocation.clone().add(offset);

            // Spawn the particles
            if(particle.equals(Particle.REDSTONE)) {
            	Particle.DustOptions dust = new Particle.DustOptions(Color.RED, 1);
            	world.spawnParticle(particle, particleLocation, particleCount, dust);
            }else {
            	world.spawnParticle(particle, particleLocation, particleCount);
            }
            if(particleLocation.distance(endLocation) <= particleSpacing) {
            	break;
            }
        }
    }
    /**
     * Returns the centre of every block in the box spanned by the two corners, inclusive at both
     * ends and in any corner order. Results come in x, then y, then z order, all in corner1's
     * world. Example: corners (0,0,0) and (1,0,2) give 2 × 1 × 3 = 6 locations, starting at
     * (0.5,0.5,0.5).
     */
    public static List<Location> generateLocationsInArea(Location corner1, Location corner2) {
        List<Location> locations = new ArrayList<>();

        int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
        int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
        int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());

        int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
        int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
        int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    Location location = new Location(corner1.getWorld(), (x+0.5), (y+0.5), (z+0.5));
                    locations.add(location);
                }
            }
        }

        return locations;
    }
	public static String colon(String pre, String post) {
		return ChatColor.GOLD+pre+": "+ChatColor.WHITE+post;
	}
    /**
     * Uses the same stepping and stopping rule as spawnParticleLine, but returns the points
     * instead of drawing them.
     */
    public static ArrayList<Location> getLocationLine(Location startLocation, Location endLocation, double spacing) {
    	ArrayList<Location> locs = new ArrayList<Location>();
    	Vector direction = endLocation.toVector().subtract(startLocation.toVector()).normalize();

        for (double i = 0; i < startLocation.distance(endLocation); i += spacing) {
            Vector offset = direction.clone().multiply(i);
            Location particleLocation = startLocation.clone().add(offset);
            locs.add(particleLocation);
            if(particleLocation.distance(endLocation) <= spacing) {
            	break;
            }
        }
    	return locs;
    }
    public static void spawnChunkOutline(Location playerLocation, Particle particle) {
        World world = playerLocation.getWorld();
        // Shifting right by 4 floors the block coordinate to its 16-wide chunk, including negative
        // values: block x -1 gives chunk -1, which covers x -16 to -1.
        int chunkX = playerLocation.getBlockX() >> 4;
        int chunkZ = playerLocation.getBlockZ() >> 4;

        // Outline the chunk's edges at the player's height
        int yLevel = playerLocation.getBlockY();

        // Draws all four border rows at the player's block Y, so each corner block gets two
        // particles.
        for (int x = 0; x <= 15; x++) {
            spawnParticle(world, chunkX * 16 + x, yLevel, chunkZ * 16, particle);
            spawnParticle(world, chunkX * 16 + x, yLevel, chunkZ * 16 + 15, particle);
        }

        for (int z = 0; z <= 15; z++) {
            spawnParticle(world, chunkX * 16, yLevel, chunkZ * 16 + z, particle);
            spawnParticle(world, chunkX * 16 + 15, yLevel, chunkZ * 16 + z, particle);
        }
    }

    /**
     * Spawns one particle at the block centre with zero spread and a near-zero extra value, so it
     * barely moves.
     */
    private static void spawnParticle(World world, int x, int y, int z, Particle particle) {
        Location particleLocation = new Location(world, x + 0.5, y + 0.5, z + 0.5);
        world.spawnParticle(particle, particleLocation, 1, 0, 0, 0, 0.000000001);
    }
	/**
	 * Null gives 0; any material not listed, fuel or not, gets 15.
	 */
	public static int burnSeconds(Material material) {
		if(material == null)return 0;
		if(material.equals(Material.STICK)) {
			return 5;
		}
		else if (material.equals(Material.COAL)) {
			return 80;
		}
		else if (material.equals(Material.CHARCOAL)) {
			return 80;
		}
		else if (material.equals(Material.COAL_BLOCK)) {
			return 800;
		}
		else if (material.equals(Material.DRIED_KELP_BLOCK)) {
			return 200;
		}else {
			return 15;
		}
	}
	/**
	 * Wraps the text as the two-argument version does, then prefixes lineColor to each line.
	 */
	public static List<String> wrapText(String text, int maxWidth, ChatColor lineColor) {
        List<String> wrappedLines = wrapText(text, maxWidth);
        List<String> coloredLines = new ArrayList<String>();
        for(String str : wrappedLines) {
        	str = lineColor +str;
        	coloredLines.add(str);
        }
        return coloredLines;
    }
	
	/**
	 * Greedy wrap on whitespace: a word starts a new line only when the current line is non-empty
	 * and its length plus the word's length exceeds maxWidth. The joining space is not counted, so
	 * with maxWidth 5, abc then de gives abc de, length 6. A word longer than maxWidth stays whole
	 * on its own line, and empty text gives an empty list.
	 */
	public static List<String> wrapText(String text, int maxWidth) {
        List<String> wrappedLines = new ArrayList<>();
        String[] words = text.split("\\s+");

        StringBuilder currentLine = new StringBuilder();
        for (String word : words) {
            if (currentLine.length() > 0 && currentLine.length() + word.length() > maxWidth) {
                wrappedLines.add(currentLine.toString());
                currentLine = new StringBuilder();
            }

            if (currentLine.length() > 0) {
                currentLine.append(" ");
            }
            currentLine.append(word);
        }

        if (currentLine.length() > 0) {
            wrappedLines.add(currentLine.toString());
        }

        return wrappedLines;
    }
	
	/**
	 * Same as the three-argument version, without glow.
	 */
	public static TUIComponent createInfoComponent(int slot, String desc) {
		return createInfoComponent(slot, desc, false);
	}
	
	/**
	 * Wraps the description at 30 characters and shows each line in white under a gold bold Info
	 * title; addGlow swaps in the item returned by TUMaths.addGlow.
	 */
	public static TUIComponent createInfoComponent(int slot, String desc, boolean addGlow) {
		ItemStack item = TUItems.createItem(Material.BELL, MineItems.goldBold()+"Info");
		ArrayList<String>lore = new ArrayList<String>();
		for(String str : MineUtil.wrapText(desc, 30)) {
			lore.add(ChatColor.WHITE+str);
		}
		TUItems.addLore(item, lore);
		if(addGlow) {
			item = TUMaths.addGlow(item);
		}
		return new TUIComponent(slot, item);
	}
}
