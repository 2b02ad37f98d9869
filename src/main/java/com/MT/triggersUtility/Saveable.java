/*
 * Keeps every live Saveable in a static registry keyed by runtime class name and writes each one
 * with Java serialization to a .yml-named file under the plugin's Server Data/Saved folder. enable
 * must set the plugin before any path is built. At startup loadAll walks each subfolder
 * recursively, deserializes each file through load and registers the results; files that cannot be
 * read are deleted. saveAll writes everything at once, while delayedSaveAll spreads the saves one
 * per tick and skips some types.
 */
package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

public abstract class Saveable implements Serializable {
	/**
	 * Set at construction and serialized with the object, so after loading, the registry key is
	 * the class name stored in the file.
	 */
	private String type = getClass().getName();
	private String dataFolder;
	private String fileName;
	private boolean save;
	private boolean delete;
	private boolean loadOnStart;

	public Saveable(String dataFolderName, String fileName) {
		// register runs first, so onCreate(true) sees dataFolder and fileName still null, and
		// setLoadOnStart(true) below overrides any value onCreate set.
		register(true);
		this.dataFolder = dataFolderName;
		// A null name becomes a random UUID, so each such object gets its own file.
		if (fileName == null)
			this.fileName = UUID.randomUUID().toString();
		else
			this.fileName = fileName;
		this.save = true;
		this.delete = false;
		setLoadOnStart(true);
	}

