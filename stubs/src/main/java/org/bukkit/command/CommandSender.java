// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	boolean isOp();

	boolean hasPermission(String permission);

	void sendMessage(String message);
}
