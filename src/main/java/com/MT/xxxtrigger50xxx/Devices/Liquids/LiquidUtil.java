/*
 * Finds the devices joined to a block by pipes built from stone walls. From each wall block beside
 * the source it floods outward through blocks of that wall material or its matching polished
 * junction block. Each junction reached adds the adjacent devices that accept the requested
 * liquid. The scanned set is shared across the six starting faces, so pipe already walked from one
 * face is not queued again from another, apart from the start block itself. It also checks whether
 * a chunk carries the "OilChunk" marker.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class LiquidUtil {
	
	/**
	 * Built once when the class loads, from the plugin instance and the name "OilChunk".
	 */
	private static NamespacedKey oilKey = new NamespacedKey(MineMain.getPlugin(), "OilChunk");
	
	public static HashSet<Device> getConnectedDevices(Block source, Device.LiquidType liquidType) {
		HashSet<Device> attachedDevices = new HashSet<Device>();
		
		ArrayList<BlockFace> faces = new ArrayList<BlockFace>();
		faces.add(BlockFace.UP);
		faces.add(BlockFace.DOWN);
		faces.add(BlockFace.EAST);
		faces.add(BlockFace.WEST);
		faces.add(BlockFace.NORTH);
		faces.add(BlockFace.SOUTH);
		
		HashSet<Block> scannedPiping = new HashSet<Block>();
		ArrayList<Block> unscannedPiping = new ArrayList<Block>();
		
		for(BlockFace face : faces) {
			Block sourceBlock = source.getRelative(face);
			
			if(!isPipeBlock(sourceBlock)) {
				continue;
			}
			
			Material wallMat = sourceBlock.getType();
			Material junctionMat = getJunctionMaterial(wallMat);
			
			unscannedPiping.add(sourceBlock);
			
			// The limit applies per starting face and is only tested after a whole wave, so a wide
			// network can scan past 100 blocks. A block queued by two neighbours in one wave is
			// scanned and counted twice.
			int maxScans = 100;

			while(unscannedPiping.size() > 0) {
				
				for(Block block : new ArrayList<Block>(unscannedPiping)) {
					scannedPiping.add(block);
					unscannedPiping.remove(block);
					
					addCardinalPipes(block, unscannedPiping, scannedPiping, attachedDevices, liquidType, wallMat, junctionMat);
					
					maxScans--;
				}
				
				if(maxScans <= 0) {
					unscannedPiping.clear();
					break;
				}
			}
			
		}
		
		return attachedDevices;
	}
	
	/**
	 * Andesite and granite walls map to their polished stone; any other material, diorite wall
	 * included, falls back to polished diorite.
	 */
	private static Material getJunctionMaterial(Material mat) {
		if(mat.equals(Material.ANDESITE_WALL)) {
			return Material.POLISHED_ANDESITE;
		}
		if(mat.equals(Material.GRANITE_WALL)) {
			return Material.POLISHED_GRANITE;
		}
		return Material.POLISHED_DIORITE;
	}
	
	private static void addCardinalPipes(Block block, ArrayList<Block> unscannedPiping, HashSet<Block> scannedPiping,
			HashSet<Device> attachedDevices, Device.LiquidType liquidType, Material wallMat, Material junction) {
		checkFace(block, unscannedPiping, BlockFace.UP, scannedPiping, attachedDevices, liquidType, wallMat, junction);
		checkFace(block, unscannedPiping, BlockFace.DOWN, scannedPiping, attachedDevices, liquidType, wallMat, junction);
		checkFace(block, unscannedPiping, BlockFace.EAST, scannedPiping, attachedDevices, liquidType, wallMat, junction);
		checkFace(block, unscannedPiping, BlockFace.WEST, scannedPiping, attachedDevices, liquidType, wallMat, junction);
		checkFace(block, unscannedPiping, BlockFace.NORTH, scannedPiping, attachedDevices, liquidType, wallMat, junction);
		checkFace(block, unscannedPiping, BlockFace.SOUTH, scannedPiping, attachedDevices, liquidType, wallMat, junction);
	}
	
	private static void checkFace(Block block, ArrayList<Block> unscannedPiping, BlockFace face, HashSet<Block> scannedPiping, 
			HashSet<Device> attachedDevices, Device.LiquidType liquidType, Material wallMat, Material junctionType) {
		// The pipe continues only into the same wall material or its junction, so e.g. an andesite
		// pipe does not carry into a granite wall. Junctions are queued like walls, but only
		// junctions detect devices.
		Block scanTarget = block.getRelative(face);
		
		Material scanType = scanTarget.getType();
		if((scanType.equals(wallMat) || scanType.equals(junctionType)) && !scannedPiping.contains(scanTarget)) {
			unscannedPiping.add(scanTarget);
		}
		// Junction blocks connect the pipe to devices on any side
		if(scanType.equals(junctionType)) {
			checkConnectedDevice(scanTarget, BlockFace.UP, attachedDevices, liquidType);
			checkConnectedDevice(scanTarget, BlockFace.DOWN, attachedDevices, liquidType);
			checkConnectedDevice(scanTarget, BlockFace.EAST, attachedDevices, liquidType);
			checkConnectedDevice(scanTarget, BlockFace.WEST, attachedDevices, liquidType);
			checkConnectedDevice(scanTarget, BlockFace.NORTH, attachedDevices, liquidType);
			checkConnectedDevice(scanTarget, BlockFace.SOUTH, attachedDevices, liquidType);
		}
	}
	
	private static void checkConnectedDevice(Block block, BlockFace face, HashSet<Device> attachedDevices, Device.LiquidType liquidType) {
		Device device = Device.getDevice(block.getRelative(face).getLocation());
		if(device != null) {
			if(device.acceptsLiquid(liquidType) && !attachedDevices.contains(device)){
				attachedDevices.add(device);
			}
		}
	}
	
	/**
	 * Only the three wall materials start a scan, so a junction block directly beside the source
	 * does not.
	 */
	public static boolean isPipeBlock(Block block) {
		if(block.getType().equals(Material.DIORITE_WALL) || block.getType().equals(Material.ANDESITE_WALL) 
				|| block.getType().equals(Material.GRANITE_WALL)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only the presence of the key under the plugin's namespace is tested, not any value stored
	 * with it.
	 */
	public static boolean hasBeenScanned(Chunk chunk) {
		return chunk.getPersistentDataContainer().has(oilKey);
	}
	
}
