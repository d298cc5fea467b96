// Stand-in for a Bukkit server, which no registry serves: the Server members that ChestBackpack calls,
// and a console whose lines play the players (see the README). It is no Minecraft server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldSaveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	/** Where players' messages, inventories, drops and log lines are printed. */
	public final PrintStream out;
	private final File folder;
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	final Set<UUID> seen = new HashSet<UUID>();
	private final World world = new World("world");
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender();

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) root.removeHandler(handler);
		root.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Returns a snapshot copy, so later joins and quits do not show in it; on Bukkit servers it is
	 * a read-only live view.
	 */
	public synchronized Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(players.values());
	}

	/** Loads a plugin jar or class folder, with its data in plugins/NAME, and enables it. */
	public JavaPlugin load(File file) throws Exception {
		JavaPlugin plugin = JavaPlugin.load(file, new File(folder, "plugins"));
		pluginManager.enablePlugin(plugin);
		scheduler.advance(0);
		return plugin;
	}

	public void quit(Player player) {
		player.closeInventory();
		pluginManager.callEvent(new PlayerQuitEvent(player));
		synchronized (this) {
			players.remove(player.getName());
		}
		out.println(player.getName() + " left the game");
	}

	/** One console line, as the README lists them; then the tasks it started end. */
	public void line(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		Player player = words.length > 1 ? Bukkit.getPlayer(words[1]) : null;
		switch (words[0]) {
		case "join":
			player = new Player(words[1], new HashSet<String>(Arrays.asList(words).subList(2, words.length)), world);
			synchronized (this) {
				players.put(words[1], player);
			}
			seen.add(player.getUniqueId());
			out.println(words[1] + " joined the game");
			pluginManager.callEvent(new PlayerJoinEvent(player));
			break;
		case "quit":
			quit(player);
			break;
		case "cmd":
			dispatch(words[1].equals("console") ? console : player, words[2], Arrays.copyOfRange(words, 3, words.length));
			break;
		case "give":
			ItemStack item = new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3]));
			if (words.length > 4) item.setItemMeta(new ItemMeta(String.join(" ", Arrays.copyOfRange(words, 4, words.length))));
			player.getInventory().setItem(0, item);
			break;
		case "place":
			ItemStack hand = player.getInventory().getContents()[0];
			BlockPlaceEvent place = new BlockPlaceEvent(player, hand);
			pluginManager.callEvent(place);
			if (place.isCancelled()) {
				out.println("Placing was cancelled");
				break;
			}
			hand.setAmount(hand.getAmount() - 1);
			player.getInventory().setItem(0, hand.getAmount() > 0 ? hand : null);
			out.println(words[1] + " placed " + hand.getType());
			break;
		case "put":
			Inventory open = player.getOpenInventory();
			InventoryClickEvent click = new InventoryClickEvent(open);
			pluginManager.callEvent(click);
			if (click.isCancelled()) out.println("The click was cancelled");
			else out.println("Did not fit: " + open.addItem(new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3]))).values());
			break;
		case "close":
			player.closeInventory();
			break;
		case "show":
			out.println(words[1] + ": " + player.getInventory() + "; open: " + player.getOpenInventory());
			break;
		case "die":
			out.println(words[1] + " died");
			// The event carries no drops and nothing leaves the inventory; on Bukkit the server
			// drops the event's drop list, the player's items unless they are kept.
			pluginManager.callEvent(new PlayerDeathEvent(player));
			break;
		case "save-all":
			pluginManager.callEvent(new WorldSaveEvent());
			out.println("Saved the world");
			break;
		case "wait":
			scheduler.advance(Long.parseLong(words[1]) * 20);
			break;
		case "stop":
			List<JavaPlugin> plugins = pluginManager.getPlugins();
			for (int i = plugins.size() - 1; i >= 0; i--) pluginManager.disablePlugin(plugins.get(i));
			out.println("Server stopped");
			break;
		default:
			out.println("Unknown line: " + line);
		}
		scheduler.advance(0);
	}

	/**
	 * Matches only the exact command name from plugin.yml and tests no permission; Bukkit also
	 * resolves aliases and checks the command's permission before onCommand.
	 */
	private void dispatch(CommandSender sender, String label, String[] args) {
		for (JavaPlugin plugin : pluginManager.getPlugins())
			if (plugin.isEnabled() && plugin.getDescription().hasCommand(label)) {
				plugin.onCommand(sender, new Command(label), label, args);
				return;
			}
		sender.sendMessage("Unknown command: " + label);
	}

	/** java -jar stubs.jar PLUGIN...: loads the plugins, then reads console lines until stop or the end of input. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		for (String arg : args) server.load(new File(arg));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			if (line.isBlank()) continue;
			try {
				server.line(line);
			} catch (Exception e) {
				System.out.println("Error in '" + line + "': " + e);
			}
		}
		server.line("stop");
		System.exit(0);
	}
}
