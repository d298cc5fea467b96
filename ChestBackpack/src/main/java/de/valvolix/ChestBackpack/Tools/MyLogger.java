/*
 * Appends timestamped lines to ChestBackpack.log in the data folder through one appending,
 * auto-flushing writer that lives from construction until closeLogFile; info simply forwards to
 * log at INFO level.
 */
package de.valvolix.ChestBackpack.Tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Appends timestamped lines to ChestBackpack.log in the data folder.
 */
public class MyLogger {
	private PrintWriter writer = null;
	
	public MyLogger(JavaPlugin plugin) throws IOException {
		// The folder is created first because FileWriter fails when the parent directory does not
		// exist yet.
		plugin.getDataFolder().mkdirs();
		writer = new PrintWriter(new FileWriter(new File(plugin.getDataFolder(), "ChestBackpack.log"), true), true);
	}
	
	public void info(String message) {
		log(Level.INFO, message);
	}
	
	public synchronized void log(Level level, String message) {
		writer.println("[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "] [" + level.getName() + "] " + message);
	}
	
	public void closeLogFile() throws IOException {
		writer.close();
	}
}
