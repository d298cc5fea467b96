package de.valvolix.ChestBackpack.Data;

import de.valvolix.ChestBackpack.main.ChestBackpack;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class MigrationTool {
	public MigrationTool(ChestBackpack plugin) {
		this.plugin = plugin;
	}
	
	ChestBackpack plugin = null;
	
	/**
	 * Migrate all data from flatfile to database
	 * @return true if migration was successful, false otherwise
	 */
	public boolean StartFlatfileToMySQLMigration() {
		// set migration mode true, all new joined players will be kicked
		plugin.MigrationMode = true;
		plugin.getLogger().info("[Migration] Set migration mode true, no players can connect more, wait 5 seconds for global kick");
		
		// wait time x in milliseconds for all connecting players to shutdown connection
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		
		// global kick over bukkit main thread
		plugin.getLogger().info("[Migration] Kick all players on server");
		// Player kicks must run on the main server thread, so they go through callSyncMethod. The
		// wait loop below only ends once that task has run, so this method must not be called from
		// the main thread.
		Future<String> future = Bukkit.getServer().getScheduler().callSyncMethod(plugin, new Callable<String>(){
			@Override
			public String call() throws Exception {
				ChestBackpack plugin = (ChestBackpack) Bukkit.getServer().getPluginManager().getPlugin("ChestBackpack");
				for (Player player : Bukkit.getServer().getOnlinePlayers()) {
					player.kickPlayer(plugin.localStrings.getLocalizedString("other.migrateKick"));
				}
				return null;
			}}
		);
		
		// Polls every 100 ms until the kick task has run. While MigrationMode is true, quit events
		// write nothing, so the flush below is what saves every inventory.
		while (!future.isDone()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		plugin.getLogger().info("[Migration] All players on server kicked");
		
		// flush all data to file and clear local list
		plugin.getLogger().info("[Migration] Flush all data to file and clear local list");
		// Both filter entries are set to null, which is the same pattern onDisable uses before
		// flushing everything.
		plugin.invControl.flusher.data.put("onlyUUID", null);
		plugin.invControl.flusher.data.put("onlyUuidInventory", null);
		plugin.invControl.flusher.run();
		plugin.clearInventorys();
		
		plugin.getLogger().info("[Migration] Start data migration");
		
		// load every backpack
		plugin.getLogger().info("[Migration] Load all backpack data");
		try {
			// This still runs in flatfile mode, so it reads the old file. The backpacks it puts in
			// memory are what the flush after the switch writes to MySQL. Because of that, it must
			// come before datamode changes.
			plugin.dataHandler.loadBackpack();
		} catch (SQLException | ClassNotFoundException | IOException e) {
			// Without every backpack loaded, the switch would lose the rest, so the migration stops here.
			plugin.getLogger().log(Level.SEVERE, "[Migration] Failed to load backpack data: " + e.getMessage());
			plugin.clearInventorys();
			plugin.MigrationMode = false;
			return false;
		}
		
		// set datamode to mysql
		plugin.getLogger().info("[Migration] Set datamode to 'mysql'");
		plugin.getConfig().set("datamode", "mysql");
		plugin.saveConfig();
		
		// create new data handler to check connection
		plugin.getLogger().info("[Migration] Initiante new DataHandler");
		plugin.dataHandler = new DataHandler(plugin);
		if ( !plugin.dataHandler.getMySQLReady() ) {
			plugin.getLogger().log(Level.SEVERE, "[Migration] Failed to connect to MySQL server, try a second time");
			
			// create a second time to check connection
			plugin.dataHandler = new DataHandler(plugin);
			if ( !plugin.dataHandler.getMySQLReady() ) {
				plugin.getLogger().log(Level.SEVERE, "[Migration] Failed to connect to MySQL server!");
				plugin.getLogger().info("[Migration] Migration of data failed, recreate old configuration");

				// On fallback, the loaded backpacks are dropped. BackpackData.yml has not been
				// renamed yet, so the flatfile handler still finds every backpack.
				plugin.clearInventorys();
				plugin.getConfig().set("datamode", "flatfile");
				plugin.saveConfig();
				plugin.dataHandler = new DataHandler(plugin);
				plugin.getLogger().info("[Migration] Old configuration recreated");
				
				plugin.MigrationMode = false;
				plugin.getLogger().info("[Migration] Set migration mode false, players can connect again");
				plugin.getLogger().info("[Migration] Migration finished");
				
				return false;
			}
		}
		
		// write all local backpacks to database
		plugin.getLogger().info("[Migration] Write data to database");
		plugin.invControl.flusher.data.put("onlyUUID", null);
		plugin.invControl.flusher.data.put("onlyUuidInventory", null);
		plugin.invControl.flusher.run();
		plugin.getLogger().info("[Migration] Writing has finished");
		
		// clear local data after writes all data to database
		plugin.getLogger().info("[Migration] Clear local data list");
		// Clearing the map makes later joins load backpacks from MySQL.
		plugin.clearInventorys();
		
		// rename old data file
		plugin.getLogger().info("[Migration] Rename old data file");
		// The name has one-second resolution. The rename happens only after the database write,
		// and a failed rename is only logged, so the method still returns true.
		String dateTime = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
		File oldFile = new File(plugin.getDataFolder(), "BackpackData.yml");
		File newFile = new File(plugin.getDataFolder(), "BackpackData_migrated_"+dateTime+".yml");
		if ( oldFile.renameTo(newFile) ) {
			// no action
		} else {
			plugin.getLogger().log(Level.WARNING, "[Migration] Failed to rename file");
		}
		
		// set migration mode false, players can connect again
		plugin.getLogger().info("[Migration] Set migration mode false, players can connect again");
		plugin.MigrationMode = false;
		
		plugin.getLogger().info("[Migration] Migration finished");
		return true;
	}
}
