// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public class OfflinePlayer {
	private final UUID uuid;

	public OfflinePlayer(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public boolean isOnline() {
		return getPlayer() != null;
	}

	public Player getPlayer() {
		return Bukkit.getPlayer(uuid);
	}

	public boolean hasPlayedBefore() {
		return Bukkit.server.seen.contains(uuid);
	}
}
