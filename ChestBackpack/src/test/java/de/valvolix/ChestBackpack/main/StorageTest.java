/*
 * Checks storage on a TestServer: the files written at start and a new player's empty backpack,
 * the plugin disabling itself when MySQL is unreachable, backpacks surviving quit and restart in
 * both data modes, warmup, save-all, two quits queued before their saves run, and saves failing on
 * a dead connection without hanging.
 */
package de.valvolix.ChestBackpack.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.time.Duration;

import de.valvolix.ChestBackpack.Data.DataHandler;

import org.bukkit.Bukkit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class StorageTest {
	@TempDir
	File folder;

	@Test
	void startWritesFilesAndGivesANewPlayerAnEmptyBackpackOfHisSlots() throws Exception {
		TestServer server = new TestServer(folder, "backpackWarmUp: 0\n");
		assertTrue(server.run("join Alice chestbackpack.slots.27").contains("[Alice] Your backpack is loaded."));
		assertTrue(server.file("config.yml").exists() && server.file("lang_en.yml").exists());
		assertTrue(server.read("ChestBackpack.log").contains("Try to get inventory"));
		// With no stored data, the backpack is an empty one with the player's 27 permitted slots.
		assertEquals("Backpack (27 slots):", ChestBackpack.getAPI().getInventory(TestServer.uuid("Alice")).toString());
		assertTrue(server.run("stop").contains("Data saved successfully"));
	}

	@Test
	void unreachableDatabaseDisablesThePlugin() throws Exception {
		// Port 1 makes the connection fail, so connect leaves the connection null and onEnable
		// disables the plugin.
		TestServer server = new TestServer(folder, "datamode: mysql\nmysql: {port: 1}\n");
		assertTrue(server.output.toString().contains("[SEVERE] [ChestBackpack] Cannot connect to MySQL database"));
		assertFalse(server.plugin.isEnabled());
		// Later events must raise nothing, since the listeners were never registered and
		// invControl stays null for the shutdown.
		assertFalse(server.run("join Alice chestbackpack.slots.9", "stop").contains("Exception"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"datamode: flatfile\n", TestServer.MYSQL})
	void backpackComesBackAfterQuitAndRestart(String config) throws Exception {
		// The table is dropped in both runs, so the MySQL run starts with no stored rows.
		try (var database = TestServer.database()) {
			database.createStatement().execute("DROP TABLE IF EXISTS `de.valvolix.ChestBackpack.Backpack`");
		}
		TestServer server = new TestServer(folder, config + "backpackWarmUp: 0\n");
		server.run("join Alice chestbackpack.slots.27 chestbackpack.command.open", "cmd Alice backpack", "put Alice STONE 5", "close Alice");
		assertTrue(server.run("cmd Alice backpack").contains("0=STONE x5"));
		server.run("quit Alice", "stop");
		// The restart reuses the same folder and config, so the second open must show what the
		// first run saved.
		server.start();
		assertTrue(server.run("join Alice chestbackpack.slots.27 chestbackpack.command.open", "cmd Alice backpack").contains("Alice opens Backpack (27 slots): 0=STONE x5"));
	}

	@Test
	void warmupRefusesOpeningUntilItEnds() throws Exception {
		TestServer server = new TestServer(folder, "backpackWarmUp: 3\n");
		// A 3-second warmup refuses the first open; after waiting 3 seconds the open succeeds.
		assertTrue(server.run("join Alice chestbackpack.slots.9 chestbackpack.command.open", "cmd Alice backpack").contains("still loading"));
		assertTrue(server.run("wait 3", "cmd Alice backpack").contains("Alice opens Backpack"));
	}

	@Test
	void saveAllWritesLoadedBackpacks() throws Exception {
		TestServer server = new TestServer(folder, "backpackWarmUp: 0\n");
		server.run("join Alice chestbackpack.slots.9 chestbackpack.command.open", "cmd Alice backpack", "put Alice DIRT 3", "close Alice", "save-all");
		// The flatfile stores each backpack under its UUID in the slot:MATERIAL:amount; format.
		assertTrue(server.read("BackpackData.yml").contains(TestServer.uuid("Alice") + ": 0:DIRT:3;"));
	}

	@Test
	void quitsWhoseSavesHaveNotRunYetKeepEachBackpack() throws Exception {
		TestServer server = new TestServer(folder, "backpackWarmUp: 0\n");
		server.run("join Alice chestbackpack.slots.9 chestbackpack.command.open", "cmd Alice backpack", "put Alice DIRT 3", "close Alice", "join Bob chestbackpack.slots.9");
		String alice = TestServer.uuid("Alice").toString();
		// The two quits are fired back to back, and the pending saves run only at wait 0, so this
		// checks that Bob's queued save does not replace Alice's.
		Bukkit.getServer().quit(Bukkit.getPlayer("Alice"));
		Bukkit.getServer().quit(Bukkit.getPlayer("Bob"));
		server.run("wait 0");
		assertTrue(server.read("BackpackData.yml").contains(alice + ": 0:DIRT:3;"));
	}

	@Test
	void aLostDatabaseConnectionFailsSavesWithoutHangingTheServer() throws Exception {
		TestServer server = new TestServer(folder, TestServer.MYSQL + "backpackWarmUp: 0\n");
		// A new DataHandler built with port 1 has a null connection while the plugin stays
		// enabled.
		server.plugin.getConfig().set("mysql.port", 1);
		server.plugin.dataHandler = new DataHandler(server.plugin);
		// The whole sequence must end within 10 seconds and report a failed save.
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> server.run("join Alice", "save-all", "quit Alice", "stop")).contains("Failed to save data"));
	}
}
