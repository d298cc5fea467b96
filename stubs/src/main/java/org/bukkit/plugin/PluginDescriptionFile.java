// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit.plugin;

import java.util.Map;

/** What plugin.yml says. */
public class PluginDescriptionFile {
	private final Map<String, Object> yaml;

	public PluginDescriptionFile(Map<String, Object> yaml) {
		this.yaml = yaml;
	}

	public String getName() {
		return (String) yaml.get("name");
	}

	public String getMain() {
		return (String) yaml.get("main");
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	public boolean hasCommand(String name) {
		return yaml.get("commands") instanceof Map && ((Map<?, ?>) yaml.get("commands")).containsKey(name);
	}
}
