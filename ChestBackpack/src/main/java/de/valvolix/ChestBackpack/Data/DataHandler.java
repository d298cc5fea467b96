package de.valvolix.ChestBackpack.Data;

import de.valvolix.ChestBackpack.Tools.InventoryStringDeSerializer;
import de.valvolix.ChestBackpack.main.Backpack;
import de.valvolix.ChestBackpack.main.ChestBackpack;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The one persistence class for both datamodes: the MySQL table `de.valvolix.ChestBackpack.Backpack`
 * (datamode mysql) or BackpackData.yml in the data folder, UUID -> inventory string (flatfile).
 */
public class DataHandler {
	private ChestBackpack plugin = null;
	private boolean mysql = false;
	private Connection connection = null;
	private File file = null;
	private YamlConfiguration data = null;
	
	public DataHandler(ChestBackpack plugin) {
		this.plugin = plugin;
		if ( "mysql".equals(plugin.getConfig().getString("datamode")) ) {
			mysql = true;
			connect();
		} else {
			file = new File(plugin.getDataFolder(), "BackpackData.yml");
			data = YamlConfiguration.loadConfiguration(file);
		}
	}
	
	/**
	 * Connects to the config's mysql server and creates the table when it is missing; on failure
	 * the connection stays null.
	 */
	private void connect() {
		this.connection = null;
		try {
			Class.forName("com.mysql.cj.jdbc.Driver");
			Connection connection = DriverManager.getConnection("jdbc:mysql://" + plugin.getConfig().getString("mysql.host") + ":" + plugin.getConfig().getInt("mysql.port") + "/" + plugin.getConfig().getString("mysql.database"), plugin.getConfig().getString("mysql.user"), plugin.getConfig().getString("mysql.password"));
			connection.createStatement().execute("CREATE TABLE IF NOT EXISTS `de.valvolix.ChestBackpack.Backpack` (`BpUUID` VARCHAR(36) NOT NULL PRIMARY KEY, `BpInvString` TEXT)");
			this.connection = connection;
		} catch (ClassNotFoundException | SQLException e) {
			plugin.getLogger().log(Level.SEVERE, "Cannot connect to MySQL database: " + e.getMessage());
		}
	}
	
	public boolean getMySQLReady() {
		return connection != null;
	}
	
	/**
	 * Puts the stored backpack into the API, or for a player with none an empty one of his slot
	 * count; a player who is not online gets 54 slots.
	 */
	public void loadBackpack(UUID uuid) throws SQLException, ClassNotFoundException, IOException {
		if ( !mysql ) {
			put(uuid, data.getString(uuid.toString()));
			return;
		}
		Statement stmt;
		stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT * FROM `de.valvolix.ChestBackpack.Backpack` WHERE `BpUUID` = '" + uuid.toString() + "'");
		//if no result found
		if ( !rs.next() ){
			put(uuid, null);
		}else{
			//Save data
			put(uuid, rs.getString("BpInvString"));
		}
	}
	
	/**
	 * Puts every stored backpack into the API.
	 */
	public void loadBackpack() throws SQLException, ClassNotFoundException, IOException {
		if ( !mysql ) {
			for (String key : data.getKeys(false)) {
				put(UUID.fromString(key), data.getString(key));
			}
			return;
		}
		Statement stmt;
		stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT * FROM `de.valvolix.ChestBackpack.Backpack`");
		//jeder gefindene Datensatz wird geladen
		while(rs.next()){
			put(UUID.fromString(rs.getString("BpUUID")), rs.getString("BpInvString"));
		}
	}
	
	private void put(UUID uuid, String invString) {
		int size = Bukkit.getPlayer(uuid) == null ? 54 : plugin.getInventorySize(uuid);
		if ( invString == null ) {
			plugin.setInventory(uuid, ChestBackpack.getAPI().getEmptyInventory(size));
		} else {
			plugin.setInventory(uuid, InventoryStringDeSerializer.StringToInventory(invString, new Backpack(), size, plugin.localStrings.getLocalizedString("main.backpack")));
		}
	}
	
	/**
	 * Saves UUID -> inventory string; in mysql mode the first failed statement ends the run and
	 * false is returned.
	 */
	public boolean saveData(Map<UUID, String> inventorys) throws IOException {
		if ( !mysql ) {
			for (Map.Entry<UUID, String> entry : inventorys.entrySet()) {
				data.set(entry.getKey().toString(), entry.getValue());
			}
			data.save(file);
			return true;
		}
		//check if connection lives
		try{
			//wenn ein Fehler auftritt, ist die Verbindung gekillt worden
			connection.createStatement().execute("SELECT COUNT(*) FROM `de.valvolix.ChestBackpack.Backpack`");
		}catch(SQLException e){
			plugin.getLogger().info("Connection timed out, try to reconnect...");
			connect();
		}
		boolean saveData = true;
		//Alle Invs bearbeiten und speichern
		for(Map.Entry<UUID, String> entry : inventorys.entrySet()){
			//define Vars
			String uuid = entry.getKey().toString();
			String invString = entry.getValue();
			try{
				//Datensatz zählen
				Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT COUNT(*) AS `Anzahl` FROM `de.valvolix.ChestBackpack.Backpack` WHERE BpUUID = '" + uuid + "'");
				rs.next();
				//wenn dieser User keine Rücksackdaten bekommen hat
				if( rs.getInt("Anzahl") == 0 ){
					PreparedStatement ps = connection.prepareStatement("INSERT INTO `de.valvolix.ChestBackpack.Backpack` (`BpUUID`, `BpInvString`) VALUES (?,?)");
					ps.setString(1, uuid);
					ps.setString(2, invString);
					ps.executeUpdate();
				}else{
					PreparedStatement ps = connection.prepareStatement("UPDATE `de.valvolix.ChestBackpack.Backpack` SET `BpInvString`=? WHERE `BpUUID`=?");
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
		return saveData;
	}
}
