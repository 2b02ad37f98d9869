// Stand-in for the game server's API (Bukkit 1.20.4), not the real server: see README.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only eleven constants exist here. The real enum also has others, such as BLUE and RESET.
	 */
	BLACK('0'), DARK_AQUA('3'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f'), BOLD('l'), ITALIC('o');

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return new String(new char[] {COLOR_CHAR, code});
	}

	public static String stripColor(String input) {
		return input == null ? null : input.replaceAll("(?i)\u00A7[0-9A-FK-ORX]", "");
	}

	public static String translateAlternateColorCodes(char alt, String text) {
		char[] b = text.toCharArray();
		for (int i = 0; i < b.length - 1; i++) {
			if (b[i] == alt && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) > -1) {
				b[i] = COLOR_CHAR;
				b[i + 1] = Character.toLowerCase(b[i + 1]);
			}
		}
		return new String(b);
	}
}
