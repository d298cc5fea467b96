// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
	private final InventoryHolder holder;
	private final ItemStack[] items;
	private final String title;

	public Inventory(InventoryHolder holder, int size, String title) {
		this.holder = holder;
		this.items = new ItemStack[size];
		this.title = title;
	}

	public InventoryHolder getHolder() {
		return holder;
	}

	public int getSize() {
		return items.length;
	}

	/** The slots hold copies, as in Bukkit. */
	public void setItem(int slot, ItemStack item) {
		items[slot] = item == null ? null : item.clone();
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	public void setContents(ItemStack[] contents) {
		for (int slot = 0; slot < items.length; slot++)
			setItem(slot, slot < contents.length ? contents[slot] : null);
	}

	/** Fills similar stacks up to 64, then empty slots; returns what did not fit by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int index = 0; index < stacks.length; index++) {
			ItemStack stack = stacks[index];
			int amount = stack.getAmount();
			for (int pass = 0; pass < 2; pass++) {
				for (int slot = 0; slot < items.length && amount > 0; slot++) {
					if (pass == 0 ? !stack.isSimilar(items[slot]) : items[slot] != null) continue;
					if (items[slot] == null) {
						items[slot] = stack.clone();
						items[slot].setAmount(0);
					}
					int put = Math.min(amount, 64 - items[slot].getAmount());
					items[slot].setAmount(items[slot].getAmount() + put);
					amount -= put;
				}
			}
			if (amount > 0) {
				ItemStack rest = stack.clone();
				rest.setAmount(amount);
				left.put(index, rest);
			}
		}
		return left;
	}

	/** True if a stack of the same type, name and amount is in it. */
	public boolean contains(ItemStack item) {
		for (ItemStack stack : items)
			if (stack != null && stack.equals(item)) return true;
		return false;
	}

	/** Removes every stack of the same type, name and amount. */
	public void remove(ItemStack item) {
		for (int slot = 0; slot < items.length; slot++)
			if (item.equals(items[slot])) items[slot] = null;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(title + " (" + items.length + " slots):");
		for (int slot = 0; slot < items.length; slot++)
			if (items[slot] != null) text.append(" ").append(slot).append("=").append(items[slot]);
		return text.toString();
	}
}
