/*
 * Handles the /mt chat command for players. With no arguments it reopens the main menu. Otherwise
 * it matches arguments by substring against keywords to open menus, print help or device counts,
 * and, for operators, run recipe maintenance and create resource zones. Each keyword check is a
 * separate if, so one argument containing several keywords triggers every matching action in
 * order. Non-player senders get no response, and the method returns true in every case.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.GuideMenu;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.Recipes.MineRecipes;
import com.MT.xxxtrigger50xxx.Technology.ResearchLab;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MineCommand implements CommandExecutor {
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Console and other non-player senders skip all handling and just reach the final return
		// true.
		if(sender instanceof Player){
			Player player = (Player) sender;
			if(args.length > 0) {
				//we have args
				 if(args.length == 1) {
					 
					 if(args[0].contains("debug")) {
					 }
					 // contains() does substring matching, so "menus" or "mainmenu" also match,
					 // and an argument like "itemsmenu" runs both the menu and items branches.
					 if(args[0].contains("menu")) { //opens main menu
						 MainMenu.openMainMenu(player, "Main");
					 }
					 if(args[0].contains("items")) { //opens item menu
						 ItemMenu.openItemMenu(player);
					 }
					 if(args[0].contains("research")) { //opens research menu
						 ResearchLab.openResearchSelect(player, null);
					 }
					 if(args[0].contains("guide")) { //opens guide item gui
						 GuideMenu.openGuideMenu(player, true);
					 }
					 if(args[0].contains("recipes")) { //opens recipe menu
						 MineRecipes.openRecipeViewer(player, "Last", "Main Menu", null);
					 }
					 // Non-operators who type config get no message; the branch is silently
					 // skipped.
					 if(args[0].contains("config") && player.isOp()) { //opens config editor
						 ConfigEditor.openConfigEditor(player);
					 }
					 if(args[0].contains("commands")) { //lists the commands
						 
						 player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
						 player.closeInventory();
						 
						 player.sendMessage("");
						 player.sendMessage("");
						 player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "---Command Options---");
						 player.sendMessage("");
						 // Operators see the admin section followed by a "--PLAYERS--" header
						 // before the shared list; other players see only the shared list with no
						 // header.
						 if(player.isOp()) { 
							 player.sendMessage(MineItems.whiteBold() + " --ADMIN ONLY-- ");
							 sendMessage(player, "config", "Opens the in game config editor.");
							 sendMessage(player, "items", "Opens a menu containing all MT items.");
							 sendMessage(player, "default recipes", "Populates all of the default recipes that are missing."); //default recipes
							 sendMessage(player, "device count", "Gives you a count of all of the devices on the server."); //device count response
							 sendMessage(player, "wipe recipes", "Wipes all of the recipes"); //wipes recipes
							 sendMessage(player, "reset recipes", "Wipes all of the recipes and populates them to defaults."); //resets recipes
							 sendMessage(player, "create rz type amount", "Create a resource zone where your standing with a desired amount. Example type, RAW_IRON"); //creates a rz
							 player.sendMessage(MineItems.whiteBold() + " --PLAYERS-- ");
						 }
						 // The empty command string renders as "/mt " and describes the bare
						 // command.
						 sendMessage(player, "", "Shows a list of commands.");
						 sendMessage(player, "menu", "Opens the main menu."); //opens main guide menu
						 sendMessage(player, "items", "Opens the item menu."); //opens item menu
						 sendMessage(player, "research", "Opens the research menu."); //opens research menu
						 sendMessage(player, "guide", "Opens the guide menu."); //opens guide book menu
						 sendMessage(player, "recipes", "Opens a menu for viewing recipes."); //opens recipe viewer
					 }
				 }
				 
				 // Available to every player, not only operators. Devices are tallied by name:
				 // three devices named "Pump" and one named "Drill" print "Pump: 3" and "Drill:
				 // 1", in HashMap iteration order, which is unspecified.
				 if (args.length == 2 && args[0].contains("device") && args[1].contains("count")) { //device count response
					 //gets all device names
					 HashMap<String, Integer> deviceCounts = new HashMap<String, Integer>();
					 
					 for(Device device : Device.getDevices()) {
						 if(deviceCounts.containsKey(device.getName())) {
							 deviceCounts.put(device.getName(), deviceCounts.get(device.getName()) + 1);
						 }else {
							 deviceCounts.put(device.getName(), 1);
						 }
					 }
					 
					 player.sendMessage("DEVICE : COUNT");
					 // An empty device list prints only the header line.
					 for(String name : new ArrayList<String>(deviceCounts.keySet())) {
						 player.sendMessage(name + ": " + deviceCounts.get(name));
					 }
				 }
				 
				 // The two-word and five-word admin commands are evaluated only for operators;
				 // non-operators get no reply.
				 if(player.isOp()) { //this is the op only commands
					 if (args.length == 2 && args[0].contains("default") && args[1].contains("recipes")) { //default recipes
						MineRecipes.addDefaultDeviceRecipes();
						player.sendMessage(ChatColor.GREEN + "Default recipes have been populated.");
					}
					 // Wiping first makes the defaults replace every existing recipe, rather than
					 // only adding the missing ones as "default recipes" does according to its
					 // help text.
					 if (args.length == 2 && args[0].contains("reset") && args[1].contains("recipes")) { //resets recipes
						MineRecipes.wipeRecipeData();
						MineRecipes.addDefaultDeviceRecipes();
						player.sendMessage(ChatColor.GREEN + "All MT recipes have been wiped and repopulated with defaults.");
					}
					 if (args.length == 2 && args[0].contains("wipe") && args[1].contains("recipes")) { //wipes recipes
						 MineRecipes.wipeRecipeData();
						 player.sendMessage(ChatColor.GREEN + "All MT recipes have been wiped.");
					 }
					 // Expects /mt create rz <type> <amount> <radius>; type is passed through
					 // unchanged, e.g. RAW_IRON as in the help text.
					 if (args.length == 5 && args[0].contains("create") && args[1].contains("rz")) {
						 //create rz
						 String type = args[2];
						 // Integer.valueOf throws NumberFormatException for a non-numeric amount
						 // or radius; it propagates out of onCommand before any zone is
						 // constructed.
						 int amount = Integer.valueOf(args[3]);
						 int radius = Integer.valueOf(args[4]);
						 
						 // The zone is placed at the player's current location; stored amount and
						 // size are applied after construction.
						 ResourceZone rz = new ResourceZone(player.getLocation(), type);
						 rz.setStoredResource(amount);
						 rz.changeZoneSize(radius);
						 
						 player.sendMessage(ChatColor.GREEN + "New resource zone created");
					 }
				 }
			}else {
				// A bare /mt passes "Last" where /mt menu passes "Main".
				MainMenu.openMainMenu(player, "Last");
			}
		}
		return true;
	}

	/**
	 * Formats one help line as gold "/mt <command>", a black separator and white italic text;
	 * ("menu", "Opens the main menu.") shows "/mt menu || Opens the main menu.".
	 */
	public static void sendMessage(Player player, String command, String desc) {
		player.sendMessage(ChatColor.GOLD + "/mt " + command + ChatColor.BLACK + " || " + ChatColor.WHITE + ChatColor.ITALIC + desc);
	}
}
