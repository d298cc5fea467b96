package de.valvolix.ChestBackpack.Tools;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Turns an inventory into a string and back: "slot:MATERIAL:amount;" for every stack.
 */
public class InventoryStringDeSerializer {
	public static String InventoryToString(Inventory inventory) {
		if ( inventory == null ) return null;
		StringBuilder invString = new StringBuilder();
		ItemStack[] contents = inventory.getContents();
		for (int slot = 0; slot < contents.length; slot++) {
			if ( contents[slot] == null ) continue;
			invString.append(slot).append(':').append(contents[slot].getType().name()).append(':').append(contents[slot].getAmount()).append(';');
		}
		return invString.toString();
	}
	
	/**
	 * An empty inventory for null; a stack whose slot the size does not hold goes to a free slot.
	 */
	public static Inventory StringToInventory(String invString, InventoryHolder holder, int size, String title) {
		Inventory inventory = Bukkit.createInventory(holder, size, title);
		if ( invString == null ) return inventory;
		for (String stack : invString.split(";")) {
			if ( stack.isEmpty() ) continue;
			String[] parts = stack.split(":");
			int slot = Integer.parseInt(parts[0]);
			ItemStack item = new ItemStack(Material.valueOf(parts[1]), Integer.parseInt(parts[2]));
			if ( slot < size ) inventory.setItem(slot, item);
			else inventory.addItem(item);
		}
		return inventory;
	}
}
