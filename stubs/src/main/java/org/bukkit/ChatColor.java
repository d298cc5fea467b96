// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit;

public enum ChatColor {
	RED('c'), BOLD('l');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
