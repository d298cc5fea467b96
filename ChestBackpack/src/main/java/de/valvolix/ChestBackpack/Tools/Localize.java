package de.valvolix.ChestBackpack.Tools;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The texts players see, from a language file in the data folder ("group.key").
 */
public class Localize {
	private JavaPlugin plugin = null;
	private YamlConfiguration strings = new YamlConfiguration();
	
	public Localize(JavaPlugin plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Copies the jar's file into the data folder when it is not there, then reads it.
	 */
	public void setLanguageFile(String name) {
		File file = new File(plugin.getDataFolder(), name);
		if ( !file.exists() ) plugin.saveResource(name, false);
		strings = YamlConfiguration.loadConfiguration(file);
	}
	
	public String getLocalizedString(String key) {
		return strings.getString(key);
	}
}
