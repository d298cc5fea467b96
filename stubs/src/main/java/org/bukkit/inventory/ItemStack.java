// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private int amount;
	private String displayName = null;

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public boolean hasItemMeta() {
		return displayName != null;
	}

	/** A copy, as in Bukkit: changes count once it is set again. */
	public ItemMeta getItemMeta() {
		return new ItemMeta(displayName);
	}

	public void setItemMeta(ItemMeta meta) {
		displayName = meta.getDisplayName();
	}

	/** Same type and name, any amount. */
	public boolean isSimilar(ItemStack other) {
		return other != null && type == other.type && Objects.equals(displayName, other.displayName);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ItemStack && isSimilar((ItemStack) other) && amount == ((ItemStack) other).amount;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, displayName);
	}

	@Override
	public ItemStack clone() {
		ItemStack copy = new ItemStack(type, amount);
		copy.displayName = displayName;
		return copy;
	}

	@Override
	public String toString() {
		return type + " x" + amount + (displayName == null ? "" : " '" + displayName + "'");
	}
}
