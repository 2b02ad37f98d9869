// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.representer.Representer;

// YAML through snakeyaml; the comments of a loaded file are kept by path and written back on save
public class YamlConfiguration extends FileConfiguration {
	private final Map<String, List<CommentLine>> blockComments = new HashMap<>();
	private final Map<String, List<CommentLine>> inlineComments = new HashMap<>();
	private List<CommentLine> endComments;

	private static Yaml yaml() {
		LoaderOptions load = new LoaderOptions();
		load.setProcessComments(true);
		DumperOptions dump = new DumperOptions();
		dump.setProcessComments(true);
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// The indent is fixed at 2 here, while Bukkit's YamlConfiguration takes it from
		// options().indent(), whose default is 2.
		dump.setIndent(2);
		return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			// A failed load is printed to standard error here, while Bukkit logs it at SEVERE
			// through the server's logger.
			System.err.println("[SEVERE] Cannot load " + file + ": " + e);
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(reader);
		} catch (Exception e) {
			System.err.println("[SEVERE] Cannot load configuration from stream: " + e);
		}
		return config;
	}

	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object input;
		Node root;
		try {
			input = yaml().load(contents);
			root = yaml().compose(new StringReader(contents));
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		}
		if (input != null && !(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
		map.clear();
		blockComments.clear();
		inlineComments.clear();
		endComments = null;
		if (input != null) copy((Map<?, ?>) input, map);
		if (root instanceof MappingNode) {
			comments((MappingNode) root, "", true);
			endComments = root.getEndComments();
		}
	}

	private static void copy(Map<?, ?> from, Map<String, Object> to) {
		for (Map.Entry<?, ?> e : from.entrySet()) {
			if (e.getValue() instanceof Map) {
				Map<String, Object> section = new LinkedHashMap<>();
				copy((Map<?, ?>) e.getValue(), section);
				to.put(String.valueOf(e.getKey()), section);
			} else {
				to.put(String.valueOf(e.getKey()), e.getValue());
			}
		}
	}

	// reads (record) or puts back the comments of each key
	private void comments(MappingNode node, String prefix, boolean record) {
		for (NodeTuple t : node.getValue()) {
			Node k = t.getKeyNode(), v = t.getValueNode();
			String path = prefix + key(k);
			if (record) {
				if (k.getBlockComments() != null) blockComments.put(path, k.getBlockComments());
				if (v.getInLineComments() != null) inlineComments.put(path, v.getInLineComments());
			} else {
				k.setBlockComments(blockComments.get(path));
				if (!(v instanceof MappingNode)) v.setInLineComments(inlineComments.get(path));
			}
			if (v instanceof MappingNode) comments((MappingNode) v, path + ".", record);
		}
	}

	private static String key(Node k) {
		return k instanceof ScalarNode ? ((ScalarNode) k).getValue() : String.valueOf(k);
	}

	@Override
	public String saveToString() {
		if (map.isEmpty()) return "";
		Yaml yaml = yaml();
		Node root = yaml.represent(map);
		if (root instanceof MappingNode) {
			comments((MappingNode) root, "", false);
			root.setEndComments(endComments);
		}
		StringWriter out = new StringWriter();
		yaml.serialize(root, out);
		return out.toString();
	}
}
