package de.valvolix.ChestBackpack.main;

import de.valvolix.ChestBackpack.Tools.InventoryStringDeSerializer;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps loaded backpack inventories per player UUID. Mutating methods take lock; the private
 * overloads skip it for callers that already hold it.
 */
public class ChestBackpackAPI {
	public ChestBackpackAPI(ChestBackpack plugin) {
		this.plugin = plugin;
	}
	
	private ChestBackpack plugin = null;
	
	// guards access to the inventory map
	private final Lock lock = new ReentrantLock();
	
	/*
	 * Geladene Rucksackinventare je Spieler-UUID.
	 */
	private Map<UUID, Inventory> inventare = new HashMap<UUID, Inventory>();
	
	private void log(Level level, String message) {
		plugin.getMyLogger().log(level, "[API] "+message);
	}
	
	private void info(String message) {
		log(Level.INFO, message);
	}
	
	private void error(String message) {
		log(Level.SEVERE, message);
	}
	
	void initBackpack(UUID uuid) {
	}
	
	Inventory intGetInventory(UUID uuid) {
		return inventare.get(uuid);
	}
	
	void intSetInventory(UUID uuid, Inventory inventory) {
		lock.lock();
		inventare.put(uuid, inventory);
		lock.unlock();
	}
	
	void intRemoveInventory(UUID uuid) {
		lock.lock();
		inventare.remove(uuid);
		lock.unlock();
	}
	
	boolean intContainsKey(UUID uuid) {
		return inventare.containsKey(uuid);
	}
	
	void intClear() {
		lock.lock();
		inventare.clear();
		lock.unlock();
	}
	
	/**
     * Gets the backpack inventory of a player, loading it through the data handler if it is not loaded yet
     * 
     * @param uuid - the UUID of the player from which you want to get the backpack inventory
     * @throws CannotLoadBackpackException - is thrown if backpack cannot be loaded.
     * @return the inventory of the player, or null if none is available after loading
     */
	public Inventory getInventory(UUID uuid) throws CannotLoadBackpackException {
		return getInventory(uuid, true);
	}
	
	/**
	 * Callers that already hold lock pass false. If loading stores the inventory through
	 * setInventory on this thread, the ReentrantLock lets it re-acquire the lock. The result is
	 * null if loading put nothing in the map.
	 */
	private Inventory getInventory(UUID uuid, boolean locking) throws CannotLoadBackpackException {
		try {
			info("Try to get inventory of "+uuid.toString());
			if ( locking ) lock.lock();
			
			if ( !inventare.containsKey(uuid) )
				plugin.dataHandler.loadBackpack(uuid);
			
			Inventory inventory = inventare.get(uuid);
			if ( locking ) lock.unlock();
			return inventory;

		} catch (SQLException | ClassNotFoundException | IOException | RuntimeException e) {
			error("Cannot load backpack of "+uuid.toString()+". "+e.getMessage());
			if ( locking ) lock.unlock();
			throw new CannotLoadBackpackException(uuid, e);
		}
	}
	
    /**
     * Erstellt ein neues, leeres Backpackinventar mit der angegebenen Anzahl Slots.
     *
     * @param size - Anzahl Slots, die das Inventar haben soll.
     * @return das erstellte Inventar mit einem Backpack als InventoryHolder, oder null bei 0 Slots.
     */
	public Inventory getEmptyInventory(int size){
		// Zero slots means no backpack rights. Otherwise Bukkit expects a multiple of 9, for
		// example 27.
		if ( size == 0 ) return null;
        return Bukkit.createInventory(new Backpack(), size, plugin.localStrings.getLocalizedString("main.backpack"));
	}
	
	/*
	 * expert method, no public
	 */
    private void setInventory(UUID uuid, Inventory inventory, boolean setLock) {
    	if ( setLock ) lock.lock();
    	
    	inventare.put(uuid, inventory);
    	
    	if ( setLock ) lock.unlock();
    }
    public void setInventory(UUID uuid, Inventory inventory) {
    	setInventory(uuid, inventory, true);
    }
    
