/*
 * Builds and recognizes the plugin's custom item stacks: tools, crafting components, modified bows
 * and crossbows, science-pack potions, barrels, grenades and cliff explosives. It also writes lore
 * describing a device's power figures. Each getter creates a stack with a fixed material, a
 * gold-bold display name and, for most, lore, via TUItems. The matching is-checks recognize stacks
 * by material combined with name or lore markers. The exception is isIndustrialComponent(stack,
 * name), which rebuilds the stack and compares with isSimilar. The bold-color helpers supply the
 * prefixes used throughout.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;

public class MineItems {
	
	public static ChatColor industrialColor = ChatColor.GOLD;
	public static ChatColor descColor = ChatColor.DARK_GRAY;
	
	
	/**
	 * Appends lore to the given stack in place. Two gold lines are always added, then power lines
	 * only when a device is given and the power system is in use.
	 */
	public static void addDesc(ItemStack stack, Device device) {
		
		TUItems.addLore(stack, ChatColor.GOLD + "Industrial Device");	
		TUItems.addLore(stack, ChatColor.GOLD + "");	
		//get more details on the device, like powerreq, gen, etc
		//do nothing if no device
		if(device != null && MineMain.usingPowerSystem()) {
			//add lore
			if(device.getActionPower() != 0) {
				TUItems.addLore(stack, redBold() + "- " + device.getActionPower() + "⚡");
			}else if(device.getIdlePower() != 0) {
				TUItems.addLore(stack, redBold() + "- " + device.getIdlePower() + "⚡");
			}
			// Generation and grid range are each added independently, and only when non-zero.
			if(device.getPowerGen() != 0) {
				TUItems.addLore(stack, yellowBold() + "+ " + device.getPowerGen() + "⚡");
			}
			if(device.getGridRange() !=0) {
				TUItems.addLore(stack, whiteBold() + "- " +  device.getGridRange() + "📐");
			}
		}
	}
	
	
	
	//get bolds
	public static String redBold() {
		// The empty string turns the expression into string concatenation; two ChatColor values
		// cannot be added directly.
		return ChatColor.RED + "" + ChatColor.BOLD;
	}
	public static String yellowBold() {
		return ChatColor.YELLOW + "" + ChatColor.BOLD;
	}
	public static String whiteBold() {
		return ChatColor.WHITE + "" + ChatColor.BOLD;
	}
	public static String goldBold() {
		return ChatColor.GOLD + "" + ChatColor.BOLD;
	}
	public static String grayBold() {
		return ChatColor.GRAY + "" + ChatColor.BOLD;
	}
	public static String greenBold() {
		return ChatColor.GREEN + "" + ChatColor.BOLD;
	}


	//wire and seismic charge
	public static ItemStack getWireTool() {
		// Lines beyond the three passed to basicLore are appended afterwards with addLore.
		ItemStack stack = TUItems.createItem(Material.SHEARS, goldBold() + "Wire tool",
				TUItems.basicLore(ChatColor.GOLD + "Industrial Tool", ChatColor.DARK_GRAY + "While Holding",
						ChatColor.DARK_GRAY + "- View power info"));
		TUItems.addLore(stack, ChatColor.DARK_GRAY + "- View belt paths");
		TUItems.addLore(stack, ChatColor.DARK_GRAY + "- Invert mover list type");
		return stack;
	}	
	public static boolean isWireTool(ItemStack stack) {
		// The null test comes first, so a null stack returns false before any method is called on
		// it.
		if(stack != null && stack.getType().equals(Material.SHEARS) && TUItems.hasName(stack, "Wire tool", true, false)) {
			return true;
		}
		return false;
	}
	public static ItemStack getSeismicCharge() {
		return TUItems.createItem(Material.LIGHTNING_ROD, goldBold() + "Seismic Charge",
				TUItems.basicLore(ChatColor.GOLD + "Industrial Tool", ChatColor.DARK_GRAY + "Consumed on right click",
						ChatColor.DARK_GRAY + "- Reveals if chunk contains oil."));
	}
	public static boolean isSeismicCharge(ItemStack stack) {
		if(stack != null && stack.getType().equals(Material.LIGHTNING_ROD) && TUItems.hasName(stack, "Seismic Charge", true, false)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Names are matched exactly with case-sensitive equals; a null name throws
	 * NullPointerException at the first equals. Most entries share the lore built here, which
	 * carries the "Industrial Component" marker that isIndustrialComponent(stack) and isCustomBow
	 * look for.
	 */
	public static ItemStack getIndustrialComponent(String name) {
		ArrayList<String> lore = TUItems.basicLore(ChatColor.GOLD + "Industrial Component", " ", ChatColor.DARK_GRAY + "Used in industrial crafting.");
		
		if(name.equals("Iron Plate")) {
			return TUItems.createItem(Material.IRON_TRAPDOOR, goldBold() + name, lore);
		}else if(name.equals("Steel Plate")) {
			return TUItems.createItem(Material.SMOOTH_STONE_SLAB, goldBold() + name, lore);
		}else if(name.equals("Copper Plate")) {
			return TUItems.createItem(Material.CUT_COPPER_SLAB, goldBold() + name, lore);
		}else if(name.equals("Copper Cable")) {
			return TUItems.createItem(Material.COPPER_INGOT, goldBold() + name, lore);
		}else if(name.equals("Iron Gear Wheel")) {
			return TUItems.createItem(Material.IRON_NUGGET, goldBold() + name, lore);
		}else if(name.equals("Plastic Bar")) {
			return TUItems.createItem(Material.QUARTZ_SLAB, goldBold() + name, lore);
		}else if(name.equals("Electronic Circuit")) {
			return TUItems.createItem(Material.GREEN_DYE, goldBold() + name, lore);
		}else if(name.equals("Advanced Circuit")) {
			return TUItems.createItem(Material.RED_DYE, goldBold() + name, lore);
			
		}else if(name.equals("Flint Powder")) {
			return TUItems.createItem(Material.GRAY_DYE, goldBold() + name, lore);
		}else if(name.equals("Explosive Charge")) {
			return TUItems.createItem(Material.LIGHT_GRAY_DYE, goldBold() + name, lore);
			
			//modified weapons
		}else if(name.equals("Auto Bow")) {
			// Weapon descriptions are appended after the component lore, wrapped by
			// MineUtil.wrapText at width 45 in dark gray, so these bows still carry the component
			// marker.
			lore.addAll(MineUtil.wrapText("This will shoot 2 more arrows over 1 second if possible after shooting. Only works if your sneaking.", 45, ChatColor.DARK_GRAY));
			return TUItems.createItem(Material.BOW, goldBold() + name, lore);
		}else if(name.equals("Burst Bow")) {
			lore.addAll(MineUtil.wrapText("This will shoot up to 5 more arrows when shooting. Only works if your sneaking.", 45, ChatColor.DARK_GRAY));
			return TUItems.createItem(Material.BOW, goldBold() + name, lore);
			
		}else if(name.equals("Explosive Crossbow")) {
			lore.addAll(MineUtil.wrapText("This will explode upon impact. This doesn't break most blocks but does alot of damage to entities. Only works if you have a arrows and a grenade.", 45, ChatColor.DARK_GRAY));
			return TUItems.createItem(Material.CROSSBOW, goldBold() + name, lore);
			
			//component Items
		}else if(name.equals("Barrel")) {
			// The Barrel component gets lore holding only the marker line, unlike getBarrelStack,
			// whose barrel is marked "Industrial Item" instead.
			ArrayList<String> barrelLore = TUItems.basicLore(ChatColor.GOLD + "Industrial Component");
			return TUItems.createItem(Material.BARREL, goldBold() + name, barrelLore);
		
			
			//science packs
		}else if(name.equals("Automation Science Pack")) {
			// Science packs are potions with no lore, so isIndustrialComponent(stack) does not
			// match them. isIndustrialComponent(stack, name) still can, because it compares
			// against a freshly built stack with this same color and hidden-effects flag.
			ItemStack stack = TUItems.createItem(Material.POTION, goldBold() + "Automation Science Pack");
			PotionMeta pm = (PotionMeta)stack.getItemMeta();
			pm.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
			pm.setColor(Color.fromRGB(255, 0, 0));
			stack.setItemMeta(pm);
			return stack;
		}else if(name.equals("Logistic Science Pack")) {
			ItemStack stack = TUItems.createItem(Material.POTION, goldBold() + "Logistic Science Pack");
			PotionMeta pm = (PotionMeta)stack.getItemMeta();
			pm.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
			pm.setColor(Color.fromRGB(0, 255, 0));
			stack.setItemMeta(pm);
			return stack;
		}else if(name.equals("Military Science Pack")) {
			ItemStack stack = TUItems.createItem(Material.POTION, goldBold() + "Military Science Pack");
			PotionMeta pm = (PotionMeta)stack.getItemMeta();
			pm.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
			pm.setColor(Color.fromRGB(0, 0, 0));
			stack.setItemMeta(pm);
			return stack;
		}else if(name.equals("Chemical Science Pack")) {
			ItemStack stack = TUItems.createItem(Material.POTION, goldBold() + "Chemical Science Pack");
			PotionMeta pm = (PotionMeta)stack.getItemMeta();
			// Color is set before the hide flag here, unlike the other packs; the two meta calls
			// are independent, so the order does not change the stack.
			pm.setColor(Color.fromRGB(0, 0, 255));
			pm.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
			stack.setItemMeta(pm);
			return stack;
		}else if(name.equals("Production Science Pack")) {
			ItemStack stack = TUItems.createItem(Material.POTION, goldBold() + "Production Science Pack");
			PotionMeta pm = (PotionMeta)stack.getItemMeta();
			pm.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
			pm.setColor(Color.fromRGB(128, 0, 128));
			stack.setItemMeta(pm);
			return stack;
		}else if(name.equals("Utility Science Pack")) {
			ItemStack stack = TUItems.createItem(Material.POTION, goldBold() + "Utility Science Pack");
			PotionMeta pm = (PotionMeta)stack.getItemMeta();
			pm.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
			pm.setColor(Color.fromRGB(255, 250, 205));
			stack.setItemMeta(pm);
			return stack;
		}else if(name.equals("Space Science Pack")) {
			ItemStack stack = TUItems.createItem(Material.POTION, goldBold() + "Space Science Pack");
			PotionMeta pm = (PotionMeta)stack.getItemMeta();
			pm.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
			pm.setColor(Color.fromRGB(255, 255, 255));
			stack.setItemMeta(pm);
			return stack;
			
		}
		
		// Reached for any name not listed above.
		return null;
	}
	
	public static boolean isCustomBow(ItemStack stack, String name) {
		// All three conditions must hold: the component lore marker, a bow or crossbow material,
		// and a matching name. A vanilla bow merely renamed "Burst Bow" fails because it lacks the
		// lore line.
		if(isIndustrialComponent(stack) && (stack.getType().equals(Material.BOW) || stack.getType().equals(Material.CROSSBOW)) && TUItems.hasName(stack, name, false, false)) {
			return true;
		}
		return false;
	}
	
	public static boolean isIndustrialComponent(ItemStack stack, String name) {
		// Rebuilds the named component and compares with isSimilar, which ignores stack amount. An
		// unrecognized name makes getIndustrialComponent return null, so this call then throws
		// NullPointerException.
		return getIndustrialComponent(name).isSimilar(stack);
	}
	public static boolean isIndustrialComponent(ItemStack stack) {
		// Looks only for the gold "Industrial Component" lore line, so getBarrelStack barrels and
		// science packs do not count.
		return TUItems.hasLoreLine(stack, ChatColor.GOLD + "Industrial Component");
	}
	
	
	//barrels
	public static ItemStack getBarrelStack() {
		// Same material and display name as the Barrel component, but marked "Industrial Item";
		// isBarrelStack checks only the material and that lore text, not the name.
		ArrayList<String> barrelLore = TUItems.basicLore(ChatColor.GOLD + "Industrial Item");
		return TUItems.createItem(Material.BARREL, goldBold() + "Barrel", barrelLore);
	}
	public static boolean isBarrelStack(ItemStack stack) {
		// Uses the color-stripped lore check, so the gold code on the marker does not affect
		// matching.
		if(TUItems.isValid(stack) && stack.getType().equals(Material.BARREL) && TUItems.hasLoreLineNoColor(stack, "Industrial Item")) {
			return true;
		}
		return false;
	}
	
	//grenades
	public static ItemStack getGrenadeStack() {
		ArrayList<String> lore = TUItems.basicLore(ChatColor.GOLD + "Industrial Item");
		String desc = "Explodes when hitting anything. This explosion will damage nearby entities. While it doesn't most blocks, it can destory leaves and wood.";
		// The description is wrapped at width 60 and each resulting line is prefixed with dark
		// gray here, whereas the bow descriptions pass the color into wrapText.
		for(String str : MineUtil.wrapText(desc, 60)) {
			lore.add(ChatColor.DARK_GRAY + str);
		}
		return TUItems.createItem(Material.SNOWBALL, goldBold() + "Grenade", lore);
	}
	public static boolean isGrenadeStack(ItemStack stack) {
		// Requires the material, the "Industrial Item" marker and the name together, so a renamed
		// plain snowball without the marker is rejected.
		if(TUItems.isValid(stack) && stack.getType().equals(Material.SNOWBALL) && TUItems.hasLoreLineNoColor(stack, "Industrial Item")
				&& TUItems.hasName(stack, "Grenade", false, false)) {
			return true;
		}
		return false;
	}
	
	
	//cliff Explosives
	public static ItemStack getCliffExplosive() {
		ArrayList<String> lore = TUItems.basicLore(ChatColor.GOLD + "Industrial Item");
		String desc = "This explosive blast is much larger then tnt.";
		for(String str : MineUtil.wrapText(desc, 60)) {
			lore.add(ChatColor.DARK_GRAY + str);
		}
		return TUItems.createItem(Material.TNT, goldBold() + "Cliff Explosive", lore);
	}
	public static boolean isCliffExplosive(ItemStack stack) {
		// Uses the same three-part check as grenades, with TNT and the "Cliff Explosive" name.
		if(TUItems.isValid(stack) && stack.getType().equals(Material.TNT) && TUItems.hasLoreLineNoColor(stack, "Industrial Item")
				&& TUItems.hasName(stack, "Cliff Explosive", false, false)) {
			return true;
		}
		return false;
	}
}
