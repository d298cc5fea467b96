/*
 * Runs a whole flatfile-to-MySQL migration on a TestServer and checks its effects: the operator
 * check, the confirm step, kicking online players, the stored row, the rewritten config and the
 * renamed flatfile. A second case points MySQL at port 1 and checks that a failed migration leaves
 * flatfile mode and BackpackData.yml in place.
 */
package de.valvolix.ChestBackpack.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrationTest {
	@TempDir
	File folder;

	@Test
	void migrationMovesEveryBackpackIntoMySQL() throws Exception {
		try (var database = TestServer.database()) {
			// The table is dropped first, so the row checked below can only come from this
			// migration.
			database.createStatement().execute("DROP TABLE IF EXISTS `de.valvolix.ChestBackpack.Backpack`");
			TestServer server = new TestServer(folder, "backpackWarmUp: 0\nmysql: {database: test}\n");
			server.run("join Alice chestbackpack.slots.9 chestbackpack.command.open", "cmd Alice backpack", "put Alice STONE 5", "quit Alice", "join Bob");
			// Bob is not an operator, so his call is refused before any confirmation time is
			// recorded.
			assertTrue(server.run("cmd Bob backpack migrate").contains("[Bob] §cYou do not have permission"));
			assertTrue(server.run("cmd console backpack migrate").contains("Repeat /backpack migrate"));
			String migration = server.run("cmd console backpack migrate");
			assertTrue(migration.contains("Bob was kicked") && migration.contains("[CONSOLE] All backpacks are in MySQL now."));
			// Alice quit before the migration, so her row shows that backpacks of players who are
			// not online are moved too.
			ResultSet rows = database.createStatement().executeQuery("SELECT BpInvString FROM `de.valvolix.ChestBackpack.Backpack` WHERE BpUUID = '" + java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes()) + "'");
			assertTrue(rows.next());
			assertEquals("0:STONE:5;", rows.getString(1));
			assertTrue(server.read("config.yml").contains("datamode: mysql"));
			assertFalse(server.file("BackpackData.yml").exists());
			assertEquals(1, server.file("").list((dir, name) -> name.startsWith("BackpackData_migrated_")).length);
			assertTrue(server.run("cmd console backpack migrate").contains("there is nothing to migrate"));
			// MigrationMode is set by hand to check the join kick without a running migration.
			server.plugin.MigrationMode = true;
			assertTrue(server.run("join Carl").contains("Carl was kicked"));
		}
	}

	@Test
	void failedMigrationKeepsTheFlatfile() throws Exception {
		TestServer server = new TestServer(folder, "backpackWarmUp: 0\nmysql: {port: 1}\n");
		server.run("join Alice chestbackpack.slots.9", "quit Alice");
		assertTrue(server.run("cmd console backpack migrate", "cmd console backpack migrate").contains("[CONSOLE] The migration failed"));
		assertTrue(server.read("config.yml").contains("datamode: flatfile"));
		assertTrue(server.file("BackpackData.yml").exists());
	}
}