    /**
     * Checks run in this order and the first failure wins: 1 offline, 2 no slots, 3 warmup, 4
     * already open, 0 opened. Every early return releases lock.
     */
    public int openBackpack(UUID uuid) throws CannotLoadBackpackException {
    	lock.lock();
    	
    	info("Try to open backpack of "+uuid.toString());
    	if ( !Bukkit.getOfflinePlayer(uuid).isOnline() ) {
    		log(Level.WARNING, "Cannot open backpack of "+uuid.toString()+", because player is offline");
    		lock.unlock();
    		return 1;
    	} else if ( backpackSize(uuid) == 0 ) {
    		log(Level.WARNING, "Cannot open backpack of "+uuid.toString()+", because he has no rights to use backpack");
    		lock.unlock();
    		return 2;
    	} else if ( plugin.warmup.containsKey(uuid) ) {
    		log(Level.WARNING, "Cannot open backpack of "+uuid.toString()+", because he is in warmup");
    		lock.unlock();
    		return 3;
    	} else if ( plugin.openBackpacks.containsKey(uuid)){
    		log(Level.WARNING, "Cannot open backpack of "+uuid.toString()+", because backpack is already open");
    		lock.unlock();
    		return 4;
    	}
    	
		// The open mark is set before loading, so addItemStack waits while it is present.
		plugin.openBackpacks.put(uuid, new Date());
        Inventory inventory; 
		try {
			inventory = getInventory(uuid, false);
		} catch (CannotLoadBackpackException e) {
			lock.unlock();
			throw e;
		}
        Bukkit.getPlayer(uuid).openInventory(inventory);
        
        log(Level.INFO, "Opened backpack of "+uuid.toString());
        
		lock.unlock();
        return 0;
    }
    
    public int backpackSize(UUID uuid) {
		info("Get backpack size of "+uuid.toString());
		return PermissionsController.numberOfSlots( Bukkit.getPlayer(uuid) );
    }
    
	public boolean isOpen(UUID uuid) {
		info("Get information if backpack of "+uuid.toString()+" is open");
		return plugin.openBackpacks.containsKey(uuid);
	}
	
	public ItemStack addItemStack(UUID uuid, ItemStack itemstack) throws CannotLoadBackpackException {
		lock.lock();
		
		info("Try to add ItemStack to backpack of " + uuid.toString());

        // Waits in 250 ms steps until the backpack is no longer marked open. It then marks it
        // itself, so isOpen reports true during the change.
        // lock is let go during each step.
        while (isOpen(uuid)) {
        	lock.unlock();
        	try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
			}
        	lock.lock();
        }
        plugin.openBackpacks.put(uuid, new Date());
		
        Inventory inv = null;
		try {
			inv = getInventory(uuid, false);
		} catch (CannotLoadBackpackException e) {
			lock.unlock();
			throw e;
		}
        
		// addItem returns the part that did not fit, keyed by argument index. With a single
		// argument, there is at most one entry.
		HashMap<Integer, ItemStack> map = inv.addItem(itemstack);
		
		setInventory(uuid, inv, false);
        plugin.openBackpacks.remove(uuid);
        
		lock.unlock();
		
		if (map.isEmpty()) // Itemstack hat in den Rucksack gepasst
			return null;
		else // Itemstack passt nicht mehr in den Rucksack rein
			return (ItemStack) map.values().toArray()[0];
	}
	
	public boolean containsItemStack(UUID uuid, ItemStack itemstack) throws CannotLoadBackpackException {
		Inventory inv = getInventory(uuid);
		return inv.contains(itemstack);
	}
	
	public boolean hasBackpackItem(UUID uuid) {
		OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
		
		// getPlayer() is only reached when the player is online.
		if ( !player.hasPlayedBefore() )
			return false;
		else if ( !player.isOnline() )
			return false;
		else {
			return Backpack.containsBackpackItem( player.getPlayer().getInventory() );
		}
	}
	
	/**
	 * null serialises every loaded backpack. A given UUID yields exactly one entry, whether or not
	 * it is loaded. The snapshot is built under lock.
	 */
	Map<UUID, String> getInventoryStrings(UUID uuid) throws IOException {
		lock.lock();
		Map<UUID, String> inventorys = new HashMap<UUID, String>();
		if ( uuid != null ) {
			inventorys.put(uuid, InventoryStringDeSerializer.InventoryToString(inventare.get(uuid)));
		} else {
			for (Map.Entry<UUID, Inventory> entry : inventare.entrySet()) {
				inventorys.put(entry.getKey(), InventoryStringDeSerializer.InventoryToString(entry.getValue()));
			}
		}
		lock.unlock();
		return inventorys;
	}
}
