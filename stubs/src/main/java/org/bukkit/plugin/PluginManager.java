// Stand-in for the Bukkit API, which no registry serves: only what ChestBackpack calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	/** Each entry: the listener, its @EventHandler method and the plugin. */
	private final List<Object[]> handlers = new ArrayList<Object[]>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Only public methods count; Bukkit also registers non-public handlers declared in the
		// listener class.
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Object[] {listener, method, plugin});
	}

	/** Calls every registered handler whose parameter takes this event. */
	public void callEvent(Object event) {
		// Runs in registration order; Bukkit orders handlers by EventPriority and honours
		// ignoreCancelled.
		for (Object[] handler : new ArrayList<Object[]>(handlers)) {
			Method method = (Method) handler[1];
			if (!method.getParameterTypes()[0].isInstance(event)) continue;
			try {
				method.invoke(handler[0], event);
			} catch (InvocationTargetException | IllegalAccessException e) {
				Bukkit.getServer().out.println("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
				e.printStackTrace();
			}
		}
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public List<JavaPlugin> getPlugins() {
		return new ArrayList<JavaPlugin>(plugins.values());
	}

	public void enablePlugin(JavaPlugin plugin) {
		plugins.put(plugin.getDescription().getName(), plugin);
		plugin.setEnabled(true);
	}

	public void disablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(false);
		handlers.removeIf(handler -> handler[2] == plugin);
	}
}
