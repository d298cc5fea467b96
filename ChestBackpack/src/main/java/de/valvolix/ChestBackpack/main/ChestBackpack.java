package de.valvolix.ChestBackpack.main;

import de.valvolix.ChestBackpack.Data.DataHandler;
import de.valvolix.ChestBackpack.Tools.Localize;
import de.valvolix.ChestBackpack.Tools.MyLogger;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldSaveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public class ChestBackpack extends JavaPlugin implements Listener {
	public Map<UUID, Boolean> warmup = new HashMap<UUID, Boolean>();
	public InventoryController invControl = null;
	public Localize localStrings = null;
	public DataHandler dataHandler = null;
	private MyLogger logger = null;
	private UpdateChecker updateChecker = null;
	
	Map<UUID, Date> openBackpacks = new HashMap<UUID, Date>();
	
	// public API variabel
	private static ChestBackpackAPI api = null;
	
	/*
	 * If migration mode is true, joining players are kicked and no data is written when players quit
	 */
	public boolean MigrationMode = false;
	
	@Override
	public void onEnable() {
		localStrings = new Localize(this);
		
		// Save config file to disk if necessary and set defaults
		getConfig().options().copyDefaults(true);
		// Writes the defaults into config.yml, so missing keys appear on disk.
		saveConfig();
		
		// Load locale file
		String langFile = getConfig().getString("language_file");
		localStrings.setLanguageFile(langFile);
		
		// test for data mode
		switch ( getConfig().getString("datamode") ) {
		case "mysql":
			getLogger().info("Use MySQL database");
			break;
		case "flatfile":
			getLogger().info("Use flatfile as database");
			break;
		default:
			// An unknown value only logs a warning and is not rewritten. The mysql check below
			// matches only the exact string "mysql".
			getLogger().log(Level.WARNING, "No valid data mode found in config.yml, using flatfile now");
		}
		
		dataHandler = new DataHandler(this);
		
		// if mysql mode on and mysql is not ready disable plugin
		if ( "mysql".equals(getConfig().getString("datamode")) && (dataHandler.getMySQLReady() == false) ) {
			// Returning here skips registering listeners, so no events reach a plugin without a
			// working database.
			// Without a database the plugin stops here with invControl still null, so onDisable
			// skips the flush.
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		// Init a new logger
		try {
			logger = new MyLogger(this);
		} catch (IOException e) {
			// there are problems in creation of log file
			e.printStackTrace();
			//Plugin abschalten, da der Logger nicht genutzt werden kann
			getServer().getPluginManager().disablePlugin(this);
			return;
		}

		// Bukkit methods
		invControl = new InventoryController(this);
		api = new ChestBackpackAPI(this);
		
		// Listeners are registered only after invControl and api exist, because the handlers use
		// both.
		getServer().getPluginManager().registerEvents(this, this);
		getServer().getPluginManager().registerEvents(invControl, this);
		
		// run update checker asynchronously
		updateChecker = new UpdateChecker(this);
		getServer().getScheduler().runTaskAsynchronously(this, updateChecker);
	}
	
	MyLogger getMyLogger() {
		return logger;
	}
	
	public void onDisable() {
		//INVs speichern
		if(this.invControl != null){
			getLogger().info("Flush data to database");
			// Clearing both keys makes the flusher save every cached backpack instead of the last
			// single player queued. Calling run() directly finishes the save on this thread before
			// the plugin stops, rather than scheduling it.
			invControl.flusher.data.put("onlyUUID", null);
			invControl.flusher.data.put("onlyUuidInventory", null);
			// Flushes every loaded backpack at shutdown, using the same null filters as the migration.
			invControl.flusher.run();
		}
		if(this.logger != null){
			try {
				logger.closeLogFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	Date lastMigrateInquiry = null;
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		if (cmd.getName().equalsIgnoreCase("backpack")){
			// The command work runs on an async task. Returning true right away keeps Bukkit from
			// printing the usage text.
			// The command is handled in an async task; once the name matches, onCommand always
			// reports it as handled.
			getServer().getScheduler().runTaskAsynchronously(this, new CommandBackpack(this, sender, args));
			return true;
		}
		return false;	
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		// if migration mode is true all players will be kicked
		if (MigrationMode == true) {
			// This catches players who connect after the migration's global kick.
			event.getPlayer().kickPlayer(localStrings.getLocalizedString("other.migrateKick"));
			return;
		}
		
		// test if backpack data is loaded and then get an warmup time x to next open
		if ( !getAPI().intContainsKey(event.getPlayer().getUniqueId()) ) {
			int warmup = getConfig().getInt("backpackWarmUp");
			invControl.loadData(event.getPlayer().getUniqueId(), warmup);
			if(this.getConfig().getBoolean("printLoginMessage")){
				event.getPlayer().sendMessage(this.localStrings.getLocalizedString("main.loaded"));
			}
		}
		
		// if player op show inform about update if available
		if ( event.getPlayer().isOp() ) {
			if (updateChecker.noticeString.equals("") == false) {
				event.getPlayer().sendMessage(""+ChatColor.RED+ChatColor.BOLD+updateChecker.noticeString);
			}
		}
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		// if migration mode is true write no data to game directories
		if (MigrationMode == true) {
			// The migration flushes and clears the map itself, so a quit must not write or remove
			// entries meanwhile.
			return;
		}
			
		getLogger().info(event.getPlayer().getName() + " has disconnected");
		
		// Ausloggen speichert die letzte Version der Backpackinventare,
		// der Eintrag aus der Liste wird gelöscht.
		// flushData copies the cached string when it is called, so it must run before the entry is
		// removed below.
		invControl.flushData(event.getPlayer().getUniqueId());
		getAPI().intRemoveInventory(event.getPlayer().getUniqueId());
	}
	
	@EventHandler
	public void onWorldSave(WorldSaveEvent event) {
		// Speichere alle Daten.
		// A null UUID makes the flusher save all cached backpacks.
		invControl.flushData(null);
	}
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) {
		// Nur verarbeiten, wenn laut Berechtigungen das Inventar beim Tod fallen gelassen wird;
		// dann werden die Backpackitems gesondert fallen gelassen.
		if (!PermissionsController.dropInventoryThroughDeath(event.getEntity())) return;

		// Backpack items are dropped separately, and only when the permission check allows
		// dropping on death.
		// Items drop only for players holding chestbackpack.lostInvAtDeath who also carry a
		// backpack item.
		if (Backpack.containsBackpackItem(event.getEntity().getInventory())) {
			invControl.dropAllItems(event.getEntity());
		}		
	}
	
	public static ChestBackpackAPI getAPI() {
		return api;
	}
	
	
	void openBackpack(Player player) {
		UUID uuid = player.getUniqueId();
		try {			
			int result = ChestBackpack.getAPI().openBackpack(uuid);
			// There is no case for 4 (already open), so in that case the player gets no message.
			switch ( result ) {
			case 0:
				// successfully open
				getMyLogger().info(player.getName()+" opened backpack");
				break;
			case 1:
				// player is offline
				// no action
				break;
			case 2:
				player.sendMessage(ChatColor.RED+localStrings.getLocalizedString("error.notAllowed"));
				break;
			case 3:
				player.sendMessage(ChatColor.RED+localStrings.getLocalizedString("error.cannotOpenWarmup"));
				break;
			}
		} catch (CannotLoadBackpackException e) {
			player.sendMessage(ChatColor.RED+localStrings.getLocalizedString("error.errorOccured"));
			getMyLogger().log(Level.SEVERE, "Failed to open backpack of "+player.getName()+". Show server log for detailed error.");
			e.printStackTrace();
		}
	}

	public void clearInventorys() {
		getAPI().intClear();
	}
	
	public void setInventory(UUID uuid, Inventory inv) {
		getAPI().setInventory(uuid, inv);
	}
	
	public int getInventorySize(UUID uuid) {
		return PermissionsController.numberOfSlots( Bukkit.getPlayer(uuid) );
	}
}
