// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void dropItemNaturally(Location location, ItemStack item) {
		Bukkit.server.out.println("Dropped " + item + " at " + location);
	}
}
