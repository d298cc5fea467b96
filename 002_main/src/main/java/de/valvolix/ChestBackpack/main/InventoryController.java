package de.valvolix.ChestBackpack.main;

import de.valvolix.ChestBackpack.Tools.Localize;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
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
 * Listener that keeps backpack contents in plugin.inventare and writes them to the database
 * through the flusher.
 */
@SuppressWarnings("deprecation")
public class InventoryController implements Listener{
	
	private ChestBackpack plugin = null;
	
	MyRunnable flusher = null;
	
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
				Connection coc = plugin.connector.getConnection();
				Map<UUID, String> inventorys = null;
				String saveDataMessage = "";
				if (onlyUUID == null) {
					//inventorys massenhaft speichern
					inventorys = new HashMap<UUID, String>(plugin.inventare);
					saveDataMessage = "Try to save data...";
				}else{
					inventorys = new HashMap<UUID, String>();
					inventorys.put(onlyUUID, (String) this.data.get("onlyUuidInventory"));
					saveDataMessage = "Try to save backpack of " + onlyUUID.toString();
				}
				//log
				plugin.getLogger().info(saveDataMessage);
				//check if connection lives
				try{
					//wenn ein Fehler auftritt, ist die Verbindung gekillt worden
					coc.createStatement().execute("SELECT COUNT(*) FROM `de.valvolix.ChestBackpack.Backpack`");
				}catch(SQLException e){
					plugin.getLogger().info("Connection timed out, try to reconnect...");
				}
				boolean saveData = true;
				//Alle Invs bearbeiten und speichern
				for(Map.Entry<UUID, String> entry : inventorys.entrySet()){
					//define Vars
					String uuid = entry.getKey().toString();
					String invString = entry.getValue();
					try{
						//Datensatz zählen
						Statement stmt = coc.createStatement();
						ResultSet rs = stmt.executeQuery("SELECT COUNT(*) AS `Anzahl` FROM `de.valvolix.ChestBackpack.Backpack` WHERE BpUUID = '" + uuid + "'");
						rs.next();
						//wenn dieser User keine Rücksackdaten bekommen hat
						if( rs.getInt("Anzahl") == 0 ){
							PreparedStatement ps = coc.prepareStatement("INSERT INTO `de.valvolix.ChestBackpack.Backpack` (`BpUUID`, `BpInvString`) VALUES (?,?)");
							ps.setString(1, uuid);
							ps.setString(2, invString);
							ps.executeUpdate();
						}else{
							PreparedStatement ps = coc.prepareStatement("UPDATE `de.valvolix.ChestBackpack.Backpack` SET `BpInvString`=? WHERE `BpUUID`=?");
							ps.setString(1, invString);
							ps.setString(2, uuid);
							ps.executeUpdate();
						}
					}catch(SQLException e){
						e.printStackTrace();
						saveData = false;
						// The first failed statement ends the loop, and the remaining entries are
						// not saved in this run.
						break;
					}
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
			this.plugin.inventare.put(uuid, invString);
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
			//get uuid
			UUID uuid = player.getUniqueId();
			//init Backpack
			Backpack bp = new Backpack();
			//get numberOfSlots
			int numberofSlots = PermissionsController.numberOfSlots(player);
			//if player doesn't have permission return;
			if(numberofSlots == 0){
				player.sendMessage(ChatColor.RED + this.local.getLocalizedString("error.notAllowed"));
				return;
			}
			// The slot count comes from the player's current permissions each time the backpack is
			// opened.
			Inventory inv = InventoryStringDeSerializer.StringToInventory(this.plugin.inventare.get(uuid), bp, numberofSlots, this.local.getLocalizedString("main.backpack"));
			//log
			this.plugin.getMyLogger().info(player.getName() +" opened backpack: "+ this.plugin.inventare);
			player.openInventory(inv);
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
		this.lock.lock();
		// A null UUID selects the full save. The cached string is taken now, so the flush keeps
		// these contents even if the entry is removed afterwards.
		this.flusher.data.put("onlyUUID", uuid);
		this.flusher.data.put("onlyUuidInventory", this.plugin.inventare.get(uuid));
		this.plugin.getServer().getScheduler().runTaskAsynchronously(this.plugin, this.flusher);
		this.lock.unlock();
	}
	
	void loadData(){
		Statement stmt;
		try {
			stmt = this.plugin.connector.getConnection().createStatement();
			ResultSet rs = stmt.executeQuery("SELECT * FROM `de.valvolix.ChestBackpack.Backpack`");
			//jeder gefindene Datensatz wird geladen
			while(rs.next()){
				this.plugin.inventare.put(UUID.fromString(rs.getString("BpUUID")), rs.getString("BpInvString"));
			}
		} catch (SQLException e) {
			this.plugin.getLogger().log(Level.SEVERE, "Error while load backpack data from database!");
			e.printStackTrace();
			// Any load failure disables the whole plugin.
			this.plugin.getServer().getPluginManager().disablePlugin(plugin);
		}
	}
	
	/**
	 * Returns false when no row exists. SQL errors go to the caller, which reports them to the
	 * player.
	 */
	boolean loadData(UUID uuid) throws SQLException{
		Statement stmt;
		stmt = this.plugin.connector.getConnection().createStatement();
		ResultSet rs = stmt.executeQuery("SELECT * FROM `de.valvolix.ChestBackpack.Backpack` WHERE `BpUUID` = '" + uuid.toString() + "'");
		//if no result found
		if ( !rs.next() ){
			return false;
		}else{
			//Save data
			this.plugin.inventare.put(UUID.fromString(rs.getString("BpUUID")), rs.getString("BpInvString"));
			return true;
		}
	}
	
	void dropAllItems(Player player){
		//player uuid and the inventory
		UUID uuid = player.getUniqueId();
		// 54 is the largest slot count numberOfSlots returns, so contents of any permitted size
		// fit.
		Inventory inv = InventoryStringDeSerializer.StringToInventory(this.plugin.inventare.get(uuid), null, 54, "Backpack");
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
		this.plugin.inventare.put(uuid, InventoryStringDeSerializer.InventoryToString(Bukkit.createInventory(null, numberofSlots)));
	}
	
	void playerDisconnect(Player player){
	}
}
