// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit.event;

public interface Listener {
}
