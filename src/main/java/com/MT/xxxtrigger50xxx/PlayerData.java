/*
 * Saveable record of one player's technology research, keyed by the player's UUID string; onCreate
 * and getPlayer treat getFileName as that UUID. A static map holds one instance per UUID and is
 * filled by both the constructor and onCreate. Research runs as setCurrentResearch, then repeated
 * progressTech calls until the count reaches the amount of the tech's first requirement stack from
 * TechTree. At that point the tech is unlocked and the data is saved.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class PlayerData extends Saveable{

	private static final long serialVersionUID = -8485406521279459276L;
	/**
	 * The first instance registered for a UUID stays; later instances with the same key are not
	 * stored.
	 */
	private static HashMap<String, PlayerData>allPlayers = new HashMap<String, PlayerData>();
	private HashSet<String>unlockedTechs = new HashSet<String>();
	private String currentResearch = null;
	/**
	 * Units researched so far for each tech; an entry exists from setCurrentResearch until
	 * completion removes it.
	 */
	private HashMap<String, Integer>techProgression = new HashMap<String, Integer>();
	
	public PlayerData(String uuid) {
		super("Player Data", uuid);
		if(!allPlayers.containsKey(uuid)) {
			allPlayers.put(uuid, this);
		}
	}

	@Override
	public void onCreate(boolean isFirstTime) {
		if(!allPlayers.containsKey(getFileName())) {
			allPlayers.put(getFileName(), this);
		}
	}
	public static HashSet<PlayerData> getAllData(){
		return new HashSet<PlayerData>();
	}
	
	/**
	 * Returns null for a UUID not yet loaded; createPlayerData returns the existing entry or
	 * builds one.
	 */
	public static PlayerData getPlayerData(String uuid) {
		if(allPlayers.containsKey(uuid)) {
			return allPlayers.get(uuid);
		}
		return null;
	}
	public static PlayerData createPlayerData(String uuid) {
		if(allPlayers.containsKey(uuid)) {
			return allPlayers.get(uuid);
		}
		return new PlayerData(uuid);
	}
	
	/**
	 * A null tech means no requirement, so it counts as unlocked.
	 */
	public boolean hasTech(String technology) {
		if(technology == null)return true;
		return unlockedTechs.contains(technology);
	}
	public HashSet<String>getUnlockedTechs(){
		return new HashSet<String>(unlockedTechs);
	}
	public void unlockTech(String tech) {
		if(!unlockedTechs.contains(tech)) {
			unlockedTechs.add(tech);
		}
	}
	public String getCurrentResearch() {
		return currentResearch;
	}
	/**
	 * An existing count is kept, so switching back to a tech resumes its progress.
	 */
	public void setCurrentResearch(String tech) {
		currentResearch = tech;
		
		if(!techProgression.containsKey(currentResearch)) {
			this.techProgression.put(tech, 0);
		}
	}
	/**
	 * Returns a percentage of the first requirement stack's amount, rounded to one decimal and
	 * then truncated: 3 of 8 gives 37.5, returned as 37. A tech with no entry reports 0.
	 */
	public int getTechProgression(String tech) {
		if(techProgression.containsKey(tech)) {
			int needed = TechTree.getRequirementStacks(tech).get(0).getAmount();
			int progress = techProgression.get(tech);
			if(progress != 0) {
				return (int) TUMaths.roundDouble((progress/(needed*1D))*100D, 1);
			}else {
				return 0;
			}
		}else {
			return 0;
		}
	}
	
	/**
	 * Needs an entry in techProgression for the current research, which setCurrentResearch
	 * creates; otherwise unboxing null throws. On completion, the player is notified, then
	 * currentResearch is cleared (the message uses it) and the data is saved.
	 */
	public void progressTech() {
		if(currentResearch != null) {
			int needed = TechTree.getRequirementStacks(currentResearch).get(0).getAmount();
			// Each call adds one unit, so a requirement amount of 10 completes on the tenth call.
			int progress = techProgression.get(currentResearch)+1;
			techProgression.put(currentResearch, progress);
			if(progress >= needed) {
				techProgression.remove(currentResearch);
				unlockedTechs.add(currentResearch);
				Player player = getPlayer();
				if(player != null && player.isOnline()) {
					player.playSound(player, Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.5f, 1.1f);
					player.sendMessage(ChatColor.GREEN+"You've finished "+currentResearch+" research!");
				}
				currentResearch = null;
				save();
			}
		}
	}
	
	/**
	 * getFileName must be a valid UUID string, or UUID.fromString throws; an offline player gives
	 * null.
	 */
	public Player getPlayer() {
		Player player = Bukkit.getPlayer(UUID.fromString(getFileName()));
		if(player != null && player.isOnline()) {
			return player;
		}
		return null;
	}
}