	public void save() {
		String fileName = getFileName() + ".yml";
		String fileLocation = "Server Data/Saved/" + dataFolder + "/" + fileName;
		File file = new File(plugin.getDataFolder() + File.separator + fileLocation);
		file.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			// Writes the whole object graph with Java serialization despite the .yml extension;
			// static fields are not included, and errors are only printed.
			os.writeObject(this);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void register(boolean isFirstTime) {
		if (!savedTypes.containsKey(type)) {
			savedTypes.put(type, new ArrayList<>());
		}
		// There is no duplicate check, so registering the same object twice lists it twice and it
		// is saved twice.
		savedTypes.get(type).add(this);
		onCreate(isFirstTime);
	}

	public void remove() {
		if (!savedTypes.containsKey(type)) {
			savedTypes.put(type, new ArrayList<>());
		}
		// ArrayList.remove drops only the first matching entry.
		savedTypes.get(type).remove(this);
	}

	public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public File getFile() {
		String fileName = getFileName() + ".yml";
		String fileLocation = "Server Data/Saved/" + dataFolder + "/" + fileName;
		return new File(plugin.getDataFolder() + File.separator + fileLocation);
	}

	public boolean isLoadOnStart() {
		return loadOnStart;
	}

	public void setLoadOnStart(boolean loadOnStart) {
		this.loadOnStart = loadOnStart;
	}

	public abstract void onCreate(boolean isFirstTime);

	private static HashMap<String, ArrayList<Saveable>> savedTypes = new HashMap<String, ArrayList<Saveable>>();
	public static Plugin plugin;
	/**
	 * A running total of whole megabytes across all load calls, used only in the size message.
	 */
	private static long mbSize = 0;

	public static Saveable load(File file, boolean isStartup) {
		// Floored, so a 1.9 MB file counts as 1, and only files of 2 MB or more are reported.
		long mb = (long) Math.floor((file.length() / 1024.0 / 1024.0));
		mbSize += mb;
		if (mb > 1) {
			TUMaths.consoleMessage("FileSize is: " + mb + "mb for" + file.getName() + " All Saveables Total Size: " + mbSize);
		}
		Saveable saveable = null;
		try (FileInputStream fis = new FileInputStream(file)) {
			ObjectInputStream is = new ObjectInputStream(fis);
			Object object = is.readObject();
			is.close();
			fis.close();
			saveable = (Saveable) object;
			// At startup an object that is not marked to load on start stays unregistered but is
			// still returned, so scanDirectory counts it as loaded.
			if (isStartup) {
				if (saveable.isLoadOnStart()) {
					saveable.register(false);
				}
			} else {
				saveable.register(false);
			}
			return saveable;
		} catch (EOFException ex) {
			TUMaths.consoleMessage("Critical Error loading 0, removing this file. " + file.getPath(), ChatColor.RED);
			file.delete();
		} catch (FileNotFoundException e) {
			TUMaths.consoleMessage("Critical Error loading 1, removing this file. " + file.getPath(), ChatColor.RED);
			file.delete();
		} catch (IOException e) {
			// The path is also queued for a second delete attempt 20 ticks after loadAll finishes.
			deleteAfterLoaded.add(file.getPath());
			TUMaths.consoleMessage("Critical Error loading 2, removing this file. " + file.getPath(), ChatColor.RED);
			file.delete();
		} catch (ClassNotFoundException e) {
			deleteAfterLoaded.add(file.getPath());
			TUMaths.consoleMessage("Critical Error loading 3, removing this file. " + file.getPath(), ChatColor.RED);
			file.delete();
		}
		return null;
	}

	private static ArrayList<String> deleteAfterLoaded = new ArrayList<String>();

	public static void loadAll() {
		File file = new File(plugin.getDataFolder() + File.separator + "Server Data/Saved");
		if (!file.exists()) file.mkdirs();
		File[] files = file.listFiles();
		ArrayList<String> folders = new ArrayList<String>();
		for (File f : files) {
			folders.add(f.getName());
		}
		// Top-level plain files give a null listing and are skipped, so only files inside
		// subfolders are loaded.
		for (String folderName : new ArrayList<String>(folders)) {
			file = new File(plugin.getDataFolder() + File.separator + "Server Data/Saved/" + folderName);
			files = file.listFiles();
			if (files == null) continue;
			int loaded = 0;
			int skipped = 0;
			// The result is a "loaded::skipped" string, so "5::2" adds 5 loaded and 2 skipped.
			String result = scanDirectory(files);
			loaded += Integer.valueOf(result.split("::")[0]);
			skipped += Integer.valueOf(result.split("::")[1]);
			TUMaths.consoleMessage(ChatColor.GREEN + "[TUMATHS] " + ChatColor.WHITE + loaded + " saved objects from " + folderName + " loaded successfully & " + skipped + " were skipped!");
		}
		// Runs once, 20 ticks after loadAll, on the main thread.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {

			@Override
			public void run() {
				for (String filePath : deleteAfterLoaded) {
					File fileToDelete = new File(filePath);
					if (!fileToDelete.delete()) {
						TUMaths.consoleMessage("Failed to delete!");
					}
				}
			}

		}, 20);
	}

	/** Loads every file below the given files and returns "loaded::skipped" counts. */
	private static String scanDirectory(File[] files) {
		int loaded = 0;
		int skipped = 0;
		for (File f : files) {
			if (!f.isDirectory()) {
				if (load(f, true) != null) {
					loaded++;
				} else {
					skipped++;
				}
			} else {
				String result = scanDirectory(f.listFiles());
				loaded += Integer.valueOf(result.split("::")[0]);
				skipped += Integer.valueOf(result.split("::")[1]);
			}
		}
		return loaded + "::" + skipped;
	}

	public static void saveAll() {
		// Loops over copies of the keys and lists, so changes to the registry during the pass do
		// not disturb the loop.
		for (String type : new ArrayList<String>(savedTypes.keySet())) {
			for (Saveable saveable : new ArrayList<Saveable>(savedTypes.get(type))) {
				if (saveable.save) saveable.save();
				if (saveable.isDelete()) saveable.getFile().delete();
			}
		}
	}

	public static void delayedSaveAll() {
		long delay = 0;
		for (String type : new ArrayList<>(savedTypes.keySet())) {
			// Matching is by substring of the full class name, so a package name that contains one
			// of these words also excludes the type.
			if (type.contains("Shop") || type.contains("Achievement") || type.contains("Dailys") || type.contains("Wild") || type.contains("SLLogger") || type.contains("DataGenFile") || type.contains("TUItem") || type.contains("ZoneMessage")) continue;
			for (Saveable saveable : new ArrayList<Saveable>(savedTypes.get(type))) {
				// Each object gets the next tick, so 40 objects run at ticks 1 to 40 and the
				// message reports 2.0 seconds; each save writes the object's state at the time it
				// runs.
				delay++;
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					@Override
					public void run() {
						if (saveable.save) saveable.save();
						if (saveable.isDelete()) saveable.getFile().delete();
					}
				}, delay);
			}
		}
		double seconds = TUMaths.roundDouble(delay / 20.0, 2);
		TUMaths.consoleMessage("All saveables will be saved in " + seconds + " seconds!");
	}

	/**
	 * type must be the full class name as registered; the first object with a matching file name
	 * wins, and null is returned if none matches.
	 */
	public static Saveable getSaveable(String type, String fileName) {
		if (savedTypes.containsKey(type)) {
			for (Saveable saveable : new ArrayList<Saveable>(savedTypes.get(type))) {
				if (saveable.getFileName().equals(fileName)) {
					return saveable;
				}
			}
		}
		return null;
	}
	
	public static File findFile(String directory, String fileName) {
		return new File(plugin.getDataFolder() + File.separator + "Server Data/Saved/" + directory + "/" + fileName + ".yml");
	}

	public static Plugin getPlugin() {
		return plugin;
	}

	public static void enable(Plugin p) {
		plugin = p;
	}

	/**
	 * Changing this makes existing files fail to deserialize, and load then deletes them.
	 */
	private static final long serialVersionUID = -4312014567094463973L;

	public String getFileName() {
		return fileName;
	}

	/** Only use this if you know what you are doing */
	public void setFileNameIKnowWhatImDoing(String fileName) {
		// Later saves and getFile use the new name, while the file under the old name is left in
		// place.
		this.fileName = fileName;
	}

	public void delete() {
		// Unregisters the object first, so saveAll will not write it again, then removes its file.
		this.remove();
		this.getFile().delete();
	}
}
