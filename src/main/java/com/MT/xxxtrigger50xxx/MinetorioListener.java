/*
 * Connects the plugin's devices, belts and movers to Bukkit server events. Block placement builds
 * the device matching the item in hand after permission and research checks, and block breaking,
 * pistons and carpet placement tear devices and belts down or rebuild mover belt chains. Handlers
 * for the ServerTimeUpdate event run once per update: they drive mover motors, move player-dropped
 * items onto belts, apply floor speed bonuses, and draw power-grid rings, pylon lines and
 * armor-stand power labels for players holding a wire tool, battery or pylon. Static maps shared
 * between handlers hold the armor stands, dropped-item timers, the seismic cooldown and each
 * player's in-progress teleporter or battery monitor selection.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Events.ServerTimeUpdate;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.BatteryMonitor;
import com.MT.xxxtrigger50xxx.Devices.Belt;
import com.MT.xxxtrigger50xxx.Devices.Defense.BowTurret;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Generators.ColdFusionReactor;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.PetroleumEngine;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Devices.Generators.SteamEngine;
import com.MT.xxxtrigger50xxx.Devices.Liquids.BarrelPump;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Boiler;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.AdvancedAssembler;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.AutoTimer;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.BasicAssembler;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Crafter2;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Crusher;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Incinerator;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.ItemForge;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Sifter;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.OverDriver;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoBreeder;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoButcher;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoCollector;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoHarvester;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoLogger;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoMilker;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoMiner;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoPlanter;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoPlucker;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoShearer;
import com.MT.xxxtrigger50xxx.Devices.Producers.DeepDrill;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Transport.Elevator;
import com.MT.xxxtrigger50xxx.Devices.Transport.ItemTeleporter;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;
import com.MT.xxxtrigger50xxx.Recipes.RecipeData;
import com.MT.xxxtrigger50xxx.Technology.ResearchLab;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.BlastFurnace;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Dropper;
import org.bukkit.block.data.type.Repeater;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * All state lives in static fields, so every handler sees the same maps and sets.
 */
public class MinetorioListener implements Listener{

	/**
	 * Power labels currently spawned, one per device. Entries are added in onSecond for devices
	 * within 16 blocks of a player holding a wire tool, battery or pylon. They are removed when no
	 * player is within 32 blocks or no nearby viewer holds a wire tool. All of them are removed
	 * when the plugin disables.
	 */
	private static HashMap<Device, ArmorStand> stands = new HashMap();
	
	/**
	 * Players on the seismic charge cooldown. An entry is added by startSeismicCooldown and removed
	 * by its own task 20 ticks later.
	 */
	private static ArrayList<UUID> seismicCooldown = new ArrayList<UUID>();
	
	/**
	 * Creates this player's data record on first join, then unlocks every plugin recipe in the
	 * player's recipe book, so the recipes are listed on every join.
	 */
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
		if( pd == null )
			PlayerData.createPlayerData(player.getUniqueId().toString());
		
