/*
 * Dispatches on the first argument. migrate is checked before the sender type, so the console can
 * run it, while opening one's own or another's backpack needs a Player sender and the matching
 * permission. A read-only view is a fresh inventory under a non-editable Backpack holder, filled
 * with the contents of the cached backpack. Migration needs two calls within 30 seconds, and
 * plugin.lastMigrateInquiry keeps the first call's time between command instances.
 */
package de.valvolix.ChestBackpack.main;

import de.valvolix.ChestBackpack.Data.MigrationTool;
import de.valvolix.ChestBackpack.Tools.Localize;

import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * /backpack opens the sender's backpack, /backpack <player> shows an online player's backpack
 * read-only, /backpack migrate moves flatfile backpacks into MySQL. Runs on an async task.
 */
public class CommandBackpack implements Runnable {
	private ChestBackpack plugin = null;
	private CommandSender sender = null;
	private String[] args = null;
	private Localize local = null;
	
	public CommandBackpack(ChestBackpack plugin, CommandSender sender, String[] args) {
		this.plugin = plugin;
		this.sender = sender;
		this.args = args;
		this.local = plugin.localStrings;
	}
	
	@Override
	public void run() {
		if ( args.length > 0 && args[0].equalsIgnoreCase("migrate") ) {
			migrate();
		} else if ( !(sender instanceof Player) ) {
			sender.sendMessage(local.getLocalizedString("command.onlyPlayers"));
		} else if ( args.length == 0 ) {
			if ( PermissionsController.inventoryTroughCommand((Player) sender) ) plugin.openBackpack((Player) sender);
			else sender.sendMessage(ChatColor.RED + local.getLocalizedString("error.noPermission"));
		} else if ( !PermissionsController.getInvOfOther((Player) sender) ) {
			sender.sendMessage(ChatColor.RED + local.getLocalizedString("error.noPermission"));
		} else {
			showOther(Bukkit.getPlayer(args[0]));
		}
	}
	
	/**
	 * Opens a read-only copy of the other player's backpack.
	 */
	private void showOther(Player other) {
		if ( other == null ) {
			sender.sendMessage(ChatColor.RED + local.getLocalizedString("error.playerNotOnline"));
			return;
		}
		try {
			Inventory backpack = ChestBackpack.getAPI().getInventory(other.getUniqueId());
			// The view has the owner's size and a title made of the localized backpack name plus
			// the owner's name; its holder's editable flag is false.
			Inventory copy = Bukkit.createInventory(new Backpack(false), backpack.getSize(), local.getLocalizedString("main.backpack") + " - " + other.getName());
			copy.setContents(backpack.getContents());
			((Player) sender).openInventory(copy);
		} catch (CannotLoadBackpackException e) {
			sender.sendMessage(ChatColor.RED + local.getLocalizedString("error.errorOccured"));
			e.printStackTrace();
		}
	}
	
	/**
	 * The first call asks to repeat it within 30 seconds; the repeat runs the migration.
	 */
	private void migrate() {
		// Only operators may migrate, and in mysql mode there is no flatfile data to move.
		if ( !sender.isOp() ) {
			sender.sendMessage(ChatColor.RED + local.getLocalizedString("error.noPermission"));
		} else if ( "mysql".equals(plugin.getConfig().getString("datamode")) ) {
			sender.sendMessage(local.getLocalizedString("command.nothingToMigrate"));
		} else if ( plugin.lastMigrateInquiry == null || new Date().getTime() - plugin.lastMigrateInquiry.getTime() > 30000 ) {
			plugin.lastMigrateInquiry = new Date();
			sender.sendMessage(local.getLocalizedString("command.migrateConfirm"));
		} else {
			// The time is cleared before migrating, so a third call asks for confirmation again.
			plugin.lastMigrateInquiry = null;
			boolean success = new MigrationTool(plugin).StartFlatfileToMySQLMigration();
			sender.sendMessage(local.getLocalizedString(success ? "command.migrateSuccess" : "command.migrateFailed"));
		}
	}
}
