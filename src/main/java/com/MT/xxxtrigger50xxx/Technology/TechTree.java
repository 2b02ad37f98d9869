/*
 * Builds and queries a static research tree in which each named technology has a cost in
 * science-pack item stacks, a list of prerequisite technology names, a description and,
 * optionally, the device names it unlocks. populateTechTree registers every entry through
 * addTechnology, which fills the shared static maps. The lookup methods only read those maps, so
 * populateTechTree must run first or they find nothing. Costs come from getScienceStacks, which
 * turns per-colour counts into scaled stacks through getScienceStack. hasRequirements checks a
 * technology's prerequisites against the techs a player has in PlayerData, and getNeededTech maps
 * a device name back to the technology that unlocks it.
 */
package com.MT.xxxtrigger50xxx.Technology;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.PlayerData;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TechTree {
	//Hashmap to identify the price of a technology by name.
	private static HashMap<String, ArrayList<ItemStack>> techPrice = new HashMap<String, ArrayList<ItemStack>>();
	//Hashmap to identify the requirements for a technology.
	private static HashMap<String, ArrayList<String>> techRequirements = new HashMap<String, ArrayList<String>>();
	//Hashmap to get the technoogies description.
	private static HashMap<String, String> techDescription = new HashMap<String, String>();
	
	//Hashmap for what technology unlocks what device.
	private static HashMap<String, String> deviceRequirement = new HashMap<String, String>();
	
	/**
	 * Prerequisite names are plain strings that are only checked at query time, so an entry may
	 * name one registered further down, as Item Teleporter does with Advanced Assembly. Calling
	 * this again leaves existing entries unchanged, because addTechnology ignores names it already
	 * holds.
	 */
	public static void populateTechTree() {
		// This uses the four-argument overload, so no device name maps to Logistics; in this tree
		// it serves only as a prerequisite of other entries.
		addTechnology("Logistics",getScienceStacks(20, 0, 0, 0, 0, 0, 0), createRequirementList(null, null, null),"Unlocks access to vital technology!");
		addTechnology("Basic Power Storage",getScienceStacks(10, 0, 0, 0, 0, 0, 0), createRequirementList(null, null, null),"Unlocks the battery for storing power!",TUItems.basicLore("Battery"));
		addTechnology("Basic Power Management",getScienceStacks(10, 0, 0, 0, 0, 0, 0), createRequirementList("Basic Power Storage", null, null),"Unlocks the battery monitor for toggling on and off devices!",TUItems.basicLore("Battery Monitor"));
		addTechnology("Solar Harvesting",getScienceStacks(10, 0, 0, 0, 0, 0, 0), createRequirementList(null, null, null),"Unlocks the solar panel for gathering power from the sun!",TUItems.basicLore("Solar Panel"));
		addTechnology("Bow Turrets",getScienceStacks(10, 0, 0, 0, 0, 0, 0), createRequirementList(null, null, null),"Unlocks turrets that can defend your base from biters!",TUItems.basicLore("Bow Turret"));
		addTechnology("Crafting Automation",getScienceStacks(20, 20, 0, 0, 0, 0, 0), createRequirementList("Logistics", null, null),"Unlocks the crafting device for automating basic crafting!",TUItems.basicLore("Crafter"));
		
		addTechnology("Timings Technology",getScienceStacks(10, 0, 0, 0, 0, 0, 0), createRequirementList(null, null, null),"Unlock the autotimer which is used to send redstone signals on a timer!",TUItems.basicLore("Auto Timer"));
		addTechnology("Logging Technology",getScienceStacks(20, 0, 0, 0, 0, 0, 0), createRequirementList(null, null, null),"Unlocks the autologger! Used to chopdown nearby trees!",TUItems.basicLore("Auto Logger"));
		addTechnology("Basic Refinement",getScienceStacks(20, 0, 0, 0, 0, 0, 0), createRequirementList(null, null, null),"Unlock the crusher and the sifter, these devices crush down stone and sift sand for valuable resources.",TUItems.basicLore("Crusher", "Sifter"));
		addTechnology("Quarry Technology",getScienceStacks(30, 0, 0, 0, 0, 0, 0), createRequirementList(null, null, null),"Unlock the autominer, used for digging out large areas.",TUItems.basicLore("Auto Miner"));
		addTechnology("Waste Disposal",getScienceStacks(20, 0, 0, 0, 0, 0, 0), createRequirementList("Basic Refinement", null, null),"Unlocks the incinerator. Which vaporizes items.",TUItems.basicLore("Incinerator"));
		addTechnology("Automated Collecting", getScienceStacks(20, 0, 0, 0, 0, 0, 0), createRequirementList(null, null, null),"Unlocks the auto collector! This allows for drops to be collected!",TUItems.basicLore("Auto Collector"));
		addTechnology("Liquid Transport", getScienceStacks(20, 0, 0, 0, 0, 0, 0), createRequirementList("Logistics", null, null),"Unlocks the Barrel Pump device. Which can unload and load liquids into barrels.",TUItems.basicLore("Barrel Pump"));
		addTechnology("Human Transport", getScienceStacks(20, 0, 0, 0, 0, 0, 0), createRequirementList("Logistics", null, null),"Unlocks the Elevator device. Which can teleport players up and down.",TUItems.basicLore("Elevator"));
		addTechnology("Item Teleporter", getScienceStacks(20, 20, 0, 0, 0, 0, 0), createRequirementList("Logistics", "Advanced Assembly", null),"Unlocks the Item Teleporter device. Which can teleport items to other teleporters!",TUItems.basicLore("Item Teleporter"));
		
		addTechnology("Automated Farming",getScienceStacks(30, 30, 0, 0, 0, 0, 0), createRequirementList("Logistics", null, null),"Unlocks the auto harvester and auto planter! Critical for automating crops!",TUItems.basicLore("Auto Harvester", "Auto Planter"));
		ArrayList<String> husbandryUnlocks = TUItems.basicLore("Auto Breeder", "Auto Butcher", "Auto Milker", "Auto Shearer");
		// Auto Plucker is appended to the returned list so that getNeededTech also maps it to
		// Automated Husbandry, though the description text does not mention it.
		husbandryUnlocks.add("Auto Plucker");
		addTechnology("Automated Husbandry",getScienceStacks(20, 20, 0, 0, 0, 0, 0), createRequirementList("Logistics", null, null),"Unlocks the autobutcher, autobreeder, automilker and autoshearer!",husbandryUnlocks);
		
		addTechnology("Steam Technology",getScienceStacks(30, 30, 0, 0, 0, 0, 0), createRequirementList("Logistics", null, null),"A major power breakthrough! Unlocks pumps, steam engines and boilers!",TUItems.basicLore("Steam Engine", "Boiler", "Pump"));
		// This entry uses all three prerequisite slots that createRequirementList offers; a fourth
		// prerequisite would need another parameter there.
		addTechnology("Electric Smelting",getScienceStacks(40, 40, 0, 0, 0, 0, 0), createRequirementList("Logistics", "Basic Refinement", "Advanced Circuits"),"This device uses power to smelt resources instead of coal!",TUItems.basicLore("Electric Furnace"));
		addTechnology("Seismic Reading",getScienceStacks(20, 20, 0, 0, 0, 0, 0), createRequirementList("Logistics", null, null),"This item can be used to determine a chunks resource potential! Like an oil chunk!");
		addTechnology("Overdriving",getScienceStacks(20, 20, 0, 0, 0, 0, 0), createRequirementList("Timings Technology", null, null),"Unlocking this gives the overdriver, a device that can double, triple and quadruple work speeds of devices!",TUItems.basicLore("Overdriver"));
		addTechnology("Advanced Assembly",getScienceStacks(50, 50, 0, 0, 0, 0, 0), createRequirementList("Crafting Automation", null, null),"A major tech breakthrough! This will unlock the advanced assembler, critical for making complex devices!",TUItems.basicLore("Advanced Assembler"));
		
		addTechnology("Flint Powder",getScienceStacks(20, 20, 0, 0, 0, 0, 0), createRequirementList("Advanced Assembly", null, null),"This unlocks crafting flint powder from flint! Flint powder can then be used to craft gunpowder!",TUItems.basicLore("Flint Powder"));
		addTechnology("Advanced Circuits",getScienceStacks(20, 20, 0, 0, 0, 0, 0), createRequirementList("Advanced Assembly", null, null),"Unlocks the crafting of Advanced Circuits, used in advanced recipes.",TUItems.basicLore("Advanced Circuit"));
		
		addTechnology("Locomotive Technology",getScienceStacks(50, 50, 0, 0, 0, 0, 0), createRequirementList("Logistics", null, null),"Unlocks train strations and locomotives! Very important for long range resource transport!",TUItems.basicLore("Train Station"));
		addTechnology("Oil Technology",getScienceStacks(50, 50, 0, 0, 0, 0, 0), createRequirementList("Seismic Reading", "Advanced Assembly", null),"Unlocking the oil refinery! A Critical device for technological progression!",TUItems.basicLore("Oil Refinery"));
		
		addTechnology("Petrol Power",getScienceStacks(100, 100, 0, 0, 0, 0, 0), createRequirementList("Oil Technology", null, null),"Unlocks petroleum power! An incredible source of power.",TUItems.basicLore("Petroleum Engine"));
		addTechnology("Deep Drilling",getScienceStacks(50, 50, 0, 0, 0, 0, 0), createRequirementList("Oil Technology", "Quarry Technology", null),"Deep drilling can harvest specific raw resources from resource zones found via seismic charges.",TUItems.basicLore("Deep Drill"));
		// The third count adds Military Science Packs to the cost, giving three stacks in the
		// order Automation, Logistic, Military.
		addTechnology("Cliff Explosives",getScienceStacks(30, 30, 30, 0, 0, 0, 0), createRequirementList("Logistics", null, null),"An explosive that is much stornger then tnt.",TUItems.basicLore("Cliff Explosive"));
		addTechnology("Advanced Bow Technology",getScienceStacks(20, 20, 20, 0, 0, 0, 0), createRequirementList("Bow Turrets", null, null),"Unlocks the auto bow and the burst bow!",TUItems.basicLore("Auto Bow","Burst Bow"));
		addTechnology("Explosive Crossbow Technology",getScienceStacks(50, 50, 50, 0, 0, 0, 0), createRequirementList("Advanced Bow Technology", "Advanced Assembly", null),"Unlocks the auto bow and the burst bow!",TUItems.basicLore("Explosive Crossbow"));
	}
	
	/**
	 * The technology is registered first, and then each unlock is mapped to this name. The device
	 * mapping runs even when the name was already registered. A device listed by two technologies
	 * ends up mapped to whichever was added last.
	 */
	public static void addTechnology(String name, ArrayList<ItemStack> stacks, ArrayList<String> requirements, String desc, ArrayList<String> unlocks) {
		addTechnology(name, stacks, requirements, desc);
		for (String unlock : unlocks) {
			deviceRequirement.put(unlock, name);
		}
	}
	
	/**
	 * The first registration of a name wins. A repeat call leaves price, prerequisites and
	 * description as they were, so all three maps stay keyed by the same set of names.
	 */
	public static void addTechnology(String name, ArrayList<ItemStack> stacks, ArrayList<String> requirements, String desc) {
		if (!techPrice.containsKey(name)) {
			techPrice.put(name, stacks);
			techRequirements.put(name, requirements);
			techDescription.put(name, desc);
		}
	}
	
	/**
	 * Each argument is a pack count, and a zero skips that colour. For example, (20, 0, 0, 0, 0,
	 * 0, 0) gives a single stack of 20 Automation packs before scaling. The stacks always appear
	 * in the fixed parameter order, red first.
	 */
	private static ArrayList<ItemStack> getScienceStacks(int red, int green, int black, int blue, int purple, int yellow, int white) {
		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
		if (red != 0) {
			stacks.add(getScienceStack("Automation Science Pack", red));
		}
		if (green != 0) {
			stacks.add(getScienceStack("Logistic Science Pack", green));
		}
		if (black != 0) {
			stacks.add(getScienceStack("Military Science Pack", black));
		}
		if (blue != 0) {
			stacks.add(getScienceStack("Chemical Science Pack", blue));
		}
		if (purple != 0) {
			stacks.add(getScienceStack("Production Science Pack", purple));
		}
		if (yellow != 0) {
			stacks.add(getScienceStack("Utility Science Pack", yellow));
		}
		if (white != 0) {
			stacks.add(getScienceStack("Space Science Pack", white));
		}
		
		return stacks;
	}
	
	/**
	 * Null arguments are dropped, so (null, null, null) gives an empty list, which hasRequirements
	 * treats as having no prerequisites.
	 */
	private static ArrayList<String> createRequirementList(String req1, String req2, String req3) {
		ArrayList<String> reqs = new ArrayList<String>();
		
		if (req1 != null) {
			reqs.add(req1);
		}
		if (req2 != null) {
			reqs.add(req2);
		}
		if (req3 != null) {
			reqs.add(req3);
		}
		
		return reqs;
	}
	
	/**
	 * The amount is multiplied by MineMain.techScale and cast to int, which truncates toward zero.
	 * With a scale of 0.5, for example, 20 becomes 10 and 1 becomes 0.
	 */
	private static ItemStack getScienceStack(String name, int amount) {
		ItemStack stack = MineItems.getIndustrialComponent(name);
		stack.setAmount((int) (amount * MineMain.techScale));
		// Any result at or below zero is raised to one, so every listed pack costs at least one.
		// In the 0.5 example, the amount 1 truncates to 0 and ends up as 1.
		if (stack.getAmount() <= 0) {
			stack.setAmount(1);
		}
		return stack;
	}

	/**
	 * Returns a new list, so callers can add or remove entries without changing the stored price.
	 * The ItemStack objects inside are the stored ones, though, so changing their amounts alters
	 * the cost seen by later callers. An unknown name yields an empty list.
	 */
	public static ArrayList<ItemStack> getRequirementStacks(String tech) {
		if (techPrice.containsKey(tech)) {
			return new ArrayList<ItemStack>(techPrice.get(tech));
		}
		return new ArrayList<ItemStack>();
	}

	/**
	 * Names come from the price map's key set, so their order follows HashMap iteration rather
	 * than registration order.
	 */
	public static ArrayList<String> getAllTechs() {
		return new ArrayList<String>(techPrice.keySet());
	}

	/**
	 * Returns null for a name that was never registered.
	 */
	public static String getTechDesc(String tech) {
		return techDescription.get(tech);
	}

	/**
	 * The name must be registered. For an unknown name the map lookup gives null, and the
	 * ArrayList copy constructor then throws a NullPointerException. Copying keeps the stored
	 * prerequisite list from being changed by callers.
	 */
	public static ArrayList<String> getTechRequirements(String tech) {
		return new ArrayList<String>(techRequirements.get(tech));
	}
	
	/**
	 * A technology that is unknown or has no prerequisites counts as satisfied. Otherwise every
	 * prerequisite must be held in the player's PlayerData, which is looked up by UUID string, and
	 * the first missing one returns false.
	 */
	public static boolean hasRequirements(Player player, String tech) {
		if (techRequirements.containsKey(tech)) {
			PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
			for (String req : techRequirements.get(tech)) {
				if (!pd.hasTech(req)) {
					return false;
				}
			}
			return true;
		}
		
		return true;
	}
	
	/**
	 * Returns the technology name that registered this device, or null when no addTechnology call
	 * listed it, as with Logistics or Seismic Reading, which map no devices.
	 */
	public static String getNeededTech(String deviceName) {
		if (deviceRequirement.containsKey(deviceName)) {
			return deviceRequirement.get(deviceName);
		}
		
		return null;
	}
	
	public static String getDevicesTech(String deviceName) {
		return null;
	}
}
