// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static Player getPlayer(UUID uuid) {
		for (Player player : server.getOnlinePlayers())
			if (player.getUniqueId().equals(uuid)) return player;
		return null;
	}

	/**
	 * Only an exact, case-insensitive name matches here; Bukkit also falls back to a name prefix.
	 */
	public static Player getPlayer(String name) {
		for (Player player : server.getOnlinePlayers())
			if (player.getName().equalsIgnoreCase(name)) return player;
		return null;
	}

	public static OfflinePlayer getOfflinePlayer(UUID uuid) {
		Player player = getPlayer(uuid);
		return player != null ? player : new OfflinePlayer(uuid);
	}

	public static Inventory createInventory(InventoryHolder holder, int size) {
		return createInventory(holder, size, "Chest");
	}

	public static Inventory createInventory(InventoryHolder holder, int size, String title) {
		return new Inventory(holder, size, title);
	}
}
