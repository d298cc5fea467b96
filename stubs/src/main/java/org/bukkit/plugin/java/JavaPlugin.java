// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
	private URLClassLoader loader;
	private PluginDescriptionFile description;
	private File dataFolder;
	private Logger logger;
	private YamlConfiguration config = null;
	private boolean enabled = false;

	/** Loads the plugin jar or class folder named by its plugin.yml; its data goes to pluginsFolder/NAME. */
	public static JavaPlugin load(File file, File pluginsFolder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, JavaPlugin.class.getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(new Yaml().load(in));
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.loader = loader;
		plugin.description = description;
		plugin.dataFolder = new File(pluginsFolder, description.getName());
		// A plain logger named after the plugin, where Bukkit gives a PluginLogger that puts the
		// plugin name in front of each message.
		plugin.logger = Logger.getLogger(description.getName());
		return plugin;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled) onEnable();
		else onDisable();
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	/** config.yml of the data folder, falling back to the one in the jar. */
	public YamlConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
			URL defaults = loader.findResource("config.yml");
			if (defaults != null) {
				try (InputStream in = defaults.openStream()) {
					config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Copies a file of the jar into the data folder. */
	public void saveResource(String name, boolean replace) {
		URL resource = loader.findResource(name);
		if (resource == null) throw new IllegalArgumentException(name + " is not in the plugin jar");
		File target = new File(dataFolder, name);
		// An existing file is skipped silently when replace is false, where Bukkit logs a warning;
		// Bukkit also creates the parent folders of a nested name, while this stub creates only
		// the data folder.
		if (target.exists() && !replace) return;
		dataFolder.mkdirs();
		try (InputStream in = resource.openStream()) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// A failed copy throws here, where Bukkit only logs it.
			throw new IllegalArgumentException("Cannot save " + name, e);
		}
	}
}
