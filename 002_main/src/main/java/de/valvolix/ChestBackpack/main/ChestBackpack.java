package de.valvolix.ChestBackpack.main;

import de.valvolix.ChestBackpack.Tools.Localize;
import de.valvolix.ChestBackpack.Tools.MyLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldSaveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ChestBackpack extends JavaPlugin implements Listener {
	
	/**
	 * Cache of serialized backpack contents keyed by player UUID: filled on join, replaced when a
	 * backpack is closed, and removed on quit after its flush is queued.
	 */
	Map<UUID, String> inventare = new HashMap<UUID, String>();
	InventoryController invControl = null;
	DatabaseConnector connector = null;
	Localize localStrings = null;
	private MyLogger logger = null;
	
	@Override
	public void onEnable(){
		this.localStrings = new Localize(this);
		//Config
		getConfig().options().copyDefaults(true);
		saveConfig();
		//set local string file
		String langFile = getConfig().getString("language_file");
		this.localStrings.setLanguageFile(langFile);
		//Connect to MySQL
		this.connector = new DatabaseConnector(this);
		boolean mysqlReady = this.connector.connectMySQL();
		//wenn kein erfolg
		if(!mysqlReady){
			// Without a database the plugin stops here with invControl still null, so onDisable
			// skips the flush.
			getServer().getPluginManager().disablePlugin(this);
			return;
		}

		try {
			logger = new MyLogger(this);
		} catch (IOException e) {
			e.printStackTrace();
			//Plugin abschalten, da der Logger nicht genutzt werden kann
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		//BOs anlegen
		invControl = new InventoryController(this);
		//EventListener anmelden
		getServer().getPluginManager().registerEvents(this, this);
		getServer().getPluginManager().registerEvents(this.invControl, this);
	}
	
	MyLogger getMyLogger(){
		return this.logger;
	}

	@Override
	public void onDisable(){
		//INVs speichern
		if(this.invControl != null){
			getLogger().info("Flush data to database");
			// Clearing both keys makes the flusher save every cached backpack instead of the last
			// single player queued. Calling run() directly finishes the save on this thread before
			// the plugin stops, rather than scheduling it.
			this.invControl.flusher.data.put("onlyUUID", null);
			this.invControl.flusher.data.put("onlyUuidInventory", null);
			this.invControl.flusher.run();
		}
		if(this.logger != null){
			try {
				this.logger.closeLogFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		if(cmd.getName().equalsIgnoreCase("backpack")){
			// The command is handled in an async task; once the name matches, onCommand always
			// reports it as handled.
			getServer().getScheduler().runTaskAsynchronously(this, new CommandBackpack(this, sender, args));

			return true;
		}
		return false;
	}
	
	@EventHandler
	public void onPlayerJoin(final PlayerJoinEvent event){
		//wenn der Spieler noch nicht im Inv-Speicher ist wird er geladen oder erstellt
		if (!inventare.containsKey(event.getPlayer().getUniqueId())) {
			try{
				//try to load
				if( !invControl.loadData(event.getPlayer().getUniqueId()) ){
					//Anzahl der Slots
					int numberofSlots = PermissionsController.numberOfSlots(event.getPlayer());
					//wenn keine gespeicherte Kiste gefunden wurde
					inventare.put(event.getPlayer().getUniqueId(), InventoryStringDeSerializer.InventoryToString(Bukkit.createInventory(null, numberofSlots)));
				}
				if(this.getConfig().getBoolean("printLoginMessage")){
					event.getPlayer().sendMessage(this.localStrings.getLocalizedString("main.loaded"));
				}
				getMyLogger().info("Backpack of " + event.getPlayer().getName() + " loaded: " + inventare.get(event.getPlayer().getUniqueId()));
			}catch (IllegalArgumentException | SQLException e) {
				event.getPlayer().sendMessage("Failed to load backpack!!!!");
				getMyLogger().log(Level.SEVERE, "Failed to load backpack of " + event.getPlayer().getName());
				e.printStackTrace();
			}
		}
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){
		getLogger().info(event.getPlayer().getName() + " has disconnected");
		// flushData copies the cached string when it is called, so it must run before the entry is
		// removed below.
		this.invControl.flushData(event.getPlayer().getUniqueId());
		inventare.remove(event.getPlayer().getUniqueId());
	}
	
	@EventHandler
	public void onWorldSave(WorldSaveEvent event){
		// A null UUID makes the flusher save all cached backpacks.
		this.invControl.flushData(null);
	}
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event){
		// Items drop only for players holding chestbackpack.lostInvAtDeath who also carry a
		// backpack item.
		if( !PermissionsController.dropInventoryThroughDeath(event.getEntity()) ){
			return;
		}
		if( Backpack.containsBackpackItem(event.getEntity().getInventory()) ){
			this.invControl.dropAllItems(event.getEntity());
		}
	}
}