		for(RecipeData rd : RecipeData.getALLRecipeData())
			player.discoverRecipe(rd.getRecipe().getKey());
	}
	
	//items dropped by players, mapped to the seconds left in which they can land on a belt
	private static HashMap<Item, Integer> playerDropped = new HashMap();
	
	/**
	 * Only this plugin's own enable event triggers the restore. Other plugins enabling are
	 * ignored.
	 */
	@EventHandler
	public void onEnable(PluginEnableEvent event) {
		if( event.getPlugin().equals(MineMain.getPlugin()) ) {
			// A belt side with no display may still have a loose item entity sitting on it. That
			// item is taken back into the belt: the stack is cloned into the side, the entity is
			// removed and the display is rebuilt. Only the first entity found within 0.1 blocks is
			// looked at, so if it is not a dropped item the side stays empty.
			for(Belt belt : Belt.getBelts()) {
				if(belt.getLeftDisplay() == null) {
					ArrayList<Entity> ents = (ArrayList<Entity>) belt.getLeftLocation().getWorld().getNearbyEntities(belt.getLeftLocation(), 0.1, 0.1, 0.1);
					if( ents.size() != 0 && ents.get(0).getType().equals(EntityType.DROPPED_ITEM) ) {
						Item item = (Item) ents.get(0);
						belt.setLeftStack(item.getItemStack().clone());
						item.remove();
						belt.updateDisplay();
					}
				}

				if(belt.getRightDisplay() == null) {
					ArrayList<Entity> ents = (ArrayList<Entity>) belt.getRightLocation().getWorld().getNearbyEntities(belt.getRightLocation(), 0.1, 0.1, 0.1);
					if( ents.size() != 0 && ents.get(0).getType().equals(EntityType.DROPPED_ITEM) ) {
						Item item = (Item) ents.get(0);
						belt.setRightStack(item.getItemStack().clone());
						item.remove();
						belt.updateDisplay();
					}
				}
			}
			// Rebuilds the stored devices after the belt items have been re-adopted.
			Device.recreateAll();
			
			//sets item recipes
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				public void run() {
					for(RecipeData rd : RecipeData.getALLRecipeData()) {
						rd.enableRecipe();
					}
				}
			}, 20);
		}
	}
	
	@EventHandler
	public void onDisable(PluginDisableEvent event) {
		// Shutdown order matters: belts first drop their held stacks as items, then every device
		// is stored, and then the label armor stands are deleted so none are left in the world.
		if( event.getPlugin().equals(MineMain.getPlugin()) ) {
			for(Belt belt : Belt.getBelts())
				belt.releaseItems(false);
			Device.storeAll();
			for( ArmorStand stand : stands.values() ) {
				stand.remove();
			}
			// Closing every open inventory means no device menu is left open once this listener
			// stops guarding its slots.
			for( Player player : Bukkit.getOnlinePlayers() ) {
				player.closeInventory();
			}
		}
	}
	
	
	/**
	 * Returns true only when the hand item is the named device's stack and the player may place
	 * it, either through the wildcard or through the per-device node. A stack that is not this
	 * device returns false and leaves the event untouched. A matching stack the player may not
	 * place also returns false, but cancels the event and sends a denial message with a refusal
	 * sound.
	 */
	private boolean placeDeviceCheck(BlockPlaceEvent event, boolean wildCard, String deviceName) {
		if( Device.isDeviceStack(event.getItemInHand(), deviceName) ) {
			// The node checked is "MT." and the device name with spaces removed.
			if( wildCard || event.getPlayer().hasPermission("MT."+deviceName.replace(" ", ""))) {
				return true;
			}else {
				// Research is checked only after the permission check fails. A player without the
				// node who has the tech still falls through to the permission denial below. Only
				// players who lack the tech get the research message instead.
				String neededTech = TechTree.getNeededTech(deviceName);
				if(neededTech != null) {
					PlayerData pd = PlayerData.getPlayerData(event.getPlayer().getUniqueId().toString());
					if(!pd.hasTech(neededTech)) {
						event.setCancelled(true);
						event.getPlayer().sendMessage(ChatColor.YELLOW +"You need to research " + neededTech + " before being able to place this!");
						event.getPlayer().playSound(event.getPlayer(), Sound.ENTITY_VILLAGER_NO, 1, 1);
						return false;
					}
				}
				
				event.setCancelled(true);
				// The deny template's %PERM% becomes the node, for example "MT.AutoMiner", and
				// %DEVICE% becomes the readable name, for example "Auto Miner".
				event.getPlayer().sendMessage( ChatColor.translateAlternateColorCodes('&', MineMain.denyString.replace("%PERM%", "MT."+deviceName.replace(" ", "") ).replace("%DEVICE%", deviceName)));
				event.getPlayer().playSound(event.getPlayer(), Sound.ENTITY_VILLAGER_NO, 1, 1);
			}
		}
		return false;
	}
	
	@EventHandler
	public void onPlace(BlockPlaceEvent event) {
		// A placement another handler has already cancelled is left alone, so no device is created
		// for a block that will not exist.
		if( event.isCancelled() )
			return;
		
		// Ops skip the Cliff Explosives research check. Everyone else needs it.
		if(MineItems.isCliffExplosive(event.getItemInHand())) {
			if(!event.getPlayer().isOp() && !PlayerData.getPlayerData(event.getPlayer().getUniqueId().toString()).hasTech("Cliff Explosives")) {
				event.setCancelled(true);
				event.getPlayer().sendMessage(ChatColor.YELLOW+"You need to research Cliff Explosives to use this.");
				event.getPlayer().playSound(event.getPlayer(), Sound.ENTITY_VILLAGER_NO, 1, 1);
				return;
			}
			// The swap to primed TNT waits one tick and rechecks cancellation, because handlers
			// running after this one can still cancel the placement. The MT-CLIFF tag is what
			// makes onExplode use the custom blast.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				public void run() {
					if( !event.isCancelled() ) {
						event.getBlock().setType(Material.AIR);
						Entity entity = event.getBlock().getWorld().spawnEntity(TUMaths.centerLocation(event.getBlock().getLocation(), 0.0), EntityType.PRIMED_TNT);
						entity.setMetadata("MT-CLIFF", new FixedMetadataValue(MineMain.getPlugin(), true));
					}
				}
			}, 1);
			// A cliff explosive is never also treated as a device.
			return;
		}
		
		// A lever placed on top of a mover turns on grab-both and place-both for the neighbours it
		// has cached. Breaking that lever turns them off again in onBreak. If a cache is null at
		// this moment, that side gets no override.
		if( event.getBlockPlaced().getType().equals(Material.LEVER) && Mover.isMover( event.getBlockPlaced().getRelative(BlockFace.DOWN).getLocation() ) ) {
			Mover mover = Mover.getMover(event.getBlockPlaced().getRelative(BlockFace.DOWN).getLocation());
			if( mover.cachedIn != null )
				mover.cachedIn.setGrabBothOverride(true);
			if( mover.cachedOut != null )
				mover.cachedOut.setPlaceBothOverride(true);
			return;
		}
		
		// Every placement check below is passed as allowed when place permissions are off, the
		// player is an op, or the player holds MT.PlaceAll.
		boolean hasWildCard = false;
		if( !MineMain.placePerms || event.getPlayer().isOp() || event.getPlayer().hasPermission("MT.PlaceAll") )
			hasWildCard = true;
		
		// The device checks run in sequence. Any check whose name matches the hand item builds
		// that device at the placed block and calls compute on it.
		if( placeDeviceCheck(event, hasWildCard, "Battery Monitor") )
			new BatteryMonitor(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Auto Plucker") )
			new AutoPlucker(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Item Teleporter") )
			new ItemTeleporter(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Elevator") )
			new Elevator(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Item Forge") )
			new ItemForge(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Cold Fusion Reactor") )
			new ColdFusionReactor(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Deep Drill") )
			new DeepDrill(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Barrel Pump") )
			new BarrelPump(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Electric Furnace") )
			new ElectricFurnace(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Research Lab") ) {
			// The placer's UUID is stored after compute has run.
			ResearchLab rl = new ResearchLab(event.getBlockPlaced().getLocation());
			rl.compute();
			rl.setPlacerUUID(event.getPlayer().getUniqueId().toString());
		}
		
		if( placeDeviceCheck(event, hasWildCard, "Train Station") )
			new TrainStation(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Auto Timer") )
			new AutoTimer(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Incinerator") )
			new Incinerator(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Sifter") )
			new Sifter(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Auto Butcher") )
			new AutoButcher(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Auto Breeder") )
			new AutoBreeder(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Advanced Assembler") )
			new AdvancedAssembler(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Petroleum Engine") )
			new PetroleumEngine(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Oil Refinery") )
			new OilRefinery(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Crusher") )
			new Crusher(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Steam Engine") )
			new SteamEngine(event.getBlockPlaced().getLocation()).compute();
		
		// After the boiler is computed, a named barrier item is put into its blast furnace's
		// smelting slot. onClick cancels clicks on slots 0 and 2 of any furnace view whose title
		// contains the gold "Boiler" name. The cast needs the placed block to be a blast furnace.
		if( placeDeviceCheck(event, hasWildCard, "Boiler") ) {
			Boiler boiler = new Boiler(event.getBlockPlaced().getLocation());
			boiler.compute();
			BlastFurnace furnace = (BlastFurnace) boiler.getLocation().getBlock().getState();
			furnace.getInventory().setSmelting(TUItems.createItem(Material.BARRIER, "BOILER"));
		}
		
		if( placeDeviceCheck(event, hasWildCard, "Pump") )
			new Pump(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Bow Turret") )
			new BowTurret(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Solar Panel") )
			new SolarPanel(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Combustion Generator") )
			new CombustionGenerator(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Battery") )
			new Battery2(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Auto Shearer") )
			new AutoShearer(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Auto Milker") )
			new AutoMilker(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Auto Collector") )
			new AutoCollector(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Auto Planter") )
			new AutoPlanter(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Auto Harvester") )
			new AutoHarvester(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Auto Miner") )
			new AutoMiner(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Auto Logger") )
			new AutoLogger(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Power Pylon") )
			new PowerPylon(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Overdriver") )
			new OverDriver(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Basic Assembler") )
			new BasicAssembler(event.getBlockPlaced().getLocation()).compute();
		
		if( placeDeviceCheck(event, hasWildCard, "Crafter") )
			new Crafter2(event.getBlockPlaced().getLocation()).compute();
		
		// Movers use their own MT.Mover node and have no research gate. A denied mover placement
		// gets the message but no sound.
		if(Mover.isMover(event.getItemInHand())) {
			if( !hasWildCard && !event.getPlayer().hasPermission("MT.Mover") ) {
				event.setCancelled(true);
				event.getPlayer().sendMessage( ChatColor.translateAlternateColorCodes('&', MineMain.denyString.replace("%PERM%", "MT.Mover").replace("%DEVICE%", "Mover")) );
			}else
				new Mover(event.getBlockPlaced().getLocation()).compute();
		}
		
		// A new carpet can extend a motorized mover's belt. The carpet must be within squared
		// distance 1 of the mover's last belt on the same level, or within 2 when the levels
		// differ. Example: last belt at (0,64,0) and carpet at (1,64,0) gives 1, so the belt is
		// rebuilt. Carpet at (1,65,0) gives 2, which is also accepted. A diagonal carpet at
		// (1,64,1) on the same level gives 2, which is more than 1 and is skipped.
		if( event.getBlock().getType().toString().contains("CARPET") ) {
			for(Mover mover : Mover.getMovers()) {
				if(mover.hasBeltMotor()) {
					Belt belt = mover.getLastBelt();
					if(belt == null)
						continue;
					Location loc = belt.getLoc();
					double maxDist = 1;
					if(loc.getY() != event.getBlock().getLocation().getY())
						maxDist = 2;
					if(loc.distanceSquared(event.getBlock().getLocation()) > maxDist)
						continue;
					mover.rebuildFullBelt();
				}
			}
		}
		
		// A repeater placed on a mover makes it a belt motor and builds its full belt right away.
		if( event.getBlock().getType().equals(Material.REPEATER) && Mover.isMover(event.getBlock().getRelative(BlockFace.DOWN).getLocation()) ) {
			Mover mover = Mover.getMover(event.getBlock().getRelative(BlockFace.DOWN).getLocation());
			mover.setMotor(true);
			mover.buildFullBelt();
		}
		
		// One tick after any successful placement, the cached input and output of movers within 2
		// blocks are cleared, so caches made before the block existed are not reused.
		if( !event.isCancelled() ) {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				public void run() {
					for(Mover mover : Mover.getNearbyMovers(event.getBlock().getLocation(), 2)) {
						mover.cachedIn = null;
						mover.cachedOut = null;
					}
				}
			}, 1);
		}
	}
	
	/**
	 * A dropped stack gets a landing window in seconds equal to its amount plus 3. For example, 5
	 * items give 8 seconds for onSecond3 to pull them onto a belt.
	 */
	@EventHandler
	public void onDrop(PlayerDropItemEvent event) {
		if( !event.isCancelled() ) {
			Item item = event.getItemDrop();
			playerDropped.put(item, event.getItemDrop().getItemStack().getAmount() + 3);
		}
	}
	
	/**
	 * When either side of a merge is tracked, the target's window restarts at its stack amount at
	 * event time plus 3. The source entity's entry is dropped later, once onSecond3 sees it is
	 * dead.
	 */
	@EventHandler
	public void onMerge2(ItemMergeEvent event) {
		if( playerDropped.containsKey(event.getTarget()) || playerDropped.containsKey(event.getEntity()) ) {
			playerDropped.put(event.getTarget(), event.getTarget().getItemStack().getAmount() + 3);
		}
	}
	
	/**
	 * Right-clicking a repeater that sits on a mover sets the motor type from the repeater delay:
	 * 1 is BOTH, 2 is LEFT, 3 is RIGHT and 4 is ALTERNATE.
	 */
	@EventHandler
	public void onInteract2(PlayerInteractEvent event) {
		if( event.getClickedBlock() != null && event.getAction().equals(Action.RIGHT_CLICK_BLOCK) && event.getClickedBlock().getType().equals(Material.REPEATER) ) {
			Mover mover = Mover.getMover(event.getClickedBlock().getRelative(BlockFace.DOWN).getLocation());
			if(mover != null) {
				// The delay is read one tick later so that it reflects the value after the click
				// has cycled it.
				MineMain.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					public void run() {
						Repeater repeater = (Repeater) event.getClickedBlock().getBlockData();
						if( repeater.getDelay() == 1 )
							mover.setMotorType(Mover.MotorType.BOTH);
						if( repeater.getDelay() == 2 )
							mover.setMotorType(Mover.MotorType.LEFT);
						if( repeater.getDelay() == 3 )
							mover.setMotorType(Mover.MotorType.RIGHT);
						if( repeater.getDelay() == 4 )
							mover.setMotorType(Mover.MotorType.ALTERNATE);
					}
				}, 1);
			}
		}
	}
	
	@EventHandler
	public void onBreak(BlockBreakEvent event) {
		// A break another plugin or handler has already cancelled leaves the block, so nothing is
		// removed or dropped.
		if( event.isCancelled() )
			return;
		// Breaking the lever on a mover clears the overrides that onPlace set. The method returns,
		// so no device or belt check runs for the lever.
		if( event.getBlock().getType().equals(Material.LEVER) && Mover.isMover( event.getBlock().getRelative(BlockFace.DOWN).getLocation() ) ) {
			Mover mover = Mover.getMover(event.getBlock().getRelative(BlockFace.DOWN).getLocation());
			if( mover.cachedIn != null )
				mover.cachedIn.setGrabBothOverride(false);
			if( mover.cachedOut != null )
				mover.cachedOut.setPlaceBothOverride(false);
			return;
		}
		// A device is torn down in this order: its runtime state and icons are cleaned up, it is
		// unregistered, vanilla block drops are suppressed, and its inventory contents are dropped
		// and then cleared.
		if( Device.isDevice(event.getBlock().getLocation()) ) {
			Device device = Device.getDevice(event.getBlock().getLocation());
			device.cleanup();
			device.iconCleanup();
			device.removeDevice();
			event.setDropItems(false);
			device.dropInventory();
			Inventory inv = device.getInventory();
			inv.clear();
			
			// Without the needed research, a survival player still breaks the device but gets no
			// device item back. Creative players never get the item, with or without research.
			boolean techDropAllowed = true;
			String neededTech = TechTree.getNeededTech(device.getName());
			if(neededTech != null) {
				PlayerData pd = PlayerData.getPlayerData(event.getPlayer().getUniqueId().toString());
				if(!pd.hasTech(neededTech)) {
					if(!event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
						event.getPlayer().sendMessage(ChatColor.YELLOW +"You need to research " + neededTech + " to get the drop for this device!");
						event.getPlayer().playSound(event.getPlayer(), Sound.ENTITY_VILLAGER_NO, 1, 1);
						techDropAllowed = false;
					}
				}
			}
			
			if( !event.getPlayer().getGameMode().equals(GameMode.CREATIVE)  && techDropAllowed )
				event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation(), device.getDeviceStack());
			return;
		}
		// A dropper is only treated specially if a mover is registered at exactly this location.
		// The mover item replaces the vanilla dropper drop for non-creative players, and the
		// search stops at the first match.
		if( event.getBlock().getType().equals(Material.DROPPER) ) {
			for( Mover mover : Mover.getMovers() ) {
				if( mover.getLocation().equals(event.getBlock().getLocation()) ) {
					if( !event.getPlayer().getGameMode().equals(GameMode.CREATIVE) )
						event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation(), Mover.getMoverStack());
					mover.remove();
					mover.removeMover();
					event.setDropItems(false);
					break;
				}
			}
		}
		
		// The belt's items are released and both sides are nulled right away. Rebuilding the
		// owning mover's chain waits one tick, because while a BlockBreakEvent runs the carpet
		// block is still in the world. Only the first motorized mover whose chain contains this
		// belt is rebuilt.
		if( Belt.isBelt( event.getBlock().getLocation() ) ) {
			Belt belt = Belt.getBelt(event.getBlock().getLocation());
			belt.releaseItems(false);
			belt.setLeftStack(null);
			belt.setRightStack(null);
			MineMain.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				public void run() {
					for(Mover mover : Mover.getMovers()) {
						if(mover.hasBeltMotor() && mover.getFullBelt().contains(belt) ) {
							mover.rebuildFullBelt();
							break;
						}
					}
				}
			}, 1);
			belt.remove();
		}
	}
	
	/**
	 * This works like the clearing in onPlace but over a 4-block radius, one tick after any break
	 * that was not cancelled.
	 */
	@EventHandler
	public void onBreak2(BlockBreakEvent event) {
		if( !event.isCancelled() ) {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				public void run() {
					for(Mover mover : Mover.getNearbyMovers(event.getBlock().getLocation(), 4)) {
						mover.cachedIn = null;
						mover.cachedOut = null;
					}
				}
			}, 1);
		}
	}
	
	@EventHandler
	public void onClick(InventoryClickEvent event) {
		if( event.isCancelled() )
			return;
		
		// Slots 0 and 2 of furnace and blast furnace views are checked by title. A Boiler view
		// blocks both slots. A Combustion Generator view blocks only slot 0, so slot 2 stays
		// usable.
		if( event.getSlot() == 0 || event.getSlot() == 2 ) {
			if( event.getClickedInventory().getType().equals(InventoryType.FURNACE) || event.getClickedInventory().getType().equals(InventoryType.BLAST_FURNACE))  {
				if( event.getView().getTitle().contains(MineItems.goldBold() + "Boiler")) {
					event.setCancelled(true);
					return;
				}
				if( event.getView().getTitle().contains(MineItems.goldBold() + "Combustion Generator") && event.getSlot() == 0) {
					event.setCancelled(true);
					return;
				}
			}
		}
			
		// A click in a device's own menu is cancelled on any slot the device does not mark as
		// clickable, and is then passed to the device. Slots the device marks clickable go through
		// to vanilla handling.
		Device device = Device.getDevice(event.getClickedInventory());
		if(device != null) {
			if(!device.isClickableSlot(event.getSlot())) {
				event.setCancelled(true);
				device.onUIClick(event);
				// Slot 22 in either assembler's own inventory opens the shared recipe selector and
				// plays a click sound. Both assembler types use the BasicAssembler selector.
				if( device.getName().equals("Basic Assembler") && event.getSlot() == 22 && event.getClickedInventory().equals(device.getInventory()) ) {
					Player player = (Player) event.getWhoClicked();
					if( player != null ) {
						BasicAssembler.openRecipeSelector(player, device);
						player.playSound(player, Sound.UI_BUTTON_CLICK, 0.5f, 1);
						return;
					}
				}
				
				if( device.getName().equals("Advanced Assembler") && event.getSlot() == 22 && event.getClickedInventory().equals(device.getInventory()) ) {
					Player player = (Player) event.getWhoClicked();
					if( player != null ) {
						BasicAssembler.openRecipeSelector(player, device);
						player.playSound(player, Sound.UI_BUTTON_CLICK, 0.5f, 1);
						return;
					}
				}
			}
		}else {
			// Container blocks that are devices but whose open inventory is not a device menu are
			// matched through the block holder's location. Non-clickable slots are cancelled there
			// without calling onUIClick.
			if( event.getClickedInventory() != null && event.getClickedInventory().getHolder() != null && event.getClickedInventory().getHolder() instanceof BlockInventoryHolder ) {
				BlockInventoryHolder holder = (BlockInventoryHolder) event.getClickedInventory().getHolder();
				device = Device.getDevice(holder.getBlock().getLocation());
				if( device != null && !device.isClickableSlot(event.getSlot()) )
					event.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onMove(InventoryMoveItemEvent event) {
	}
	
	/**
	 * The storyteller is ticked once per update. A teleporter or battery monitor selection is
	 * cancelled as soon as the player stops holding the wire tool, and both selection maps are
	 * cleared together.
	 */
	@EventHandler
	public void onSecond2(ServerTimeUpdate event) {
		MineMain.storyteller.tickStoryTeller();
	
		for(Player player : Bukkit.getOnlinePlayers()) {
			if( selectingTeleporters.containsKey(player.getUniqueId()) || attachingBMDevices.containsKey(player.getUniqueId()) ) {
				if( !MineItems.isWireTool(player.getInventory().getItemInMainHand()) ) {
					selectingTeleporters.remove( player.getUniqueId() );
					attachingBMDevices.remove( player.getUniqueId() );
					player.sendMessage(ChatColor.YELLOW+"You are no longer selecting a device!");
				}
			}
		}
	}
	
	@EventHandler
	public void onSecond3(ServerTimeUpdate event) {
		// The loop walks a copy of the keys because entries are removed during the loop. Dead item
		// entities are dropped from the map first.
		for( Item item : new ArrayList<Item>( playerDropped.keySet() ) ) {
			if( item.isDead()) {
				playerDropped.remove(item);
				continue;
			}
			// A tracked item inside a belt's carpet block feeds one unit into each empty side that
			// has a dropped item within 0.2 blocks of the side's position. Example: a stack of 3
			// with both sides qualifying gives one to the left side (2 remain), then one to the
			// right side (1 remains).
			if( item.getLocation().getBlock().getType().toString().contains("_CARPET") ) {
				Belt belt = Belt.getBelt(item.getLocation().getBlock().getLocation());
				if( belt != null ) {
					
					if(belt.getLeftDisplay() == null) {
						ArrayList<Entity> ents = (ArrayList<Entity>) belt.getLeftLocation().getWorld().getNearbyEntities(belt.getLeftLocation(), 0.2, 0.2, 0.2);
						if( ents.size() != 0 && ents.get(0).getType().equals(EntityType.DROPPED_ITEM) ) {
							ItemStack givenStack = item.getItemStack().clone();
							givenStack.setAmount(1);
							
							if(item.getItemStack().getAmount() > 1) {
								ItemStack remainingStack = item.getItemStack().clone();
								remainingStack.setAmount(item.getItemStack().getAmount()-1);
								item.setItemStack(remainingStack);
							}else {
								item.remove();
								playerDropped.remove(item);
							}
							belt.setLeftStack(givenStack);
							belt.updateDisplay();
						}
					}
					
					if(belt.getRightDisplay() == null) {
						ArrayList<Entity> ents = (ArrayList<Entity>) belt.getRightLocation().getWorld().getNearbyEntities(belt.getRightLocation(), 0.2, 0.2, 0.2);
						
						if( ents.size() != 0 && ents.get(0).getType().equals(EntityType.DROPPED_ITEM) ) {
							ItemStack givenStack = item.getItemStack().clone();
							givenStack.setAmount(1);
							
							if(item.getItemStack().getAmount() > 1) {
								ItemStack remainingStack = item.getItemStack().clone();
								remainingStack.setAmount(item.getItemStack().getAmount()-1);
								item.setItemStack(remainingStack);
							}else {
								item.remove();
								playerDropped.remove(item);
							}
							belt.setRightStack(givenStack);
							belt.updateDisplay();
						}
					}
				}
			}
			// The landing window counts down once per update. At zero the item stops being tracked
			// and can no longer load onto belts.
			if(playerDropped.containsKey(item)) {
				int newTime = playerDropped.get(item)-1;
				playerDropped.put(item, newTime);
				if(newTime <= 0) {
					playerDropped.remove(item);
				}
			}
		}
	}
	
	@EventHandler
	public void onSecond4(ServerTimeUpdate event) {
		// Every update first removes all MTSPEED modifiers and then re-adds at most one, so
		// bonuses never stack across updates. Smooth stone below gives +0.01 and non-powder
		// concrete gives +0.02, both added flat. Against the player default movement speed of 0.1,
		// that is roughly 10% and 20%.
		if(MineMain.allowSpeedChanges) {
			for(Player player : Bukkit.getOnlinePlayers()) {
				for(AttributeModifier modifier : player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getModifiers()) {
					if(modifier.getName().equals("MTSPEED"))
						player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).removeModifier(modifier);
				}
				
				if(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.SMOOTH_STONE)) {
					AttributeModifier bonus = new AttributeModifier(UUID.randomUUID(), "MTSPEED", .01, AttributeModifier.Operation.ADD_NUMBER);
					player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).addModifier(bonus);
				}else {
					String type = player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().toString();
					// When the block under the feet is air, the block two below is tested instead,
					// so the concrete check can still match.
					if(type.equals(Material.AIR.toString()))
						type = player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getType().toString();
					if(type.contains("_CONCRETE") && !type.contains("POWDER")) {
						AttributeModifier bonus = new AttributeModifier(UUID.randomUUID(), "MTSPEED", .02, AttributeModifier.Operation.ADD_NUMBER);
						player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).addModifier(bonus);
					}
				}
			}
		}
	}
	
	/**
	 * Maps a player to the first teleporter they picked with the wire tool, until they pick a
	 * second one in range or put the tool away.
	 */
	public static HashMap<UUID, ItemTeleporter> selectingTeleporters = new HashMap();
	/**
	 * Maps a player to the battery monitor they selected. Devices they then click are attached to
	 * or detached from that monitor.
	 */
	public static HashMap<UUID, BatteryMonitor> attachingBMDevices = new HashMap();
	/**
	 * Players whose right-clicks on blocks are cancelled for 10 ticks after selecting a monitor or
	 * teleporter, so a follow-up click in that window cannot act on the selection just made.
	 */
	public static HashSet<UUID> delayRightClick = new HashSet();
	
	@EventHandler
	public void onSecond(ServerTimeUpdate event) {
		//updates all motor power related items
		Mover.updateMotors();
		
		for(Player player : Bukkit.getOnlinePlayers()) {
			// Holding a seismic charge draws a 21 by 21 grid of dust points, 441 in all, around
			// the player. Lime marks ground inside a nearby resource zone. Red marks ground near a
			// zone but outside it, or ground in an already scanned chunk. Gray marks ground with
			// no nearby zone in an unscanned chunk.
			if(MineItems.isSeismicCharge(player.getInventory().getItemInMainHand())) {
				World world = player.getWorld();
				for(int x = -10; x <= 10; x++ ) {
					for(int z = -10; z <= 10; z++ ) {
						Location pLoc = player.getLocation().add(x, 0.25, z);
						// Each point starts 0.25 above the player's level and gets at most three
						// one-block steps. It moves up out of solid blocks or down while the block
						// below is air, and stops as soon as it rests on ground.
						for(int i = 0; i < 3; i++) {
							if(pLoc.getBlock().getType().isSolid())
								pLoc.setY(pLoc.getY()+1);
							else if( pLoc.getBlock().getRelative(BlockFace.DOWN).getType().isAir() )
								pLoc.setY(pLoc.getY()-1);
							else
								break;
						}
						Color color = Color.RED;
						ResourceZone rz = ResourceZone.getNearResourceZone(pLoc);
						if(rz != null) {
							if(rz.inResourceZone(pLoc))
								color = Color.LIME;
						}else if(!ResourceZone.hasNearResourceZone(pLoc) && !ResourceZone.isScannedChunk(pLoc.getChunk())){
							color = Color.GRAY;
						}
						Particle.DustOptions dust = new Particle.DustOptions(color, 1);
						world.spawnParticle(Particle.REDSTONE, pLoc, 1, dust);
					}
				}
			}
			// A wire tool, battery or pylon in hand shows the grid rings of all devices within 32
			// blocks.
			boolean isPylon = Device.isDeviceStack(player.getInventory().getItemInMainHand(), "Power Pylon");
			if(MineItems.isWireTool(player.getInventory().getItemInMainHand()) || Device.isDeviceStack(player.getInventory().getItemInMainHand(), "Battery") || isPylon ) {
				ArrayList<Device> devices = Device.getNearbyDevices(player.getLocation(), 32);
				spawnParticleCircle(player, devices);
				
				// Holding a pylon draws a line from the eyes to the nearest pylon by Manhattan
				// distance. Composter particles mean it is within 20 blocks, and redstone
				// particles mean it is farther.
				if(isPylon) {
					Device closest = null;
					for(Device nearby : devices) {
						if(nearby instanceof PowerPylon)
							if(closest == null)
								closest = nearby;
							else if(TUMaths.getManhattanDistance(closest.getLocation(), player.getLocation()) > TUMaths.getManhattanDistance(nearby.getLocation(), player.getLocation()))
								closest = nearby;
					}
						
					if(closest != null) {
						double distance = TUMaths.getManhattanDistance(closest.getLocation(), player.getLocation());
						if(distance <= 20) {
							MineUtil.spawnParticleLine(player.getEyeLocation(), TUMaths.centerLocation(closest.getLocation(), 0.0), Particle.COMPOSTER, 1, 1.0);
						}else {
							MineUtil.spawnParticleLine(player.getEyeLocation(), TUMaths.centerLocation(closest.getLocation(), 0.0), Particle.REDSTONE, 1, 1.0);
						}
					}
				}
				
				// Devices within 16 blocks that allow a power indicator get one label stand each.
				// Power Pylons and devices with no power use or output are skipped, except that
				// anything named Battery always qualifies. The stand sits 0.75 below the block
				// centre and is hidden by default, so the loop further down shows it only to
				// chosen viewers.
				for(Device device : Device.getNearbyDevices(player.getLocation(), 16)) {
					if(device.isAllowPowerIndicator() && !device.getName().equals("Power Pylon") && !stands.containsKey(device) ) {
						if(device.getIdlePower() > 0 || device.getActionPower() > 0 || device.getPowerGen() > 0 || device.getName().equals("Battery")) {
							Location spawnLoc = TUMaths.centerLocation(device.getLocation(), 0.0);
							spawnLoc.setY(spawnLoc.getY()-0.75);
							ArmorStand stand = (ArmorStand) device.getLocation().getWorld().spawnEntity(spawnLoc, EntityType.ARMOR_STAND);
							stand.setCustomName(createStandName(device));
							stand.setCustomNameVisible(true);
							stand.setGravity(false);
							stand.setInvulnerable(true);
							stand.setCollidable(false);
							stand.setAI(false);
							stand.setVisibleByDefault(false);
							stand.setInvisible(true);
							stands.put(device, stand);
						}
					}
				}
				
				// Motorized movers within 32 Manhattan blocks have their belt chain marked for
				// this player only. The first belt gets water drips, the last gets lava drips and
				// the ones between get obsidian tears. A single-belt chain shows only water.
				for( Mover mover : Mover.getMovers() ) {
					if( TUMaths.getManhattanDistance( mover.getLocation(), player.getLocation()) <= 32 ) {
						int belts = mover.getFullBelt().size();
						if( mover.hasBeltMotor() && mover.getFullBelt().size() > 0 ) {
							int count = 0;
							for(Belt belt : mover.getFullBelt() ) {
								count++;
								Location loc = TUMaths.centerLocation(belt.getLoc(), 0.0);
								loc.setY(loc.getY()+0.25);
								if(count == 1)
									player.spawnParticle(Particle.DRIP_WATER, loc, 1);
								else if(count == belts)
									player.spawnParticle(Particle.DRIP_LAVA, loc, 1);
								else
									player.spawnParticle(Particle.DRIPPING_OBSIDIAN_TEAR, loc, 1);
							}
						}
					}
				}
			}
		}
		// The loop walks a copy of the keys because stands are removed inside it. A stand with no
		// player within 32 blocks is deleted.
		for(Device standDevice : new ArrayList<Device>( stands.keySet() )) {
			if(!TUMaths.isPlayerNearby(standDevice.getLocation(), 32)) {
				stands.get(standDevice).remove();
				stands.remove(standDevice);
			
			}else {
				// Nearby viewers holding a wire tool are shown the stand, and all other nearby
				// viewers have it hidden. A stand stays only while at least one nearby viewer
				// holds a wire tool, and it is then relabelled with current power figures.
				boolean keepDisplaying = false;
				for(Player viewer : Bukkit.getOnlinePlayers()) {
					if(TUMaths.getManhattanDistance(viewer.getLocation(), standDevice.getLocation()) <= 32) {
						ArmorStand watchedStand = stands.get(standDevice);
						if( MineItems.isWireTool(viewer.getInventory().getItemInMainHand()) ) {
							keepDisplaying = true;
							if(!viewer.canSee(watchedStand)) {
								viewer.showEntity(MineMain.getPlugin(), watchedStand);
							}
						}else {
							viewer.hideEntity(MineMain.getPlugin(), watchedStand);
						}
					}
				}
				if( !keepDisplaying ) {
					stands.get(standDevice).remove();
					stands.remove(standDevice);
				}else {
					stands.get(standDevice).setCustomName(createStandName(standDevice));
				}
			}
		}
	}
	
	/**
	 * Builds a label from the first role that applies, checked in the order generator, battery,
	 * consumer. A generator shows yellow last output while producing and turned on, otherwise its
	 * gray rated output. A battery shows green stored power, or gray when empty. A consumer with
	 * action power shows red action power while consuming, otherwise gray idle power. Example:
	 * action 10, idle 2, not consuming gives gray "2⚡".
	 */
	private static String createStandName(Device device) {
		String name = MineItems.redBold()+device.getActionPower()+"⚡";
		boolean isGenerator = device.getPowerGen() > 0;
		boolean isConsumer = device.getIdlePower() > 0 || device.getActionPower() > 0;
		boolean isBattery = device instanceof Battery2;
		if( isGenerator ) {
			if( device.isProducingPower() && device.isTurnedOn() ) {
				name = MineItems.yellowBold()+device.lastGen + "⚡";
			}else {
				name = MineItems.grayBold()+device.getPowerGen()+"⚡";
			}
		}else if( isBattery ) {
			if( device instanceof Battery2 battery ) {
				if( battery.getStored() > 0 ) {
					name = MineItems.greenBold()+battery.getStored()+"⚡";
				}else {
					name = MineItems.grayBold()+battery.getStored()+"⚡";
				}
			}
		}else if( isConsumer ) {
			if(device.getActionPower() > 0 ) {
				if(device.isConsumingPower()) {
					name = MineItems.redBold()+device.getActionPower()+"⚡";
				}else {
					name = MineItems.grayBold()+device.getIdlePower()+"⚡";
				}
			}else if(device.getIdlePower() > 0 ) {
				if(device.isConsumingPower()) {
					name = MineItems.redBold()+device.getIdlePower()+"⚡";
				}else {
					name = MineItems.grayBold()+device.getIdlePower()+"⚡";
				}
			}
		}
		return name;
		
	}
	
	/**
	 * Draws each device's grid range as a ring at the player's height, leaving out arcs that fall
	 * inside another listed device's range, so overlapping ranges show only their outer edge. Each
	 * grid gets a colour in the order it is first met: yellow, orange, blue, aqua, maroon, silver,
	 * olive, then yellow again from the eighth grid on.
	 */
	public static void spawnParticleCircle(Player player, ArrayList<Device> devices ) {
		ArrayList<Device> centers = new ArrayList();
		ArrayList<Location> particleLocations = new ArrayList();
		for( Device device : devices ) {
			centers.add(device);
		}
		
		HashMap<PowerGrid, Color> gridColors = new HashMap();
		HashMap<Location, PowerGrid> locationGrids = new HashMap();
		
		for(Device device : devices) {
			//each grid gets its own ring color
			if(device.getGrid() != null && !gridColors.containsKey(device.getGrid())) {
				Color color = Color.YELLOW;
				switch (gridColors.size()) {
				case 1:
					color = Color.ORANGE;
					break;
				case 2:
					color = Color.BLUE;
					break;
				case 3:
					color = Color.AQUA;
					break;
				case 4:
					color = Color.MAROON;
					break;
				case 5:
					color = Color.SILVER;
					break;
				case 6:
					color = Color.OLIVE;
					break;
				default:
					color = Color.YELLOW;
					break;
				}
				gridColors.put(device.getGrid(), color);
			}
				
			Location centerLocation = device.getLocation();
            int radius = device.getGridRange();
            radius += 0.5;

            // The ring is drawn one block above the player's feet and shrinks by that height gap,
            // using int arithmetic that truncates. Example: range 10 with the gap at 4 gives
            // radius 6 and 30 points. A gap of 10 or more skips the device.
            double playerOffset = (player.getLocation().getY()+1) - centerLocation.getY();
            
            radius -= Math.abs(playerOffset);
            
            if(radius <= 0)
            	continue;

            int particles = radius*5;
            World world = centerLocation.getWorld();

            for (int i = 0; i < particles; i++) {
                double angle = 2 * Math.PI * i / particles;
                double x = centerLocation.getX() + radius * Math.cos(angle);
                double z = centerLocation.getZ() + radius * Math.sin(angle);
                Location particleLocation = new Location(world, x, centerLocation.getY() + playerOffset, z);
                
                // A point is dropped if it is within another device's range by Manhattan distance.
                // The device's own range is not counted.
                boolean add = true;
                for(Device nearbyDevice : centers) {
                	if(nearbyDevice.equals(device))
                		continue;
                	if(TUMaths.getManhattanDistance(nearbyDevice.getLocation(), particleLocation) <= nearbyDevice.getGridRange()) {
                		add = false;
                		break;
                	}
                }

                if( add ) {
                	particleLocations.add(particleLocation);
                	locationGrids.put(particleLocation, device.getGrid());
                	// Every fifth kept point also gets a vertical post, four blocks up and four
                	// blocks down.
                	if( TUMaths.isMultipleOf(i, 5) ) {
                		for(int y = 0; y < 5; y++) {
                			particleLocations.add(particleLocation.clone().add(0, y, 0));
                			locationGrids.put(particleLocation.clone().add(0, y, 0), device.getGrid());
                			particleLocations.add(particleLocation.clone().add(0, -y, 0));
                			locationGrids.put(particleLocation.clone().add(0, -y, 0), device.getGrid());
                		}
                	}
                }
            }
        }
		
		// Points inside occluding blocks, or not visible from the player within 0.2, are removed
		// before drawing.
		for(Location pLoc : new ArrayList<Location>(particleLocations) ) {
			if(pLoc.getBlock().getType().isOccluding())
				particleLocations.remove(pLoc);
			else if( !TUMaths.canSee(player, pLoc, 0.2) )
				particleLocations.remove(pLoc);
		}
		
		// The same points are drawn now and again 10 ticks later, so each update shows two pulses.
		spawnRingParticles(particleLocations, gridColors, locationGrids);
		MineMain.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			public void run() {
				spawnRingParticles(particleLocations, gridColors, locationGrids);
			}
        }, 10);
	}
	
	/**
	 * A point missing from the grid map is drawn yellow. A point mapped to a null grid gets a null
	 * colour from gridColors and is not drawn, so devices without a grid block other rings but
	 * show none of their own.
	 */
	private static void spawnRingParticles(ArrayList<Location> particleLocations, HashMap<PowerGrid, Color> gridColors, HashMap<Location, PowerGrid> locationGrids) {
		for(Location pLoc : particleLocations) {
			Color color = Color.YELLOW;
			if( locationGrids.containsKey(pLoc) )
				color = gridColors.get(locationGrids.get(pLoc));
			if(color != null) {
				Particle.DustOptions dust = new Particle.DustOptions(color, 1);
				pLoc.getWorld().spawnParticle(Particle.REDSTONE, pLoc, 1, dust);
			}
		}
	}
	
	/**
	 * Draws radius times five composter particles on a circle at the player's eye height, visible
	 * to everyone in the world. Example: radius 4 gives 20 points, 18 degrees apart. A world-less
	 * centre draws nothing.
	 */
	public static void spawnParticleCircle(Player player, Location center, double radius) {
		World world = center.getWorld();
		if( world == null ) {
			return;
		}
		
		double density = radius*5;
		
		double increment = 2 * Math.PI / density;

		for (int i = 0; i < density; i++) {
			double angle = i * increment;
            double x = center.getX() + radius * Math.cos(angle);
            double z = center.getZ() + radius * Math.sin(angle);
            Location particleLocation = new Location(world, x, player.getEyeLocation().getY(), z);
            world.spawnParticle(Particle.COMPOSTER, particleLocation, 1);
		}
	}
	

	
	/**
	 * Items tagged NO PICKUP never merge. Items inside any carpet block do not merge either, so
	 * separate belt items stay separate.
	 */
	@EventHandler
	public void onMerge(ItemMergeEvent event) {
		if(event.getEntity().hasMetadata("NO PICKUP"))
			event.setCancelled(true);
		else {
			if(event.getEntity().getLocation().getBlock().getType().toString().contains("CARPET") )
				event.setCancelled(true);
		}
	}
	
	/**
	 * Any entity picking up an item tagged NO PICKUP is stopped.
	 */
	@EventHandler
	public void onPickup(EntityPickupItemEvent event) {
		if(event.getItem().hasMetadata("NO PICKUP"))
			event.setCancelled(true);
	}
	
	/**
	 * NO PICKUP items never despawn, so they stay in the world until removed by code.
	 */
	@EventHandler
	public void ondeSpawn(ItemDespawnEvent event) {
		if(event.getEntity().hasMetadata("NO PICKUP")) {
			event.setCancelled(true);
			return;
		}
	}
	
	/**
	 * For each carpet a piston pushes, each mover removes the first belt in its chain within
	 * squared distance 2 of it. That can be the pushed block, an adjacent belt or a diagonal one
	 * in the same plane. The owning motorized mover is rebuilt 20 ticks later, once the piston has
	 * finished moving.
	 */
	@EventHandler
	public void onPistonExtend(BlockPistonExtendEvent event) {
		for(Block b : event.getBlocks()) {
			if( Belt.isCarpet( b ) ) {
				for(Mover mover : Mover.getMovers()) {
					for(Belt belt : mover.getFullBelt()) {
						if(belt.getLoc().distanceSquared(b.getLocation()) <= 2 ) {
							MineMain.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
								public void run() {
									for(Mover mover : Mover.getMovers()) {
										if(mover.hasBeltMotor() && mover.getFullBelt().contains(belt) ) {
											mover.rebuildFullBelt();
											break;
										}
									}
								}
							}, 20);
							belt.remove();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Belts pulled by a retracting piston are removed, and their mover's chain is rebuilt one tick
	 * later.
	 */
	@EventHandler
	public void onPistonRetract(BlockPistonRetractEvent event) {
		for(Block b : event.getBlocks()) {
			if( Belt.isBelt( b.getLocation() ) ) {
				Belt belt = Belt.getBelt(b.getLocation());
				MineMain.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					public void run() {
						for(Mover mover : Mover.getMovers()) {
							if(mover.hasBeltMotor() && mover.getFullBelt().contains(belt) ) {
								mover.rebuildFullBelt();
								break;
							}
						}
					}
				}, 1);
				belt.remove();
			}
		}
	}
	
	
	
	@EventHandler
	public void onDispense(BlockDispenseEvent event) {
		// A mover block never dispenses through vanilla redstone behaviour.
		if( Mover.isMover(event.getBlock().getLocation()) ) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent event) {
		
		// Only right-clicks on blocks are handled here. A player on the short delay has the click
		// cancelled.
		if(event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			
			if(delayRightClick.contains(event.getPlayer().getUniqueId())) {
				event.setCancelled(true);
				return;
			}
			
			if( MineItems.isWireTool(event.getItem()) ) {
				
				// Clicking a mover with the wire tool toggles its filter between allowlist and
				// blocklist, and nothing else runs for that click.
				Mover mover = Mover.getMover(event.getClickedBlock().getLocation());
				if(mover != null) {
					mover.setBlackList(!mover.isBlackList());
					String listType = "Allowlist";
					if(mover.isBlackList())
						listType = "Blocklist";
					event.getPlayer().sendMessage(ChatColor.GREEN+"Mover is set to a "+listType+".");
					event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
					event.setCancelled(true);
					return;
				}else {
					Device device = Device.getDevice(event.getClickedBlock().getLocation());
				
					// Battery monitor work is skipped while the player is in the middle of a
					// teleporter selection.
					if(!selectingTeleporters.containsKey(event.getPlayer().getUniqueId())) {
						// Clicking a monitor selects it and starts the 10-tick click delay. A
						// later monitor click replaces the earlier selection.
						if( device != null && device instanceof BatteryMonitor bm) {
							delayRightClick.add(event.getPlayer().getUniqueId());
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
								public void run() {
									delayRightClick.remove(event.getPlayer().getUniqueId());
								}
							}, 10);
							attachingBMDevices.put(event.getPlayer().getUniqueId(), bm);
							event.getPlayer().sendMessage(ChatColor.GREEN+"Battery Monitor selected, now select a device to add to the monitor.");
							event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
							event.setCancelled(true);
							return;
						}
					
						// With a monitor selected, clicking any other device toggles it. An added
						// device takes the monitor's on state, and a removed device is turned back
						// on. Clicking a monitor in this state is refused.
						if( device != null && attachingBMDevices.containsKey(event.getPlayer().getUniqueId())) {
							if( !device.getName().equals("Battery Monitor") ) {
								BatteryMonitor bm = attachingBMDevices.get(event.getPlayer().getUniqueId());
								if( !bm.hasLocation(device.getLocation()) ) {
									bm.addLocation(device.getLocation());
									event.getPlayer().sendMessage(ChatColor.GREEN+"Device added! You can select another device if you need to!");
									device.setTurnedOn(bm.isOnState());
								}else {
									bm.removeLocation(device.getLocation());
									device.setTurnedOn(true);
									event.getPlayer().sendMessage(ChatColor.GREEN+"Device remove! You can select another device if you need to!");
								}
								event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
								event.setCancelled(true);
							}else {
								event.getPlayer().sendMessage(ChatColor.YELLOW+"Battery Monitors cannot have battery monitors attached to them.");
								event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
								event.setCancelled(true);
							}
						}
					}
					
					// Teleporter linking is skipped while a battery monitor is selected. The first
					// click stores the source. A second click on a different teleporter within 32
					// Manhattan blocks links the source to it and ends the selection. A teleporter
					// too far away leaves the selection in place, and clicking the same one again
					// does nothing.
					if(!attachingBMDevices.containsKey(event.getPlayer().getUniqueId()) && device instanceof ItemTeleporter teleporter) {
						delayRightClick.add(event.getPlayer().getUniqueId());
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
							public void run() {
								delayRightClick.remove(event.getPlayer().getUniqueId());
							}
						}, 10);
						if( selectingTeleporters.containsKey(event.getPlayer().getUniqueId()) ) {
							ItemTeleporter from = selectingTeleporters.get(event.getPlayer().getUniqueId());
							if( from != teleporter ) {
								int distance = TUMaths.getManhattanDistance(from.getLocation(), teleporter.getLocation());
								if( distance <= 32 ) {
									selectingTeleporters.remove(event.getPlayer().getUniqueId());
									event.getPlayer().sendMessage(ChatColor.GREEN+"Teleporter linked!");
									event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
									from.setAttached(TUMaths.locationString(device.getLocation()));
								}else {
									event.getPlayer().sendMessage(ChatColor.GREEN+"This teleporter is to far, it is "+distance+" blocks away. It must be 32 or less.");
									event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
								}
							}
						}else {
							//start selecting
							selectingTeleporters.put(event.getPlayer().getUniqueId(), teleporter);
							event.getPlayer().sendMessage(ChatColor.GREEN+"Teleporter selected, now select another one within 32 blocks of this one.");
							event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
						}
						event.setCancelled(true);
						return;
					}
				}
				
				
			}
			
			// A sneaking player holding a block skips the device handling below, so a block can be
			// placed against a device without opening it.
			if( event.getPlayer().isSneaking() && TUItems.isValid(event.getItem()) && event.getItem().getType().isBlock() )
				return;
			
			// For a repeater on an oil refinery, the recipe name is read one tick after the click,
			// so the message shows the value at that later tick.
			if( event.getClickedBlock().getType().equals(Material.REPEATER) && Device.isDevice(event.getClickedBlock().getRelative(BlockFace.DOWN).getLocation()) ) {
				Device device = Device.getDevice(event.getClickedBlock().getRelative(BlockFace.DOWN).getLocation());
				if( device instanceof OilRefinery oilRefinery) {
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
						public void run() {
							event.getPlayer().sendMessage(ChatColor.GREEN+"Oil Refinery recipe is now set to " + oilRefinery.getRecipeName() + ".");
							event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
						}
			        }, 1);
				}
			}
			
			if( Device.isDevice(event.getClickedBlock().getLocation()) ) {
				Device device = Device.getDevice(event.getClickedBlock().getLocation());
				// A device with a UI has its menu refreshed before it is opened, and vanilla
				// opening is cancelled. A device that is not openable also has the click
				// cancelled.
				if(device.isUseUI()) {
					event.setCancelled(true);
					device.updateUI();
					event.getPlayer().openInventory(device.getInventory());
				}
				if(!device.isOpenable())
					event.setCancelled(true);
				// Solar panel clicks are always cancelled. When cloud coverage is on, the click
				// reports the storyteller's current coverage.
				if( device instanceof SolarPanel ) {
					event.setCancelled(true);
					if(MineMain.useCloudCoverage) {
						event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
						String message = "";
						switch(MineMain.storyteller.getCloudCoverage()) {
							case CLEAR:
								message = "It's a clear sky today!";
								break;
							case MOSTLY_CLEAR:
								message = "It's mostly clear in the sky today!";
								break;
							case PARTLY_CLOUDY:
								message = "It's partly cloudy right now!";
								break;
							case MOSTLY_CLOUDLY:
								message = "It looks mostly cloudy today!";
								break;
							case OVERCAST:
								message = "It's overcast today :c";
								break;
							case SCATTERED_CLOUDS:
								message = "It looks like scattered clouds today!";
								break;
							case BROKEN_CLOUDS:
								message = "Theres broken clouds today!";
								break;
						}
						event.getPlayer().sendMessage(ChatColor.YELLOW + message);
					}
				}
			}
			
			// Sneak right-clicking a belt releases its items. The egg sound plays only if a side
			// was showing an item.
			if( event.getPlayer().isSneaking() && event.getClickedBlock().getType().toString().contains("CARPET") && Belt.isBelt( event.getClickedBlock().getLocation() ) ) {
				Belt belt = Belt.getBelt(event.getClickedBlock().getLocation());
				if( belt.getRightDisplay() != null || belt.getLeftDisplay() != null )
					event.getClickedBlock().getWorld().playSound(event.getClickedBlock().getLocation(), Sound.ENTITY_CHICKEN_EGG, 1, 1);
				belt.releaseItems(true);
			}
			
			// Charge clicks are always cancelled, and players on cooldown get nothing else. Ops
			// skip the research check. One charge is used only when a new, unscanned chunk is
			// scanned and zone creation is on. Near an existing zone, the zone is looked up from
			// the player's position rather than the clicked block. Both research branches start
			// the 20-tick cooldown.
			if( MineItems.isSeismicCharge(event.getItem()) ) {
				event.setCancelled(true);
				if( !seismicCooldown.contains(event.getPlayer().getUniqueId()) ) {
					PlayerData pd = PlayerData.getPlayerData(event.getPlayer().getUniqueId().toString());
					if( pd.hasTech("Seismic Reading") || event.getPlayer().isOp() ) {
					
						if( !ResourceZone.hasNearResourceZone( event.getClickedBlock().getLocation() ) ) {
							if( MineMain.resourceZoneCreation && !ResourceZone.isScannedChunk(event.getClickedBlock().getChunk()) ) {
								ResourceZone rz = ResourceZone.scanChunk(event.getClickedBlock().getLocation() );
								if(rz == null) {
									event.getPlayer().sendMessage(ChatColor.RED+"Nothing found in this chunk..");
								}else {
									event.getPlayer().sendMessage(ChatColor.GREEN+rz.getResourceType()+" is in this chunk!");
								}
								TUMaths.removeStackAmount(event.getPlayer().getInventory(), MineItems.getSeismicCharge(), 1);
								event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 0.3f, 1);
							}
						}else {
							ResourceZone rz = ResourceZone.getNearResourceZone( event.getPlayer().getLocation() );
							if( rz != null ) {
								event.getPlayer().sendMessage(ChatColor.YELLOW+"This resource zone contains "+rz.getResourceType()+".");
							}else
								event.getPlayer().sendMessage(ChatColor.RED+"This is to close to an existing resource zone.");
						}
						startSeismicCooldown( event.getPlayer().getUniqueId());
					}else {
						event.getPlayer().sendMessage(ChatColor.RED+"You need to research Seismic Reading to use this.");
						startSeismicCooldown( event.getPlayer().getUniqueId());
					}
				}else {
					event.setCancelled(true);
				}
			}
		}
	}
	
	private void startSeismicCooldown(UUID uuid) {
		seismicCooldown.add(uuid);
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			public void run() {
				seismicCooldown.remove(uuid);
			}
        }, 20);
	}
	
	/**
	 * Closing a menu whose title contains "Mover" clears that mover's cached filters, so filters
	 * cached before any edit are not reused. The cast needs the holder to be a dropper.
	 */
	@EventHandler
	public void onInvClose(InventoryCloseEvent event) {
		if( event.getView().getTitle().contains("Mover") ) {
			Mover mover = Mover.getMover(((Dropper) event.getInventory().getHolder()).getLocation());
			if(mover != null) {
				mover.cachedFilters = null;
			}
		}
	}
	
	@EventHandler
	public void onDamage(EntityDamageByEntityEvent event) {
		// Turret-tagged arrows reset the victim's hit-immunity ticks, so arrows in quick
		// succession can each deal damage.
		if( event.getDamager().getType().equals(EntityType.ARROW) && event.getDamager().hasMetadata("MT Turret")) {
			if( event.getEntity() instanceof LivingEntity) {
				LivingEntity living = (LivingEntity) event.getEntity();
				living.setNoDamageTicks(0);
			}
		}
	}
	@EventHandler
	public void onDamage2(ProjectileHitEvent event) {
		// The same reset is applied on projectile impact, covering hits that do not reach
		// onDamage.
		if( event.getEntity().hasMetadata("MT Turret")) {
			if( event.getHitEntity() instanceof LivingEntity) {
				LivingEntity living = (LivingEntity) event.getHitEntity();
				living.setNoDamageTicks(0);
			}
		}
	}
	
	
	@EventHandler
	public void onExplode(EntityExplodeEvent event) {
		// A cliff TNT's vanilla block list is emptied and replaced by a 17-block cube centred on
		// the blast. Air and bedrock are never touched. Distance is measured to each block's
		// corner, so cube corners about 13.9 blocks out still roll at the 10% tier.
		if ( !event.isCancelled() && event.getEntity().hasMetadata("MT-CLIFF")) {
			World world = event.getEntity().getWorld();
			event.blockList().clear();
			Location loc = event.getLocation();
			int chance = 100;
			double distance = 0;
			
			ArrayList<Block> notBlown = new ArrayList();
			for(int x = -8; x <= 8; x++) {
				for(int z = -8; z <= 8; z++) {
					for(int y = -8; y <= 8; y++) {
						// The block is found by adding the loop offset to the explosion location.
						Block block = world.getBlockAt(x, y, z).getLocation().add(loc).getBlock();
						if( !block.getType().equals(Material.BEDROCK) && !block.getType().isAir() ) {
							distance = block.getLocation().distance(loc);
							// Break chance by distance: 100% below 5 blocks, 90% from 5, 25% from
							// 7 and 10% from 8.
							if( distance < 5)
								chance = 100;
							if( distance >= 5)
								chance = 90;
							if( distance >= 7)
								chance = 25;
							if( distance >= 8)
								chance = 10;
							
							if( TUMaths.rollRange(0, 99) <= chance ) {
								block.setType(Material.AIR);
							}else {
								notBlown.add(block);
							}
						}
					}
				}
			}
			
			//blocks left floating on their own fall down
			for(Block block : notBlown ) {
				if( block.getRelative(BlockFace.DOWN).getType().isAir() && block.getRelative(BlockFace.UP).getType().isAir() 
						&& block.getRelative(BlockFace.NORTH).getType().isAir() && block.getRelative(BlockFace.SOUTH).getType().isAir() 
						&& block.getRelative(BlockFace.EAST).getType().isAir() && block.getRelative(BlockFace.WEST).getType().isAir() ) {
					FallingBlock fallingBlock = world.spawnFallingBlock(block.getLocation(), block.getType().createBlockData());
					fallingBlock.setDropItem(false);
					block.setType(Material.AIR);
				}
			}
		}
	}
	
	@EventHandler
	public void onLaunch(ProjectileLaunchEvent event) {
		// Any projectile a player launches while holding a grenade stack is tagged as a grenade
		// for onHit.
		ProjectileSource shooter = event.getEntity().getShooter();
		if(shooter instanceof Player) {
			Player player = (Player) shooter;
			if(MineItems.isGrenadeStack(player.getInventory().getItemInMainHand())) {
				event.getEntity().setMetadata("MT-GRENADE", new FixedMetadataValue(MineMain.getPlugin(), true));
			}
		}
	}
	
	@EventHandler
	public void onHit(ProjectileHitEvent event) {
		// On impact, a grenade's centre is the hit entity if there is one, otherwise the hit
		// block.
		if ( !event.isCancelled() && event.getEntity().hasMetadata("MT-GRENADE")) {
			
			Location effectiveLocation = null;
			
			if(event.getHitEntity() != null)
				effectiveLocation = event.getHitEntity().getLocation();
			else
				effectiveLocation = event.getHitBlock().getLocation();
			
			effectiveLocation.getWorld().playSound(effectiveLocation, Sound.ENTITY_GENERIC_EXPLODE, 1, 0.75f);
			
			spawnRandomParticles(effectiveLocation, 1, Particle.EXPLOSION_LARGE, 2, 0, 5, -1);
			spawnRandomParticles(effectiveLocation, 3, Particle.SMOKE_NORMAL, 30, 15, 1, 0.001);
			spawnRandomParticles(effectiveLocation, 1, Particle.SMOKE_NORMAL, 30, 10, 1, -1);
			
			// Living entities within 7 blocks of the projectile take 3 plus 7 minus their distance
			// to the impact point. Example: 2 blocks away gives 8 damage, and 7 blocks away gives
			// 3.
			for(Entity entity : event.getEntity().getNearbyEntities(7, 7, 7)) {
				if(entity instanceof LivingEntity) {
					LivingEntity living = (LivingEntity) entity;
					double damage = 3 + (7 - living.getLocation().distance(effectiveLocation));
					living.damage(damage);
				}
			}
			
			ItemStack stick = new ItemStack(Material.STICK);
			World world = effectiveLocation.getWorld();
			int breakChance = 100;
			
			// In an 11-block cube, blocks roll 100% in the core, 66% when any axis offset is 4 and
			// 33% on the outer shell. Because the check for 4 runs last, (5,4,0) rolls at 66%.
			// Only logs and leaves are cleared, with an occasional stick. Grass blocks turn to
			// dirt half the time. Any other type containing FERN or GRASS, such as tall grass or
			// seagrass, is removed.
			for(int x = -5; x <= 5; x++) {
				for(int z = -5; z <= 5; z++) {
					for(int y = -5; y <= 5; y++) {
						Block block = world.getBlockAt(x, y, z).getLocation().add(effectiveLocation).getBlock();
						if( !block.getType().isAir() ) {
							breakChance = 100;
							if(Math.abs(x) == 5 || Math.abs(y) == 5 || Math.abs(z) == 5) {
								breakChance = 33;
							}
							if(Math.abs(x) == 4 || Math.abs(y) == 4 || Math.abs(z) == 4) {
								breakChance = 66;
							}
							if( TUMaths.rollRange(0, 100) <= breakChance ) {
								if(block.getType().toString().contains("LOG") || block.getType().toString().contains("LEAVES")) {
									block.setType(Material.AIR);
									if(TUMaths.rollRange(0,99)<=10)
										world.dropItemNaturally(block.getLocation(), stick);
								}
								if(block.getType().equals(Material.GRASS_BLOCK)) {
									if(TUMaths.rollRange(0,1) == 0)
										block.setType(Material.DIRT);
								}else if(block.getType().toString().contains("FERN") || block.getType().toString().contains("GRASS")) {
									block.setType(Material.AIR);
								}
							}
						}
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onVel(PlayerSwapHandItemsEvent event) {
		// A positive pitch means the player is looking downward.
		boolean lookingDown = event.getPlayer().getEyeLocation().getPitch() > 0;
		Location loc = event.getPlayer().getLocation().getBlock().getRelative(BlockFace.DOWN).getLocation();
		// Pressing the hand-swap key while standing on a target-block elevator teleports the
		// player to the elevator below when looking down, or above otherwise. Each trip costs the
		// elevator's action power from its grid. With no elevator in that direction, the swap is
		// not cancelled and the vanilla swap happens. An unpowered elevator cancels the swap and
		// warns the player.
		if( loc.getBlock().getType().equals(Material.TARGET) && Device.isDevice(loc)) {
			Device device = Device.getDevice(loc);
			if( device instanceof Elevator ele ) {
				if( ele.isPowered() && ele.getGrid().hasPower(ele.getActionPower()) ) {
					if( lookingDown ) {
						//teleport down
						if( ele.getDownElevator() != null ) {
							Location teleLoc = TUMaths.centerLocation(ele.getDownElevator().getLocation().getBlock().getLocation(), 1.0);
							teleLoc.setDirection( event.getPlayer().getLocation().getDirection() );
							ele.setConsumingPower(true);
							ele.getGrid().consumePower(ele, ele.getActionPower());
							event.getPlayer().teleport(teleLoc);
							event.setCancelled(true);
							event.getPlayer().playSound(event.getPlayer(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.5f, 0.8f);
						}
					}else {
						//teleport up
						if( ele.getUpElevator() != null ) {
							Location teleLoc = TUMaths.centerLocation(ele.getUpElevator().getLocation().getBlock().getLocation(), 1.0);
							teleLoc.setDirection( event.getPlayer().getLocation().getDirection() );
							ele.setConsumingPower(true);
							ele.getGrid().consumePower(ele, ele.getActionPower());
							event.getPlayer().teleport( teleLoc );
							event.setCancelled(true);
							event.getPlayer().playSound(event.getPlayer(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.5f, 0.8f);
						}
					}
				}else {
					event.setCancelled(true);
					event.getPlayer().sendMessage(ChatColor.YELLOW+"This elevator does not have enough power.");
					event.getPlayer().playSound(event.getPlayer(), Sound.BLOCK_BEACON_DEACTIVATE, 0.5f, 0.8f);
				}
			}
		}
	}
	
	@EventHandler
	public void onSneak(PlayerToggleSneakEvent event) {
	}
	
	@EventHandler
	public void onMove(PlayerMoveEvent event) {
	}
	
	@EventHandler
	public void onShoot(EntityShootBowEvent event) {
		if( event.getEntity().getType().equals(EntityType.PLAYER) ) {
			final Player player = (Player) event.getEntity();
			final Location arrowLoc = event.getProjectile().getLocation();
			final Vector velocity = event.getProjectile().getVelocity();
			// Sneaking with an Auto Bow tags the arrow and queues two more at 5 and 10 ticks, from
			// the original spawn point and velocity. Each one fires only if the player is online
			// and has an arrow, and uses one arrow.
			if( player.isSneaking() ) {
				if( MineItems.isCustomBow(player.getInventory().getItemInMainHand(), "Auto Bow") ) {
					event.getProjectile().setMetadata("MT Turret", new FixedMetadataValue(MineMain.getPlugin(), "MT Turret"));
					for(int i = 0; i < 2; i++) {
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
							public void run() {
								if( player != null && player.isOnline() && TUMaths.hasStackAmount(player.getInventory(), new ItemStack(Material.ARROW), 1) ) {
									Arrow arrow = (Arrow) arrowLoc.getWorld().spawnEntity(arrowLoc, EntityType.ARROW);
									arrow.setShooter(event.getEntity());
									arrow.setMetadata("MT Turret", new FixedMetadataValue(MineMain.getPlugin(), "MT Turret"));
									arrow.setVelocity(velocity);
									TUMaths.removeStackAmount(player.getInventory(), new ItemStack(Material.ARROW), 1);
									arrow.getWorld().playSound(arrow.getLocation(), Sound.ENTITY_ARROW_SHOOT, 0.5f, 0.8f);
								}
							}
						}, 5*(i+1));
					}
					return;
				}else if(MineItems.isCustomBow(player.getInventory().getItemInMainHand(), "Burst Bow")){
					event.getProjectile().setMetadata("MT Turret", new FixedMetadataValue(MineMain.getPlugin(), "MT Turret"));
					player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 0.5f, 0.6f);
					for(int i = 0; i < 5; i++) {
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
							public void run() {
								if( player != null && player.isOnline() && TUMaths.hasStackAmount(player.getInventory(), new ItemStack(Material.ARROW), 1) ) {
									Location newLoc = arrowLoc.clone().add(new Vector(TUMaths.rollRange(-1, 1), TUMaths.rollRange(-1, 1), TUMaths.rollRange(-1, 1)));
									Arrow arrow = (Arrow) arrowLoc.getWorld().spawnEntity(newLoc, EntityType.ARROW);
									arrow.setShooter(event.getEntity());
									arrow.setMetadata("MT Turret", new FixedMetadataValue(MineMain.getPlugin(), "MT Turret"));
									arrow.setVelocity(velocity);
									TUMaths.removeStackAmount(player.getInventory(), new ItemStack(Material.ARROW), 1);
								}
							}
						}, 1*(i+1));
					}
					return;
				}
			}
			// The Explosive Crossbow check runs whether or not the player is sneaking. It uses one
			// grenade to tag the bolt. With no grenade in the inventory, the bolt flies untagged.
			if( MineItems.isCustomBow(player.getInventory().getItemInMainHand(), "Explosive Crossbow") ) {
				if(TUMaths.hasStackAmount(player.getInventory(), MineItems.getGrenadeStack(), 1)) {
					TUMaths.removeStackAmount(player.getInventory(), MineItems.getGrenadeStack(), 1);
					event.getProjectile().setMetadata("MT-GRENADE", new FixedMetadataValue(MineMain.getPlugin(), true));
					player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 0.5f, 0.6f);
				}
				return;
			}
		}
	}
	
	/**
	 * Runs a repeating task every delay ticks for duration runs, each run spawning amount
	 * particles in a cube of plus or minus radius around a point 2 blocks above center. A speed of
	 * -1 uses the plain spawn call, except for normal smoke, which always passes speed. Example:
	 * the grenade's 3-radius smoke with delay 15 and duration 1 spawns 30 particles once and
	 * cancels itself on the next run.
	 */
	public static void spawnRandomParticles(Location center, int radius, Particle particle, int amount, long delay, int duration, double speed ) {
        new BukkitRunnable() {
        	int ticks = 0;
            Random random = new Random();
            @Override
            public void run() {
            	if(ticks >= duration) {
            		cancel();
            		return;
            	}
            	
                World world = center.getWorld();
                if (world == null) {
                    cancel();
                    return;
                }
                for (int i = 0; i < amount; i++) {
                    double offsetX = (random.nextDouble() * 2.0 - 1.0) * radius;
                    double offsetY = (random.nextDouble() * 2.0 - 1.0) * radius;
                    double offsetZ = (random.nextDouble() * 2.0 - 1.0) * radius;
                    Location particleLocation = center.clone().add(offsetX, offsetY+2, offsetZ);
                    
                    if( particle.equals(Particle.SMOKE_NORMAL) || speed != -1 )
                    	world.spawnParticle(particle, particleLocation, 1, 0, 0, 0, speed);
                    else
                    	world.spawnParticle(particle, particleLocation, 1);
                }
                ticks++;
            }
        }.runTaskTimer(MineMain.getPlugin(), 0, delay);
    }
	
}
