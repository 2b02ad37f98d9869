/*
 * Searches outward from a start location across connected rail blocks and collects every
 * TrainStation device standing on a visited block. findConnectedStations owns the pending stack
 * and the visited set, and it pops locations until the stack is empty. visit checks one block and
 * pushes the rail-type neighbours it finds at the same level, one block up or one block down.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class StationFinder {

	/**
	 * Cartography tables count as track, so the search steps onto them and continues past them.
	 */
	private static final Set<Material> RAIL_MATERIALS = new HashSet<>();

	static {
		RAIL_MATERIALS.add(Material.RAIL);
		RAIL_MATERIALS.add(Material.POWERED_RAIL);
		RAIL_MATERIALS.add(Material.DETECTOR_RAIL);
		RAIL_MATERIALS.add(Material.CARTOGRAPHY_TABLE);
	}
	private static final BlockFace[] ADJACENT_FACES = { BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST };

	/**
	 * New sets are made on each call, so the finder keeps no state between searches. The start
	 * block is examined whatever its material.
	 */
	public Set<TrainStation> findConnectedStations(Location startLocation) {
		Set<TrainStation> connectedStations = new HashSet<>();
		Set<Location> visited = new HashSet<>();
		ArrayDeque<Location> pending = new ArrayDeque<>();

		pending.push(startLocation);
		while (!pending.isEmpty()) {
			visit(pending.pop(), connectedStations, visited, pending);
		}
		return connectedStations;
	}

	private void visit(Location location, Set<TrainStation> connectedStations, Set<Location> visited, ArrayDeque<Location> pending) {
		// Each location is visited at most once, so loops in the track are not searched forever.
		if (visited.contains(location)) {
			return;
		}
		visited.add(location);

		Block block = location.getBlock();
		Device device = Device.getDevice(block.getLocation());
		if (device != null && device instanceof TrainStation) {
			connectedStations.add((TrainStation) device);
		}

		for (BlockFace face : ADJACENT_FACES) {
			Block adjacentBlock = block.getRelative(face);
			// For example, a non-rail block to the north leads to checking the block above it. If
			// that also fails, stepping -2 from there checks the block one level below the
			// original.
			if (!RAIL_MATERIALS.contains(adjacentBlock.getType())) {
				adjacentBlock = adjacentBlock.getRelative(BlockFace.UP);
			}
			if (!RAIL_MATERIALS.contains(adjacentBlock.getType())) {
				adjacentBlock = adjacentBlock.getRelative(0, -2, 0);
			}
			if (RAIL_MATERIALS.contains(adjacentBlock.getType())) {
				Location adjacentLocation = adjacentBlock.getLocation();
				// Queued for the caller's loop, not searched here, so a long line does not deepen the stack.
				pending.push(adjacentLocation);
			}
		}
	}
}
