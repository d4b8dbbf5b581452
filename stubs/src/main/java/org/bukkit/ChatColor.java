// Stand-in for the Bukkit server API: the colour codes that a message may hold.
package org.bukkit;

public enum ChatColor {
	RED('c'), AQUA('b'), YELLOW('e'), BLUE('9'), GREEN('a'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
