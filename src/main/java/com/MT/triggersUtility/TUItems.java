/*
 * Static helpers for Bukkit item stacks. They edit and search lore lines, match display names,
 * sort materials into food, fuel, smeltable or raw groups, build items, and turn a stack into one
 * delimited string and back. The lore editors read the current lore into a list, change the list,
 * then write it back with setItemMeta, since changes to an ItemMeta reach the stack only once it
 * is set. createStackString and createStackFromString share one format: sections start with
 * ":::KEY:::", list items are each prefixed with "%%", and potion fields are joined with "-".
 * createStackFromString builds through createItem, then applies enchantments, damage, potion color
 * and flags in turn.
 */
package com.MT.triggersUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class TUItems {

	/**
	 * Appends one line after any existing lore, or starts new lore with that line; null or air
	 * items are returned untouched through isValid.
	 */
	public static void addLore(ItemStack item, String loreLine) {
		if(!isValid(item)) return; 
		ArrayList<String> itemLore = new ArrayList<>();
		ItemMeta meta = item.getItemMeta();
		// The existing lore replaces the empty list so earlier lines are kept; the cast relies on
		// getLore handing back an ArrayList.
		if(item.hasItemMeta() && item.getItemMeta().hasLore()) {
			itemLore = (ArrayList<String>) item.getItemMeta().getLore();
		}
		itemLore.add(loreLine);
		meta.setLore(itemLore);
		item.setItemMeta(meta);
	}
	/**
	 * Appends every given line, in order, after any existing lore.
	 */
	public static void addLore(ItemStack item, ArrayList<String> loreLines) {
		ArrayList<String> itemLore = new ArrayList<>();
		ItemMeta meta = item.getItemMeta();
		if(item.hasItemMeta() && item.getItemMeta().hasLore()) {
			itemLore = (ArrayList<String>) item.getItemMeta().getLore();
		}
		itemLore.addAll(loreLines);
		meta.setLore(itemLore);
		item.setItemMeta(meta);
	}
	
	/**
	 * Inserts a line at a position in the lore.
	 */
	public static void addLoreIndex(ItemStack item, String loreLine, int index) {
		ArrayList<String> itemLore = new ArrayList<>();
		ItemMeta meta = item.getItemMeta();
		if(item.hasItemMeta() && item.getItemMeta().hasLore()) {
			itemLore = (ArrayList<String>) item.getItemMeta().getLore();
		}
		
		// An index at or past the end is clamped to the size, so the line is appended; with 2
		// lines and index 5 the insert happens at index 2.
		if(itemLore.size()<=index) index = itemLore.size();
		
		// With no existing lore the line becomes the first line whatever index was given.
		if(itemLore.size()>0) {
			itemLore.add(index,loreLine);
		}else {
			itemLore.add(loreLine);
		}
		
		meta.setLore(itemLore);
		item.setItemMeta(meta);
	}
	
	/**
	 * Removes only the first lore line that contains loreLine as a substring, color codes
	 * included.
	 */
	public static void removeLore(ItemStack item, String loreLine) {
		if(!isValid(item)) return;
		ArrayList<String> itemLore = new ArrayList<>();
		ItemMeta meta = item.getItemMeta();
		if(item.hasItemMeta() && item.getItemMeta().hasLore()) {
			itemLore = (ArrayList<String>) item.getItemMeta().getLore();
			// Looping over a copy lets the real list be changed inside the loop without a
			// concurrent-modification error.
			for(String currentLine : new ArrayList<String>(itemLore)) {
				if(currentLine.contains(loreLine)) {
					itemLore.remove(currentLine);
					break;
				}
			}
		}
		// The meta is written back even when nothing matched; an item that had no lore gets an
		// empty lore list.
		meta.setLore(itemLore);
		item.setItemMeta(meta);
	}
	/**
	 * Same as removeLore, but both sides have color codes stripped, so a colored line containing
	 * "Soulbound" matches a plain "Soulbound".
	 */
	public static void removeLoreNoColor(ItemStack item, String loreLine) {
		if(!isValid(item)) return;
		
		ArrayList<String> itemLore = new ArrayList<>();
		ItemMeta meta = item.getItemMeta();
		if(item.hasItemMeta() && item.getItemMeta().hasLore()) {
			itemLore = (ArrayList<String>) item.getItemMeta().getLore();
			for(String currentLine : new ArrayList<String>(itemLore)) {
				if(ChatColor.stripColor(currentLine).contains(ChatColor.stripColor(loreLine))) {
					itemLore.remove(currentLine);
					break;
				}
			}
		}
		meta.setLore(itemLore);
		item.setItemMeta(meta);
	}
	/**
	 * True when any lore line contains the text, with color codes counted as part of the text.
	 */
	public static boolean hasLoreLine(ItemStack item,String stringcheck) {
		if(item == null) return false;
		if(item.hasItemMeta() && item.getItemMeta().hasLore()) {
			for(String loreLine : item.getItemMeta().getLore()) {
				if(loreLine.contains(stringcheck)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Like hasLoreLine, but both the lore line and the search text are compared without color
	 * codes.
	 */
	public static boolean hasLoreLineNoColor(ItemStack item,String stringcheck) {
		if(item == null) return false;
		if(item.hasItemMeta() && item.getItemMeta().hasLore()) {
			for(String loreLine : item.getItemMeta().getLore()) {
				if(ChatColor.stripColor(loreLine).contains(ChatColor.stripColor(stringcheck))) {
					return true;
				}
			}
		}
		return false;
	}
	public static boolean hasLore(ItemStack item) {
		if(item == null) return false;
		if(item.hasItemMeta() && item.getItemMeta().hasLore()) {
			return true;
		}
		return false;
	}
	/**
	 * Returns the first lore line containing the text, unchanged, or null when there is none or
	 * the item has no lore.
	 */
	public static String getLoreLine(ItemStack item,String stringcheck) {
		if(item == null) return null;
		if(item.hasItemMeta() && item.getItemMeta().hasLore()) {
			for(String loreLine : item.getItemMeta().getLore()) {
				if(loreLine.contains(stringcheck)) {
					return loreLine;
				}
			}
		}
		return null;
	}
	/**
	 * Matching is done on stripped text, but the returned line keeps its color codes.
	 */
	public static String getLoreLineNoColor(ItemStack item,String stringcheck) {
		if(item == null) return null;
		if(item.hasItemMeta() && item.getItemMeta().hasLore()) {
			for(String loreLine : item.getItemMeta().getLore()) {
				if(ChatColor.stripColor(loreLine).contains(ChatColor.stripColor(stringcheck))) {
					return loreLine;
				}
			}
		}
		return null;
	}
	/**
	 * Returns the index of the last element containing the target, because the loop keeps going
	 * after a match; -1 when none match. For ["a1","b","a2"] and "a" the result is 2.
	 */
	public static int getListIndex(List<String> listValue,String targetString) {
		int targetIndex = -1;
		for(int i =0; i<listValue.size(); i++) {
			if(listValue.get(i).contains(targetString)) {
				targetIndex = i;
			}
		}
		return targetIndex;
	}
			
	/**
	 * Maps a food material to a fixed number; materials not listed give 0. Checks run top to
	 * bottom and the first match returns.
	 */
	public static int getFeedAmount(Material material) {
		if(material.equals(Material.CAKE)) {
			return 2;
			}
			if(material.equals(Material.COOKIE)) {
			
			return 2;
			}
			if(material.equals(Material.MELON)) {
			
			return 2;
			}
			if(material.equals(Material.MUTTON)) {
			
			return 2;
			}
			if(material.equals(Material.SPIDER_EYE)) {
			
			return 3;
			}
			if(material.equals(Material.RABBIT)) {
			
			return 3;
			}
			if(material.equals(Material.APPLE)) {
			 
			return 4;
			}
			if(material.equals(Material.ROTTEN_FLESH)) {
			
			return 4;
			}
			if(material.equals(Material.GOLDEN_APPLE)) {
			
			return 4;
			}
			if(material.equals(Material.BAKED_POTATO)) {
			
			return 5;
			}
			if(material.equals(Material.BREAD)) {
			
			return 5;
			}
			if(material.equals(Material.COOKED_RABBIT)) {
			
			return 4;
			}
			if(material.equals(Material.COOKED_CHICKEN)) {
			
			return 6;
			}
			if(material.equals(Material.COOKED_MUTTON)) {
			
			return 6;
			}
			if(material.equals(Material.GOLDEN_CARROT)) {
			
			return 4;
			}
			if(material.equals(Material.RABBIT_STEW)) {
			
			return 6;
			}
			if(material.equals(Material.PUMPKIN_PIE)) {
			
			return 8;
			}
			if(material.equals(Material.COOKED_BEEF)) {
			
			return 8;
			}
			if(material.equals(Material.RABBIT_STEW)) {
			
			return 10;
			}
		return 0;
	}
	/**
	 * True for a fixed set of fuel materials or any material whose enum name contains "PLANK".
	 */
	public static boolean isFuelSource(ItemStack item) {
		if(item==null) return false;
		
		if(item.getType().equals(Material.DRIED_KELP_BLOCK)) {
			return true;
		}
		if(item.getType().equals(Material.COAL)) {
			return true;
		}
		if(item.getType().equals(Material.COAL_BLOCK)) {
			return true;
		}
		if(item.getType().equals(Material.CHARCOAL)) {
			return true;
		}
		if(item.getType().equals(Material.STICK)) {
			return true;
		}
		
		// The substring test covers every plank wood type by its enum name instead of listing
		// each.
		String type = item.getType().toString();
		
		if(type.contains("PLANK")) {
			return true;
		}	
		
		return false;
	}
	/**
	 * True when the item is either smeltable or a raw food by the two checks below.
	 */
	public static boolean isCookable(ItemStack item) {
		if(item==null) return false;

		if(isSmeltable(item)) {
			return true;
		}
		if(isRaw(item.getType())) {
			return true;
		}
		
		return false;
	}
	/**
	 * True for a fixed set of ores, raw metals, stone and clay, plus any material whose enum name
	 * contains "LOG".
	 */
	public static boolean isSmeltable(ItemStack item) {
		if(item==null) return false;

		if(item.getType().equals(Material.IRON_ORE)) {
			return true;
		}
		if(item.getType().equals(Material.GOLD_ORE)) {
			return true;
		}
		if(item.getType().equals(Material.RAW_IRON)) {
			return true;
		}
		if(item.getType().equals(Material.RAW_GOLD)) {
			return true;
		}
		if(item.getType().equals(Material.RAW_COPPER)) {
			return true;
		}
		if(item.getType().equals(Material.COBBLESTONE)) {
			return true;
		}
		if(item.getType().equals(Material.STONE)) {
			return true;
		}
		if(item.getType().equals(Material.CLAY_BALL)) {
			return true;
		}

		
		String type = item.getType().toString();
		
		if(type.contains("LOG")) {
			return true;
		}	
		
		return false;
	}
	/**
	 * True for a fixed set of uncooked food materials; null gives false.
	 */
	public static boolean isRaw(Material material) {
		if(material==null) return false;
		
		if(material.equals(Material.MUTTON)) {
			return true;
		}
		if(material.equals(Material.RABBIT)) {
			return true;
		}
		if(material.equals(Material.BEEF)) {
			return true;
		}
		if(material.equals(Material.CHICKEN)) {
			return true;
		}
		if(material.equals(Material.RABBIT)) {
			return true;
		}
		if(material.equals(Material.COD)) {
			return true;
		}
		if(material.equals(Material.SALMON)) {
			return true;
		}
		if(material.equals(Material.POTATO)) {
			return true;
		}
		if(material.equals(Material.PORKCHOP)) {
			return true;
		}
		if(material.equals(Material.KELP)) {
			return true;
		}
		
		return false;
	}

	/**
	 * strict chooses equals over contains, and colors chooses whether color codes stay in the
	 * comparison. With strict false and colors false, a gold-colored "Magic Sword" matches
	 * "Sword". Items without a display name always give false.
	 */
	public static boolean hasName(ItemStack item, String name,boolean strict,boolean colors) {
		if(item ==null) return false;
		if(item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
			if(strict) {
				if(colors) {
					if(item.getItemMeta().getDisplayName().equals(name)) {
						return true;
					}
				}else {
					if(ChatColor.stripColor(item.getItemMeta().getDisplayName()).equals(ChatColor.stripColor(name))) {
						return true;
					}
				}
			}else {
				if(colors) {
					if(item.getItemMeta().getDisplayName().contains(name)) {
						return true;
					}
				}else {
					if(ChatColor.stripColor(item.getItemMeta().getDisplayName()).contains(ChatColor.stripColor(name))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Changes the stack in place and returns the same stack so the call can be chained.
	 */
	public static ItemStack setAmount(ItemStack stack,int amount) {
		stack.setAmount(amount);
		return stack;
	}
	

	/**
	 * Builds a new mutable list from the given lines in order, suited to addLore or createItem.
	 */
	public static ArrayList<String> basicLore(String lore) {
		ArrayList<String> lores = new ArrayList<>();
		lores.add(lore);
		return lores;
	}
	public static ArrayList<String> basicLore(String lore, String lore2) {
		ArrayList<String> lores = new ArrayList<>();
		lores.add(lore);
		lores.add(lore2);
		return lores;
	}
	public static ArrayList<String> basicLore(String lore, String lore2, String lore3) {
		ArrayList<String> lores = new ArrayList<>();
		lores.add(lore);
		lores.add(lore2);
		lores.add(lore3);
		return lores;
	}
	public static ArrayList<String> basicLore(String lore, String lore2, String lore3, String lore4) {
		ArrayList<String> lores = new ArrayList<>();
		lores.add(lore);
		lores.add(lore2);
		lores.add(lore3);
		lores.add(lore4);
		return lores;
	}
	
	//create item with custom name and no lore
	public static ItemStack createItem(Material itemMaterial, String itemName) {
		return createItem(itemMaterial, itemName, null);
	}
	
	//create item with custom name and lore
	public static ItemStack createItem(Material itemMaterial, String itemName, List<String> itemLore) {
		// Air is skipped because it has no item meta to edit; a null name or lore leaves that part
		// of the meta at its default.
		ItemStack generatedItem = new ItemStack(itemMaterial);
		if (itemMaterial != Material.AIR) {
	
			ItemMeta meta = generatedItem.getItemMeta();
	
			if (itemName != null) meta.setDisplayName(itemName);
			if (itemLore != null) meta.setLore(itemLore);
	
	
			generatedItem.setItemMeta(meta);
		}
		
		return generatedItem;
	
	}

	// create item with custom name, lore, and amount
	public static ItemStack createItem(Material itemMaterial, String itemName, List<String> itemLore, int amount) {
		// The amount is set after the name and lore are applied.
		ItemStack generatedItem = createItem(itemMaterial, itemName, itemLore);
	
		generatedItem.setAmount(amount);
	
		return generatedItem;
	}
	
	//get head: for getting player heads
	public static ItemStack getHead(String uuid, String name) {
		ItemStack item = new ItemStack(Material.PLAYER_HEAD);
		SkullMeta skull = (SkullMeta) item.getItemMeta();
		skull.setDisplayName(name);

		skull.setOwningPlayer(Bukkit.getOfflinePlayer(UUID.fromString(uuid)));
		item.setItemMeta(skull);
		return item;
	}
	
	//create stack string
	public static String createStackString(ItemStack stack) {
		
		// A null stack gives null. For a named sword with lore a and b, sharpness 5, damage 10 and
		// amount 1 the result is
		// ":::TYPE:::DIAMOND_SWORD:::LORE:::%%a%%b:::NAME:::Blade:::ENCHANTS:::%%sharpness:5:::DAMAGE:::10:::AMOUNT:::1".
		if(stack!=null) {
		String result = ":::TYPE:::"+stack.getType().toString();
		// Air has no meta, so only its type and amount are written.
		if(stack.getItemMeta()==null) return result+":::AMOUNT:::"+stack.getAmount();
		
		// Each lore line is prefixed with "%%", so the list starts with an empty segment that the
		// parser skips.
		if(stack.getItemMeta().hasLore()&&(stack.getItemMeta().getLore().size()>0)) {
			result+=":::LORE:::";
			for(String lore : stack.getItemMeta().getLore()) {
				result+="%%"+lore;
			}
		}
		
		if(stack.getItemMeta().hasDisplayName()&&stack.getItemMeta().hasDisplayName()) {
			result+=":::NAME:::"+stack.getItemMeta().getDisplayName();
		}
		
		Map<Enchantment,Integer> enchs = stack.getItemMeta().getEnchants();
		if(enchs.keySet().size()>0) {
			result+=":::ENCHANTS:::";
			for(Enchantment enchant : enchs.keySet()){
				// Only the key without its namespace is written; the parser reads it back with
				// NamespacedKey.fromString, which assumes the minecraft namespace.
				result+="%%"+enchant.getKey().getKey()+":"+enchs.get(enchant);
			}
		}
		
		
		// Any damageable meta writes a DAMAGE section, even when the damage is 0.
		if(stack.getItemMeta() instanceof Damageable) {
			Damageable dmg =  (Damageable) stack.getItemMeta();
			result+=":::DAMAGE:::"+dmg.getDamage();
		}
		if(stack.getItemMeta() instanceof PotionMeta) {
			PotionMeta pot =  (PotionMeta) stack.getItemMeta();
			if(pot.getColor()!=null) {
				result+=":::POTIONCOLOR:::"+pot.getColor().getRed()+"-"+pot.getColor().getGreen()+"-"+pot.getColor().getBlue();
			}
			// Flags are joined with a trailing "-", for example "HIDE_ENCHANTS-"; the section is
			// written empty when there are no flags.
			String flag = "";
			for(ItemFlag fl : pot.getItemFlags()) {
				flag += fl+"-";
			}
			result+=":::POTIONFLAGS:::"+flag;
		}
		
		// AMOUNT is always the last section.
		result+=":::AMOUNT:::"+stack.getAmount();
		return result;
	}
	
	return null;
	}
	
	//create item from stack
	public static ItemStack createStackFromString(String stackString) {
		// The amount defaults to 1 and damage to -1, which marks that no DAMAGE section was read.
		Map<Enchantment,Integer> enchs =new HashMap<>();
		ArrayList<ItemFlag> flags = new ArrayList<>();
		Material mat = null;
		String name = null;
		int amount = 1;
		int damage = -1;
		ArrayList<String> lore = new ArrayList<>();
		Color potionColor =null;
		
		// The leading ":::" yields an empty first piece that matches no key. Each key takes the
		// following piece as its value.
		String[] pieces = stackString.split(":::");
		for(int i =0;i<pieces.length;i++) {
			String currentPiece = pieces[i];
			
			// Material.valueOf throws IllegalArgumentException for a name that is not an enum
			// constant.
			if(currentPiece.equals("TYPE")) mat = Material.valueOf(pieces[i+1]);
			if(currentPiece.equals("NAME")) name =  pieces[i+1];
			if(currentPiece.equals("AMOUNT")) amount = Integer.valueOf(pieces[i+1]);
			if(currentPiece.equals("DAMAGE")) damage = Integer.valueOf(pieces[i+1]);
			if(currentPiece.equals("LORE")) {
				// The first "%%" segment is the empty text before the first separator and is
				// skipped.
				boolean skipped = false;
				for(String loreLine : pieces[i+1].split("%%")) {
					if(skipped) {
						lore.add(loreLine);
					}else {
						skipped = true;
					}
				}
			}
			
			if(currentPiece.equals("ENCHANTS")) {
				boolean skipped = false;
				for(String enchantEntry : pieces[i+1].split("%%")) {
					if(skipped) {
						// Each entry is "key:level", such as "sharpness:5".
						String key = enchantEntry.split(":")[0];
						int level = Integer.valueOf(enchantEntry.split(":")[1]);
						enchs.put(Enchantment.getByKey(NamespacedKey.fromString(key)), level);
					}else {
						skipped = true;
					}
				}
			}
			
			if(currentPiece.equals("POTIONCOLOR")) {
				
				// The value is "R-G-B"; Color.fromRGB expects each part in 0 to 255.
				String rgb = pieces[i+1];
				int red = Integer.parseInt(rgb.split("-")[0]);
				int green = Integer.parseInt(rgb.split("-")[1]);
				int blue = Integer.parseInt(rgb.split("-")[2]);
				potionColor = Color.fromRGB(red,green,blue);
				
				
			}
			
			if(currentPiece.equals("POTIONFLAGS")) {
				for(String strFlag : pieces[i+1].split("-")) {
					// The length check drops empty pieces, such as the single empty piece that
					// splitting an empty flags value yields.
					if(strFlag.length()>0)flags.add(ItemFlag.valueOf(strFlag));
				}
			}
		}
		
		// createItem gets the lore list even when it is empty, which leaves the item with empty
		// lore.
		ItemStack stack = createItem(mat,name,lore);
		stack.setAmount(amount);
		for(Enchantment ench : enchs.keySet()) {
			// Unsafe, so an enchantment the stored item carried beyond the normal level range or
			// material comes back as it was.
			stack.addUnsafeEnchantment(ench, enchs.get(ench));
		}
		
		// Damage 0 is still applied; only the -1 default means no DAMAGE section was present.
		if(damage!=-1) {
			Damageable dmg =  (Damageable) stack.getItemMeta();
			dmg.setDamage(damage);
			
			stack.setItemMeta(dmg);
		}
		
		if(potionColor!=null) {
			// The cast expects a potion material whenever POTIONCOLOR was present.
			PotionMeta pot =  (PotionMeta) stack.getItemMeta();
			pot.setColor(potionColor);
			
			stack.setItemMeta(pot);
		}
		
		if(flags.size()>0) {
			// The flags are added to the same potion meta and written back in one setItemMeta.
			PotionMeta pot =  (PotionMeta) stack.getItemMeta();
			for(ItemFlag iFlag : flags) {
				pot.addItemFlags(iFlag);
			}
			
			stack.setItemMeta(pot);
			return stack;
		}
		
		return stack;
	}
	//check to see if item isn't null and isn't air
	public static boolean isValid(ItemStack stack) {
		if((stack!=null)&&!stack.getType().equals(Material.AIR)) {
			return true;
		}
		return false;
	}//end isValid
	
	/**
	 * Adds damage to the item's current damage and compares the total with the material's maximum
	 * durability.
	 */
	public static void damageItem(ItemStack stack, Player player, int damage) {
		Damageable dmg =  (Damageable) stack.getItemMeta();
		dmg.setDamage(dmg.getDamage()+damage);

		// At or past the maximum, one item is taken from the stack and the break sound plays at
		// the player. The higher damage is not written, so any items left keep their earlier
		// damage. With a maximum of 250, damage 248 plus 5 gives 253, which takes one item.
		if(dmg.getDamage()>=stack.getType().getMaxDurability()) {
			stack.setAmount(stack.getAmount()-1);
			player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1, 1);
		}else {
			stack.setItemMeta(dmg);
		}
		
		
	}
	
}
