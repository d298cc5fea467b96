// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit;

public enum Material {
	CHEST, STONE, DIRT, DIAMOND, IRON_INGOT, BREAD, TORCH
}
