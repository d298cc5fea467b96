package de.valvolix.ChestBackpack.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

/**
 * Reads the newest version, the first line at the config's updateURL; when it is not this
 * plugin's version, noticeString tells operators of it.
 */
public class UpdateChecker implements Runnable {
	public String noticeString = "";
	private ChestBackpack plugin = null;
	
	public UpdateChecker(ChestBackpack plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public void run() {
		try {
			URLConnection connection = new URL(plugin.getConfig().getString("updateURL")).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				String newest = reader.readLine().trim();
				if ( !newest.equals(plugin.getDescription().getVersion()) ) {
					noticeString = plugin.localStrings.getLocalizedString("update.newVersion").replace("%version%", newest);
				}
			}
		} catch (Exception e) {
			plugin.getLogger().log(Level.WARNING, "Update check failed: " + e);
		}
	}
}
