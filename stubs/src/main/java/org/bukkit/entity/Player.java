// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class Player extends OfflinePlayer implements CommandSender {
	private final String name;
	private final Set<String> permissions;
	private final World world;
	private final Location location;
	private final Inventory inventory = new Inventory(null, 36, "Inventory");
	private Inventory open = null;

	/** The UUID comes from the name, as on a server in offline mode, so it stays the same after a restart. */
	public Player(String name, Set<String> permissions, World world) {
		super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		this.name = name;
		this.permissions = permissions;
		this.world = world;
		this.location = new Location(world, 0, 64, 0);
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return permissions.contains("op");
	}

	/** Operators hold every permission, as Bukkit's default for permissions nobody declares. */
	public boolean hasPermission(String permission) {
		return isOp() || permissions.contains(permission);
	}

	public void sendMessage(String message) {
		Bukkit.getServer().out.println("[" + name + "] " + message);
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Inventory getOpenInventory() {
		return open;
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return location;
	}

	public void openInventory(Inventory inventory) {
		closeInventory();
		open = inventory;
		Bukkit.getServer().out.println(name + " opens " + inventory);
	}

	public void closeInventory() {
		if (open == null) return;
		Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(this, open));
		open = null;
		Bukkit.getServer().out.println(name + " closed the inventory");
	}

	public void kickPlayer(String message) {
		Bukkit.getServer().out.println(name + " was kicked: " + message);
		Bukkit.getServer().quit(this);
	}
}
