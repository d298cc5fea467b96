// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends InventoryEvent {
	private final Player player;

	public InventoryCloseEvent(Player player, Inventory inventory) {
		super(inventory);
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
