// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends InventoryEvent {
	private boolean cancelled = false;

	public InventoryClickEvent(Inventory inventory) {
		super(inventory);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
