// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
	public String getName() {
		return "CONSOLE";
	}

	public boolean isOp() {
		return true;
	}

	public boolean hasPermission(String permission) {
		return true;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().out.println("[CONSOLE] " + message);
	}
}
