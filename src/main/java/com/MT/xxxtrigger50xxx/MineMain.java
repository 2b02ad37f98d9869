/*
 * Plugin entry point that picks a version adapter from the server's package name, loads and syncs
 * config.yml, and copies its settings into public static fields. It then registers listeners and
 * the mt command, loads saved data, and builds recipes, the tech tree and the guide menus. Order
 * in onEnable matters: the config file must exist before initConfig reads it, and Saveable.plugin
 * must be set before Saveable.loadAll. Other classes read the static fields directly, so values
 * set by initConfig apply everywhere at once.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.VersionControl.MTVersion;
import com.MT.VersionControl.MTVersion120;
import com.MT.VersionControl.MTVersionPRE118;
import com.MT.triggersUtility.CommentedConfiguration;
import com.MT.triggersUtility.Events.TUEvents;
import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Guide.GuideMenu;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Recipes.MineRecipes;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class MineMain extends JavaPlugin{
	
	/**
	 * When false, initConfig turns useTechnology off whatever the config says.
	 */
	public static boolean isFree = true;
	public static boolean placePerms = false;
	public static String denyString = "";
	/**
	 * Built in onEnable with a null device, so the PowerGrid constructor returns before adding any
	 * device or starting its timer.
	 */
	public static PowerGrid freePower = null;
	
	public static MTVersion version;
	
	public void onEnable() {
		// Takes the fourth dot-separated segment of the server class's package name; replacing
		// dots with commas and then splitting on commas is the same as splitting on dots.
		String ver = Bukkit.getServer().getClass().getPackage().getName().replace('.', ',').split(",")[3];
		// Only names containing 1_19 or 1_20 get MTVersion120; every other server version gets the
		// pre-1.18 adapter.
		if(!ver.contains("1_20") && !ver.contains("1_19")) {//Do PRE 19 checks
			version = new MTVersionPRE118();//Grab a version reference
		}else {
			version = new MTVersion120();//Grab a version reference
		}
		if(!version.isRecent()) {
			TUMaths.consoleMessage(ChatColor.GOLD+"[Minetorio] "+ChatColor.YELLOW+"Version control activated. Some devices will have material replaced.");
		}else {
			TUMaths.consoleMessage(ChatColor.GOLD+"[Minetorio] "+ChatColor.WHITE+"Using Version "+ver);
		}
		freePower = new PowerGrid(null);
		// registerConfig runs first so that initConfig reads from a file that exists and has been
		// synced with the bundled defaults.
		registerConfig();
		initConfig();
		registerEvents();
		getCommand("mt").setExecutor(new MineCommand());
		getCommand("mt").setTabCompleter(new CommandTabCompleter());
		// Saveable needs the plugin reference before loadAll runs.
		Saveable.plugin = this;
		Saveable.loadAll();
		// Default device recipes are added only when this config flag is true.
		if(getPlugin().getConfig().getBoolean("Populate Default Recipes")) {
			MineRecipes.addDefaultDeviceRecipes();
		}
		storyteller = new StoryTeller();
		TechTree.populateTechTree();
		ItemMenu.populateItemCategorys();
		GuideMenu.populateGuideCategorys();
		MetricsHandler.addMetrics();
	}
	public void onDisable() {
		saveConfig();
		Saveable.saveAll();
	}
	
	public void registerEvents() {
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(new TUEvents(), this);
		pm.registerEvents(new TUInventory(), this);
		pm.registerEvents(new MinetorioListener(), this);
	}
	
    private void registerConfig() {
    	 File file = new File(getDataFolder(), "config.yml");
         // Writes the bundled config.yml only when none exists, so an existing file is kept.
         if (!file.exists()){
            this.saveDefaultConfig();
         }
         CommentedConfiguration config = CommentedConfiguration.loadConfiguration (file);
         // Sync failures are printed and swallowed, so enabling continues with whatever config was
         // loaded.
         try {
             config.syncWithConfig(file, getResource("config.yml"));
         }catch (Exception error) {
             error.printStackTrace();
         }
	}
    
	/**
	 * Looks the plugin up by the name Minetorio on each call instead of holding a reference.
	 */
	public static Plugin getPlugin() {
		return Bukkit.getServer().getPluginManager().getPlugin("Minetorio");
	}
	public static boolean powerSystem = false;
	public static boolean useCloudCoverage = true;
	public static boolean allowSpeedChanges = true;
	public static double pickaxeDMG = 1;
	public static double techScale = 1;
	public static double richnessScale = 1D;
	public static int butcherAmount = 6;
	public static boolean useTechnology = true;
	public static boolean allowRecipeUpdates = true;
	public static boolean resourceZoneCreation = true;

	/**
	 * Replaced with a fresh copy of the config list each time initConfig runs.
	 */
	public static ArrayList<String> disabledResourceChunks = new ArrayList<String>();
	public static StoryTeller storyteller = null;
	
	public static boolean usingPowerSystem() {
		return powerSystem;
	}
	public static String getBanner() {
		return ChatColor.GOLD+"[Minetorio] ";
	}
	/**
	 * Reads each setting into the static fields that other classes consult. isFree is checked
	 * after the technology flag is read, so it can override that flag.
	 */
	public static void initConfig() {
		powerSystem = getPlugin().getConfig().getBoolean("Use Power System");
		placePerms = getPlugin().getConfig().getBoolean("Use Place Permissions");
		denyString = getPlugin().getConfig().getString("Place Deny Message");
		pickaxeDMG = getPlugin().getConfig().getDouble("Pickaxe Damage Amount");
		useCloudCoverage = getPlugin().getConfig().getBoolean("Use Cloud Coverage");
		butcherAmount = getPlugin().getConfig().getInt("Auto Butcher Amount");
		allowSpeedChanges = getPlugin().getConfig().getBoolean("Allow Speed Changes");
		useTechnology = getPlugin().getConfig().getBoolean("Use Technology Progression");
		if(!isFree) {
			useTechnology = false;
		}
		techScale = getPlugin().getConfig().getDouble("Technology Price Scale");
		allowRecipeUpdates = getPlugin().getConfig().getBoolean("Allow Recipe Updates");
		disabledResourceChunks = new ArrayList<String>(getPlugin().getConfig().getStringList("Disabled Resource Chunks"));
		richnessScale = getPlugin().getConfig().getDouble("Resource Chunk Multiplier");
		resourceZoneCreation = getPlugin().getConfig().getBoolean("Resource Zone Creation");
	}
}
