/*
 * A powered device that uses pickaxes from its input slots to produce items into its output slots,
 * one dig per action. The config value "Miner Mode" picks the path: mode 0 simulates ore finds
 * from a virtual depth, mode 1 breaks real blocks in 15x15 layers beneath it, and mode 2 breaks
 * real blocks until it reaches the depth limit or the world floor, then switches to simulation for
 * good. Both paths share the power check, the output-slot check and pickaxe selection, and count
 * progress in depth. visualUpdate and cleanup manage a floating pickaxe display near players.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class AutoMiner extends Device {

	private static final long serialVersionUID = 7571974070728037023L;

	/**
	 * Y of the physical layer being dug; it starts two blocks below the device and drops by one
	 * each time a layer is used up.
	 */
	private int lastY = 0;
	/**
	 * Layers cleared physically, or groups of 25 simulated digs; compared against the config "Max
	 * Auto Miner Depth".
	 */
	private int depth = 0;
	/**
	 * Simulated Y that sets ore chances in the virtual path; it starts equal to lastY and falls by
	 * one every 25 virtual digs.
	 */
	private int virtualDepth = 0;

	/**
	 * Successful digs in either path, shown as "Gathered" in extraInfoLore.
	 */
	public int mined = 0;

	/**
	 * Display entity only, transient so it is not serialized; visualUpdate respawns it when it is
	 * missing or dead.
	 */
	private transient Item item = null;

	private int virtualDigs = 0;

	/**
	 * Once true, miningAction does nothing at all; only modes other than 2 set it.
	 */
	private boolean maxDepth = false;

	public AutoMiner(Location loc) {
		super(loc);

		materialType = Material.GRANITE_SLAB;

		deviceName = "Auto Miner";

		setActionTimer(1);

		setGridRange(5);

		setUseUI(true);

		setRefreshInv(false);

		setIdlePower(1);

		setActionPower(8);

		useAutoSlots();

		if (loc != null) {

			// For example, a device at Y 70 starts digging physically at Y 68 and simulates from Y
			// 68; a null location leaves both at 0.
			lastY = loc.getBlockY() - 2;

			virtualDepth = lastY;
		}

	}

	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();

		lore.add("- Will mine blocks underneath it in a 15x15 area.");

		lore.add("- This requires any pickaxe to be in the input slots to operate.");
		lore.add("- Input slots are the top row of slots.");

		lore.add("- Each resource collected is placed into its own output slot.");
		lore.add("- A mover will only extract items from the output slots.");
		lore.add("- Output slots are the bottom row of slots.");

		return lore;
	}

	public void updateUI() {

		useAutoUI();
	}

	public void visualUpdate(boolean nearbyPlayer) {

		if (nearbyPlayer) {

			// Respawns the display only when there is none or the old entity died, so repeated
			// calls while a player stays near keep a single item.
			if (item == null || item.isDead()) {

				ItemStack stack = new ItemStack(Material.GOLDEN_PICKAXE);

				item = getLocation().getWorld().dropItem(TUMaths.centerLocation(getLocation(), 0.5), stack);

				// set custom property to this item
				item.setMetadata("NO PICKUP", new FixedMetadataValue(MineMain.getPlugin(), "NO PICKUP"));

				// Clears the item's motion so it stays at the centred spawn point.
				item.setVelocity(new Vector(0, 0, 0));

			}

		} else {
			if (item != null) {

				item.remove();
				item = null;
			}
		}
	}

	/**
	 * Removes the display entity but keeps the field, so a later visualUpdate sees it as dead and
	 * spawns a new one.
	 */
	public void cleanup() {
		if (item != null) {
			item.remove();
		}
	}

	public void action() {

		miningAction();

	}

	/**
	 * Positions still to dig in the current physical layer. Being transient, it is null after
	 * deserialization, and miningAction rebuilds it in that case.
	 */
	private transient ArrayList<Location> cachedLayer = new ArrayList<Location>();

	/**
	 * While true, the next rebuild of an empty layer scans the current lastY instead of moving one
	 * layer down.
	 */
	private transient boolean firstCache = true;

	/**
	 * Mode 2 only: true while breaking real blocks; once false it stays false and digs are
	 * simulated.
	 */
	private boolean m2PhysicalMining = true;

	public void miningAction() {

		if (isPowered() && !maxDepth) {

			boolean playSound = false;

			int configMaxDepth = MineMain.getPlugin().getConfig().getInt("Max Auto Miner Depth");
			int mode = MineMain.getPlugin().getConfig().getInt("Miner Mode");

			// In mode 2 passing the limit does not stop the miner; it only turns physical mining
			// off so the virtual branch below runs.
			if (depth > configMaxDepth) {

				if (mode != 2) {
					maxDepth = true;

					setFailReason("Max depth reached");
					return;
				} else {
					m2PhysicalMining = false;
				}

			}

			if (getGrid().hasPower(getActionPower())) {

				if (getOutputSlot() == -1) {
					setFailReason("No output space");
					return;
				}

				if (getOutputSlot() != -1) {

					Location readLocation = getLocation();

					boolean playerNear = TUMaths.isPlayerNearby(readLocation, 32);

					// Virtual path: each call wears the best pickaxe and writes one generated
					// drop, without touching the world.
					if (mode == 0 || (mode == 2 && !m2PhysicalMining)) {

						ItemStack pickaxe = getBestPickaxe();

						if (pickaxe != null) {

							MineUtil.damageItemStack(pickaxe, readLocation, getInventory());

							virtualDigs++;

							// Example: with virtualDepth 68, the 25th dig moves it to 67 and depth
							// up by one.
							if (virtualDigs >= 25) {
								depth++;
								virtualDepth--;
								virtualDigs = 0;
							}

							ItemStack drop = new ItemStack(Material.DIRT);

							// add material that you can get to this list
							HashMap<Material, Integer> chances = new HashMap<Material, Integer>();

							// Chances come from how far virtualDepth is below 62, capped at 126.
							// At virtualDepth 10 the distance is 52, and the integer division
							// 52/25 gives coal 1+2=3.
							int distanceToSeaLevel = 62 - virtualDepth;

							if (distanceToSeaLevel > 126) {
								distanceToSeaLevel = 126;
							}

							// At or above 62 the distance is zero or negative, so coal is fixed at
							// 3; every other ore needs virtualDepth 52 or lower, where the
							// distance is at least 10.
							if (distanceToSeaLevel <= 0) {
								chances.put(Material.COAL, 3);
							} else {
								chances.put(Material.COAL, (int) Math.ceil(1 + (distanceToSeaLevel / 25)));
							}

							if (virtualDepth <= 52) {
								chances.put(Material.RAW_COPPER, Math.round(1 + (distanceToSeaLevel / 25)));
							}

							if (virtualDepth <= 47) {
								chances.put(Material.RAW_IRON, Math.round(1 + (distanceToSeaLevel / 25)));
							}

							if (virtualDepth <= 32) {
								chances.put(Material.RAW_GOLD, Math.round(1 + (distanceToSeaLevel / 50)));
							}

							// Redstone and diamond need virtualDepth 14 or lower. At virtualDepth
							// -64 the distance is 126, so diamond gets 2, redstone 5 and gold 3.
							if (virtualDepth <= 14) {
								chances.put(Material.REDSTONE, Math.round(1 + (distanceToSeaLevel / 30)));
							}

							if (virtualDepth <= 14) {
								chances.put(Material.DIAMOND, Math.round(1 + (distanceToSeaLevel / 100)));
							}

							// Wooden and golden pickaxes leave only coal; stone pickaxes also keep
							// copper and iron.
							if (pickaxe.getType().equals(Material.WOODEN_PICKAXE) || pickaxe.getType().equals(Material.GOLDEN_PICKAXE)) {
								chances.remove(Material.RAW_COPPER);
								chances.remove(Material.RAW_IRON);
								chances.remove(Material.RAW_GOLD);
								chances.remove(Material.REDSTONE);
								chances.remove(Material.DIAMOND);
							}

							if (pickaxe.getType().equals(Material.STONE_PICKAXE)) {
								chances.remove(Material.RAW_GOLD);
								chances.remove(Material.REDSTONE);
								chances.remove(Material.DIAMOND);
							}

							// Candidates are tried in the reversed key-set order of the HashMap;
							// the first one whose roll lands at or below its chance wins, and the
							// rest are not rolled.
							ArrayList<Material> possibleResources = new ArrayList<Material>(chances.keySet());

							Collections.reverse(possibleResources);

							boolean isStone = true;

							for (Material spawnType : possibleResources) {

								int roll = TUMaths.rollRange(0, 99);

								if (roll <= chances.get(spawnType)) {
									drop.setType(spawnType);

									if (spawnType.equals(Material.REDSTONE)) {
										drop.setAmount(TUMaths.rollRange(2, 4));
									}

									if (spawnType.equals(Material.RAW_COPPER)) {
										drop.setAmount(2);
									}

									isStone = false;

									break;
								}

							}

							// With no ore hit, one of six filler blocks is chosen; case 4 repeats
							// the default of cobblestone.
							if (isStone) {

								Material stoneType = Material.COBBLESTONE;

								switch (TUMaths.rollRange(0, 5)) {
								case 0:
									stoneType = Material.DIORITE;
									break;
								case 1:
									stoneType = Material.ANDESITE;
									break;
								case 2:
									stoneType = Material.GRANITE;
									break;
								case 3:
									stoneType = Material.DIRT;
									break;
								case 4:
									stoneType = Material.COBBLESTONE;
									break;
								case 5:
									stoneType = Material.DEEPSLATE;
									break;
								}

								drop.setType(stoneType);

							}

							// Writes into whatever index getOutputSlot returns, replacing that
							// slot's contents.
							getInventory().setItem(getOutputSlot(), drop);

							// Power is drawn only when a drop was produced; a missing pickaxe
							// costs nothing here.
							getGrid().consumePower(this, getActionPower());
							setConsumingPower(true);
							mined++;

							if (playerNear) {
								playSound = true;
							}

						} else {

							if (playerNear) {
								spawnInactiveParticles();
							}

							setFailReason("Missing pickaxes");
						}
					}

					if (mode == 1 || (mode == 2 && m2PhysicalMining)) {

						if (getOutputSlot() == -1) {
							return;
						}

						if (cachedLayer == null) {
							cachedLayer = new ArrayList<Location>();
							firstCache = true;
						}

						// An empty layer means this call only scans the next layer; the dig
						// happens on a later call.
						if (cachedLayer.size() == 0) {

							if (firstCache) {
								firstCache = false;
							} else {
								lastY--;
								depth++;
							}

							// Y -64 is the world floor; in mode 2 reaching it hands over to the
							// virtual path instead of stopping.
							if (depth > configMaxDepth || lastY <= -64) {

								if (mode == 2) {
									m2PhysicalMining = false;
								} else {
									maxDepth = true;
								}

								return;
							}

							Location corner1 = getLocation();

							corner1.setY(lastY);
							// Offsets of 7 on each side make a 15 by 15 square centred on the
							// device, so 225 candidate positions.
							corner1.setX(corner1.getX() - 7);
							corner1.setZ(corner1.getZ() - 7);

							Location corner2 = getLocation();

							corner2.setX(corner2.getX() + 7);
							corner2.setZ(corner2.getZ() + 7);
							corner2.setY(lastY);

							cachedLayer = generateLocationsInArea(corner1, corner2);

							// Iterates a copy so that entries can be removed from cachedLayer
							// during the loop without a ConcurrentModificationException.
							ArrayList<Location> copy = new ArrayList<Location>(cachedLayer);

							for (Location location : copy) {

								Material type = location.getBlock().getType();

								// Drops air, fluids, bedrock, chests, furnaces, carpets, devices
								// and movers; the else branch also drops any block that has a
								// device, carpet or mover on top of it.
								if (type.equals(Material.AIR) || type.equals(Material.WATER)
										|| type.equals(Material.LAVA) || type.equals(Material.BEDROCK)
										|| type.equals(Material.CHEST) || type.equals(Material.FURNACE)
										|| type.equals(Material.BEDROCK) || type.toString().contains("CARPET")
										|| Device.getDevice(location) != null || Mover.isMover(location)) {

									cachedLayer.remove(location);
								} else {
									Location topLoc = location.getBlock().getRelative(BlockFace.UP).getLocation();

									if (Device.getDevice(topLoc) != null || topLoc.getBlock().getType().toString().contains("CARPET")
											|| Mover.isMover(topLoc)) {
										cachedLayer.remove(location);
									}

								}

							}

						} else {

							// Digs at most one block per call, walking the layer in order until a
							// block the best pickaxe can break is found.
							ItemStack pickaxe = getBestPickaxe();

							ItemStack stonePickaxe = getStonePickaxe();

							Location minedSpot = null;

							ArrayList<Location> skipped = new ArrayList<Location>();

							for (Location spot : cachedLayer) {

								if (pickaxe != null) {

									Material spotType = spot.getBlock().getType();

									boolean canBreak = canPickaxeBreak(pickaxe.getType(), spotType);

									// When a stone pickaxe can also break the block, it is the one
									// that takes the wear.
									if (stonePickaxe != null && canPickaxeBreak(stonePickaxe.getType(), spotType)) {
										pickaxe = stonePickaxe;
									}

									if (canBreak) {

										minedSpot = spot;

										MineUtil.damageItemStack(pickaxe, readLocation, getInventory(),
												MineMain.pickaxeDMG);

										Collection<ItemStack> blockDrops = new HashSet<ItemStack>();

										// Drops are cached per material in a static map, so the
										// first block of each type fixes the drop list for every
										// later block of that type on every miner.
										if (!cachedDrops.containsKey(spotType)) {

											cachedDrops.put(spotType, spot.getBlock().getDrops());
										}

										blockDrops = cachedDrops.get(spotType);

										for (ItemStack drop : blockDrops) {

											if (drop.getType().equals(Material.LAPIS_LAZULI)) {
												drop.setAmount(TUMaths.rollRange(4, 9));
											}
											
											if (drop.getType().equals(Material.RAW_COPPER)) {
												drop.setAmount(TUMaths.rollRange(2, 5));
											}

											if (drop.getType().equals(Material.REDSTONE)) {
												drop.setAmount(TUMaths.rollRange(4, 5));
											}

											getInventory().setItem(getOutputSlot(), drop);
										}

										// break block

										spot.getBlock().setType(Material.AIR);

										playSound = true;

										getGrid().consumePower(this, getActionPower());
										setConsumingPower(true);
										this.mined++;

										break;
									} else {
										// Blocks the pickaxe cannot break are taken out of the
										// layer so they are not tried again.
										skipped.add(spot);
									}

								} else {
									if (playerNear) {
										spawnInactiveParticles();
									}

									setFailReason("Missing pickaxes");
									break;
								}

							}

							if (skipped.size() > 0) {

								for (Location loc : skipped) {
									cachedLayer.remove(loc);
								}
							}

							if (minedSpot != null) {
								cachedLayer.remove(minedSpot);
							}
						}
					}

				}

			}

			if (playSound && TUMaths.isPlayerNearby(getLocation(), 32)) {
				Location loc = getLocation();

				loc.getWorld().playSound(loc, Sound.BLOCK_CALCITE_BREAK, 1.0F, 1.0F);
			}
		}
	}

	/**
	 * Diamond and netherite break everything but air and bedrock; iron stops only at obsidian;
	 * stone also fails on diamond, emerald, redstone and gold ores. For wood or gold, IRON_ORE
	 * fails because its name contains ORE without COAL, while COAL_ORE passes.
	 */
	private boolean canPickaxeBreak(Material pickType, Material mat) {

		if (mat.equals(Material.AIR) || mat.equals(Material.BEDROCK)) {
			return false;
		}

		if (pickType.equals(Material.DIAMOND_PICKAXE) || pickType.equals(Material.NETHERITE_PICKAXE)) {
			return true;
		}

		if (pickType.equals(Material.IRON_PICKAXE)) {

			if (mat.equals(Material.OBSIDIAN)) {
				return false;
			}

		}

		if (pickType.equals(Material.STONE_PICKAXE)) {

			if (mat.equals(Material.DIAMOND_ORE) || mat.equals(Material.DEEPSLATE_DIAMOND_ORE)) {
				return false;
			}

			if (mat.equals(Material.EMERALD_ORE) || mat.equals(Material.DEEPSLATE_EMERALD_ORE)) {
				return false;
			}

			if (mat.equals(Material.REDSTONE_ORE) || mat.equals(Material.DEEPSLATE_REDSTONE_ORE)) {
				return false;
			}

			if (mat.equals(Material.GOLD_ORE) || mat.equals(Material.DEEPSLATE_GOLD_ORE)) {
				return false;
			}

			if (mat.equals(Material.OBSIDIAN)) {
				return false;
			}

		}

		if (pickType.equals(Material.WOODEN_PICKAXE) || pickType.equals(Material.GOLDEN_PICKAXE)) {

			String mString = mat.toString();

			if (mString.contains("ORE") && !mString.contains("COAL")) {
				return false;
			}

			if (mat.equals(Material.OBSIDIAN)) {
				return false;
			}

		}

		return true;

	}

	private static HashMap<Material, Collection<ItemStack>> cachedDrops = new HashMap<Material, Collection<ItemStack>>();

	/**
	 * Collects valid input stacks whose type name contains PICKAXE, in input-slot order.
	 */
	private ArrayList<ItemStack> getPicks() {

		ArrayList<ItemStack> picks = new ArrayList<ItemStack>();

		for (ItemStack stack : getInputItems()) {

			if (TUItems.isValid(stack)) {

				if (stack.getType().toString().contains("PICKAXE")) {
					picks.add(stack);
				}

			}
		}
		return picks;

	}

	/**
	 * Keeps the first pickaxe and promotes it one tier at a time (wooden to anything, stone to
	 * iron, iron to diamond); for inputs iron then diamond the result is diamond. Returns null
	 * when there are no pickaxes.
	 */
	private ItemStack getBestPickaxe() {

		ItemStack best = null;

		for (ItemStack pickaxe : getPicks()) {

			if (best == null) {
				best = pickaxe;
			} else {

				if (best.getType().equals(Material.WOODEN_PICKAXE)
						&& !pickaxe.getType().equals(Material.WOODEN_PICKAXE)) {
					best = pickaxe;
				}

				if (best.getType().equals(Material.STONE_PICKAXE)
						&& pickaxe.getType().equals(Material.IRON_PICKAXE)) {
					best = pickaxe;
				}

				if (best.getType().equals(Material.IRON_PICKAXE)
						&& pickaxe.getType().equals(Material.DIAMOND_PICKAXE)) {
					best = pickaxe;
				}

			}

			// nothing beats netherite, stop searching
			if (best.getType().equals(Material.NETHERITE_PICKAXE)) {
				return best;
			}
		}
		return best;

	}

	private ItemStack getStonePickaxe() {

		// Returns the first stone pickaxe in the inputs, or null, so that the virtual path is
		// never affected by it.
		for (ItemStack stack : getInputItems()) {

			if (stack.getType().equals(Material.STONE_PICKAXE)) {
				return stack;
			}
		}

		return null;
	}

	/**
	 * Lists every block position in the inclusive box between the corners, in x then y then z
	 * order, all in the world of corner1. Two corners 14 apart on x and z at the same Y give 15*15
	 * = 225 locations.
	 */
	public static ArrayList<Location> generateLocationsInArea(Location corner1, Location corner2) {
		ArrayList<Location> locations = new ArrayList<Location>();

		int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
		int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
		int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());

		int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
		int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
		int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());

		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					locations.add(new Location(corner1.getWorld(), x, y, z));
				}
			}
		}

		return locations;
	}

	public ArrayList<String> extraInfoLore() {

		ArrayList<String> lore = new ArrayList<String>();

		lore.add(ChatColor.GOLD + "Gathered: " + ChatColor.WHITE + mined);

		// Shows MAX instead of a number once maxDepth has stopped the miner.
		if (!maxDepth) {
			lore.add(ChatColor.GOLD + "Drill Depth: " + ChatColor.WHITE + depth);
		} else {
			lore.add(ChatColor.GOLD + "Drill Depth: " + ChatColor.WHITE + "MAX");
		}

		int amount = 0;

		// cachedLayer is null after deserialization until the next dig, and then counts as 0.
		if (cachedLayer != null) {
			amount = cachedLayer.size();
		}

		lore.add(ChatColor.GOLD + "Current Layer: " + ChatColor.WHITE + amount);

		int mode = MineMain.getPlugin().getConfig().getInt("Miner Mode");

		// Marks the virtual stage of mode 2, which begins after physical mining hits the limit or
		// the floor.
		if (!m2PhysicalMining && mode == 2) {
			lore.add(ChatColor.WHITE + "Bedrock Mining Mode");
		}

		return lore;
	}

}
