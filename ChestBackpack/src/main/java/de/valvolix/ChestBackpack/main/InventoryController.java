package de.valvolix.ChestBackpack.main;

import de.valvolix.ChestBackpack.Tools.InventoryStringDeSerializer;
import de.valvolix.ChestBackpack.Tools.Localize;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Listener for backpack inventories; its flusher writes the backpacks loaded in the API through
 * the plugin's DataHandler.
 */
@SuppressWarnings("deprecation")
public class InventoryController implements Listener{
	
	private ChestBackpack plugin = null;
	
	public MyRunnable flusher = null;
	
	private Localize local = null;
    final Lock lock = new ReentrantLock();
	
	public InventoryController(final ChestBackpack plugin){
		this.plugin = plugin;
		this.local = this.plugin.localStrings;
		//init MyRunnable
		this.flusher = new MyRunnable(this.plugin){
			@Override
			public void run() {
				lock.lock();
				UUID onlyUUID = (UUID) this.data.get("onlyUUID");
				ChestBackpack plugin = (ChestBackpack) this.params[0];
				Map<UUID, String> inventorys = null;
				String saveDataMessage = "";
				boolean saveData = true;
				try {
					if (onlyUUID == null) {
						//inventorys massenhaft speichern
						inventorys = ChestBackpack.getAPI().getInventoryStrings(null);
						saveDataMessage = "Try to save data...";
					}else{
						inventorys = new HashMap<UUID, String>();
						inventorys.put(onlyUUID, (String) this.data.get("onlyUuidInventory"));
						saveDataMessage = "Try to save backpack of " + onlyUUID.toString();
					}
					//log
					plugin.getLogger().info(saveDataMessage);
					saveData = plugin.dataHandler.saveData(inventorys);
				} catch (IOException | RuntimeException e) {
					// A failed save, a lost connection too, is reported and ends in the unlock below.
					e.printStackTrace();
					saveData = false;
				}
				//log
				if(saveData){
					plugin.getLogger().info("Data saved successfully");
				}else{
					plugin.getLogger().log(Level.SEVERE, "Failed to save data");
				}
				lock.unlock();
			}
		};
	}
	
	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event){
		
		//get inventoryHolder
		InventoryHolder holder = event.getInventory().getHolder();
		
		//is the Holder a Backpack
		if(holder instanceof Backpack){
			Backpack bp = (Backpack) holder;
			
			//is backpack editable?
			if(!bp.isEditable()){
				return;
			}
			
			//get inventory
			Inventory inv = event.getInventory();
			UUID uuid = event.getPlayer().getUniqueId();
			String invString = InventoryStringDeSerializer.InventoryToString(inv);
			// The inventory is the one the API holds, so closing only ends the open mark.
			this.plugin.openBackpacks.remove(uuid);
			this.plugin.getMyLogger().info(event.getPlayer().getName() + " closed backpack: " + invString);
		}else{
			return;
		}
	}
	
	@EventHandler
	public void onBlock(BlockPlaceEvent event){
		
		//get Player
		Player player = event.getPlayer();
		//wenn ein Rucksack gesetzt werden soll
		if(Backpack.isBackpack(event.getItemInHand())){
			//Rucksack wird nicht gesetzt
			event.setCancelled(true);
			//get numberOfSlots
			int numberofSlots = PermissionsController.numberOfSlots(player);
			//if player doesn't have permission return;
			if(numberofSlots == 0){
				player.sendMessage(ChatColor.RED + this.local.getLocalizedString("error.notAllowed"));
				return;
			}
			// The API opens it, marks it open and logs it.
			this.plugin.openBackpack(player);
		}
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event){
		//is editable
		if(!(event.getInventory().getHolder() instanceof Backpack)){
			return;
		}
		// Clicks in a read-only backpack are cancelled, so its contents cannot change.
		if(!((Backpack) event.getInventory().getHolder()).isEditable()){
			event.setCancelled(true);
		}
	}
	
	void flushData(UUID uuid){
		// A null UUID selects the full save. The cached string is taken now, so the flush keeps
		// these contents even if the entry is removed afterwards.
		// The task hands both to the flusher under lock, so a second call before this run cannot
		// overwrite them.
		final String invString = InventoryStringDeSerializer.InventoryToString(ChestBackpack.getAPI().intGetInventory(uuid));
		this.plugin.getServer().getScheduler().runTaskAsynchronously(this.plugin, () -> {
			this.lock.lock();
			this.flusher.data.put("onlyUUID", uuid);
			this.flusher.data.put("onlyUuidInventory", invString);
			this.flusher.run();
			this.lock.unlock();
		});
	}
	
	/**
	 * Marks the player in warmup, loads his backpack into the API on an async task and ends the
	 * mark warmup seconds later.
	 */
	void loadData(final UUID uuid, int warmup){
		this.plugin.warmup.put(uuid, true);
		this.plugin.getServer().getScheduler().runTaskAsynchronously(this.plugin, () -> {
			try {
				ChestBackpack.getAPI().getInventory(uuid);
			} catch (CannotLoadBackpackException e) {
				this.plugin.getMyLogger().log(Level.SEVERE, "Failed to load backpack of " + uuid);
				e.printStackTrace();
			}
		});
		this.plugin.getServer().getScheduler().runTaskLater(this.plugin, () -> this.plugin.warmup.remove(uuid), warmup * 20L);
	}
	
	void dropAllItems(Player player){
		//player uuid and the inventory
		UUID uuid = player.getUniqueId();
		// 54 is the largest slot count numberOfSlots returns, so contents of any permitted size
		// fit.
		// The copy leaves the API's inventory alone while its stacks drop.
		Inventory inv = InventoryStringDeSerializer.StringToInventory(InventoryStringDeSerializer.InventoryToString(ChestBackpack.getAPI().intGetInventory(uuid)), null, 54, "Backpack");
		//drop all items
		for(ItemStack is: inv.getContents()){
			if(is == null) continue;
			player.getWorld().dropItemNaturally(player.getLocation(), is);
			// Each dropped stack is also removed from the player's own inventory.
			player.getInventory().remove(is);
		}
		//set new inventory in inventare
		//original Zahl an Slots
		int numberofSlots = PermissionsController.numberOfSlots(player);
		// The cache then holds an empty backpack at the player's current slot count.
		ChestBackpack.getAPI().setInventory(uuid, ChestBackpack.getAPI().getEmptyInventory(numberofSlots));
	}
	
	void playerDisconnect(Player player){
	}
}
