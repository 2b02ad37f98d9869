package com.MT.triggersUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A config file read as text lines, so that its comments survive. syncWithConfig adds the
 * top-level keys of the bundled defaults that the file lacks, with their comments.
 */
public class CommentedConfiguration {

	private final ArrayList<String> lines;

	private CommentedConfiguration(List<String> lines) {
		this.lines = new ArrayList<String>(lines);
	}

	public static CommentedConfiguration loadConfiguration(File file) {
		try {
			// A missing or unreadable file gives no lines, so every default key is appended.
			if(file.exists()) return new CommentedConfiguration(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new CommentedConfiguration(new ArrayList<String>());
	}

	/**
	 * Appends to the file every top-level key of defaults that it lacks, with the comment lines
	 * above it and its indented lines; the file's own keys, values and comments stay as they are.
	 */
	public void syncWithConfig(File file, InputStream defaults) throws IOException {
		if(defaults == null) return;
		ArrayList<String> defLines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(defaults, StandardCharsets.UTF_8))) {
			String line;
			while((line = reader.readLine()) != null) defLines.add(line);
		}
		// These are the top-level keys the file already has, compared without quotes.
		HashSet<String> present = new HashSet<String>();
		for(String line : lines) {
			String key = topLevelKey(line);
			if(key != null) present.add(key);
		}
		ArrayList<String> added = new ArrayList<String>();
		ArrayList<String> above = new ArrayList<String>();
		boolean copying = false;
		for(String line : defLines) {
			String key = topLevelKey(line);
			if(key != null) {
				// A key the file already has turns copying off, so the indented lines under it are
				// skipped too.
				copying = !present.contains(key);
				if(copying) {
					added.addAll(above);
					added.add(line);
					// The key is marked present so a key repeated in the defaults is added only
					// once.
					present.add(key);
				}
				// Comments and blank lines gathered since the last key belong to this key and are
				// dropped when it is not copied.
				above.clear();
			}else if(line.trim().isEmpty() || line.startsWith("#")) {
				// Comments after the last key of the defaults are never copied.
				above.add(line);
			}else if(copying) {
				// An indented line or a list item belongs to the key above it.
				added.add(line);
			}
		}
		// When nothing is missing, the file is not rewritten.
		if(added.isEmpty()) return;
		lines.addAll(added);
		if(file.getParentFile() != null) file.getParentFile().mkdirs();
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
	}

	/** The key of a "Key: value" line at the top level, or null for other lines. */
	private static String topLevelKey(String line) {
		if(line.isEmpty() || Character.isWhitespace(line.charAt(0)) || line.startsWith("#") || line.startsWith("-")) return null;
		int colon = line.indexOf(':');
		// Only a colon followed by a space or the end of the line ends the key. For example, "a:b:
		// c" gives the key "a:b".
		while(colon >= 0 && colon + 1 < line.length() && line.charAt(colon + 1) != ' ') {
			colon = line.indexOf(':', colon + 1);
		}
		// A colon at index 0 would make an empty key, and -1 means there is no colon.
		if(colon <= 0) return null;
		String key = line.substring(0, colon).trim();
		// Quoted keys are compared unquoted, so "'size': 3" gives the key size.
		if(key.length() >= 2 && (key.startsWith("\"") && key.endsWith("\"") || key.startsWith("'") && key.endsWith("'"))) {
			key = key.substring(1, key.length() - 1);
		}
		return key;
	}
}
