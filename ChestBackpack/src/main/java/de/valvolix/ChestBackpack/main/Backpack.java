package de.valvolix.ChestBackpack.main;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * The holder of backpack inventories; a read-only one shows another player's backpack.
 */
public class Backpack implements InventoryHolder {
	private boolean editable = true;
	
	public Backpack() {
	}
	
	public Backpack(boolean editable) {
		this.editable = editable;
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	/**
	 * The backpack item is a chest named Backpack.
	 */
	public static boolean isBackpack(ItemStack item) {
		return item != null && item.getType() == Material.CHEST && item.hasItemMeta() && "Backpack".equals(item.getItemMeta().getDisplayName());
	}
	
	public static boolean containsBackpackItem(Inventory inventory) {
		for (ItemStack item : inventory.getContents()) {
			if ( isBackpack(item) ) return true;
		}
		return false;
	}
}
