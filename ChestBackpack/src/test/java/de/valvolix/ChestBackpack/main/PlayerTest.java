/*
 * Drives a TestServer on which Alice joins with 27 slots, the open command permission and
 * lostInvAtDeath, then checks the player-facing features: opening by command, opening by placing
 * the backpack item, read-only viewing of another player's backpack, dropping on death, and the
 * API's return codes and capacity.
 */
package de.valvolix.ChestBackpack.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerTest {
	@TempDir
	File folder;
	TestServer server;

	@BeforeEach
	void start() throws Exception {
		server = new TestServer(folder, "backpackWarmUp: 0\n");
		server.run("join Alice chestbackpack.slots.27 chestbackpack.command.open chestbackpack.lostInvAtDeath");
	}

	@Test
	void commandOpensTheOwnBackpackForPlayersWithSlots() throws Exception {
		assertTrue(server.run("cmd Alice backpack").contains("Alice opens Backpack (27 slots)"));
		// Bob may use the command but has no slots permission, so the open itself is refused; Carl
		// has slots but lacks the command permission.
		assertTrue(server.run("join Bob chestbackpack.command.open", "cmd Bob backpack").contains("[Bob] §cYou are not allowed to use a backpack."));
		assertTrue(server.run("join Carl chestbackpack.slots.9", "cmd Carl backpack").contains("[Carl] §cYou do not have permission"));
		assertTrue(server.run("cmd console backpack").contains("[CONSOLE] This command is for players."));
	}

	@Test
	void placingTheBackpackItemOpensTheBackpackInstead() throws Exception {
		String placed = server.run("give Alice CHEST 1 Backpack", "place Alice");
		assertTrue(placed.contains("Alice opens Backpack") && placed.contains("Placing was cancelled"));
		// An unnamed chest is not the backpack item, so it is placed normally.
		assertTrue(server.run("close Alice", "give Alice CHEST 1", "place Alice").contains("Alice placed CHEST"));
	}

	@Test
	void anotherPlayersBackpackIsShownReadOnly() throws Exception {
		server.run("cmd Alice backpack", "put Alice STONE 5", "close Alice", "join Bob chestbackpack.command.other");
		assertTrue(server.run("cmd Bob backpack Alice").contains("Bob opens Backpack - Alice (27 slots): 0=STONE x5"));
		// Bob's put into the read-only view is cancelled, and the next line shows that Alice's
		// cached backpack still holds only the stone.
		assertTrue(server.run("put Bob DIRT 1", "close Bob").contains("The click was cancelled"));
		assertEquals("Backpack (27 slots): 0=STONE x5", ChestBackpack.getAPI().getInventory(TestServer.uuid("Alice")).toString());
		assertTrue(server.run("cmd Bob backpack Nobody").contains("[Bob] §cThat player is not online."));
		assertTrue(server.run("cmd Alice backpack Bob").contains("[Alice] §cYou do not have permission"));
	}

	@Test
	void dyingWithTheBackpackItemDropsTheBackpack() throws Exception {
		server.run("cmd Alice backpack", "put Alice STONE 5", "close Alice", "join Bob chestbackpack.slots.9", "give Bob CHEST 1 Backpack");
		ChestBackpack.getAPI().addItemStack(TestServer.uuid("Bob"), new ItemStack(Material.DIRT, 2));
		// Neither death drops anything: Alice carries no backpack item, and Bob carries one but
		// lacks lostInvAtDeath.
		assertFalse(server.run("die Alice", "die Bob").contains("Dropped"));
		assertTrue(server.run("give Alice CHEST 1 Backpack", "die Alice").contains("Dropped STONE x5"));
		// After the drop, Alice's backpack is empty but keeps its 27 slots.
		assertEquals("Backpack (27 slots):", ChestBackpack.getAPI().getInventory(TestServer.uuid("Alice")).toString());
	}

	@Test
	void otherPluginsUseTheApi() throws Exception {
		ChestBackpackAPI api = ChestBackpack.getAPI();
		UUID alice = TestServer.uuid("Alice");
		assertNull(api.addItemStack(alice, new ItemStack(Material.STONE, 64)));
		// Stone already fills slot 0, leaving 26 free slots; 26*64+10 dirt fills them, and the 10
		// that do not fit come back.
		assertEquals(new ItemStack(Material.DIRT, 10), api.addItemStack(alice, new ItemStack(Material.DIRT, 26 * 64 + 10)));
		assertTrue(api.containsItemStack(alice, new ItemStack(Material.STONE, 64)));
		assertEquals(27, api.backpackSize(alice));
		assertFalse(api.hasBackpackItem(alice));
		server.run("give Alice CHEST 1 Backpack");
		assertTrue(api.hasBackpackItem(alice));
		api.setInventory(alice, api.getEmptyInventory(9));
		assertEquals(9, api.getInventory(alice).getSize());
		// Return codes traced here: 1 for a UUID with no online player, 2 for a player without
		// slots, 3 during warmup, 0 when opened, 4 when already open.
		assertEquals(1, api.openBackpack(UUID.randomUUID()));
		server.run("join Bob", "join Carl chestbackpack.slots.9");
		assertEquals(2, api.openBackpack(TestServer.uuid("Bob")));
		server.plugin.warmup.put(TestServer.uuid("Carl"), true);
		assertEquals(3, api.openBackpack(TestServer.uuid("Carl")));
		assertEquals(0, api.openBackpack(alice));
		assertTrue(api.isOpen(alice));
		assertEquals(4, api.openBackpack(alice));
		Thread adder = new Thread(() -> assertDoesNotThrow(() -> api.addItemStack(alice, new ItemStack(Material.DIRT, 1))));
		adder.start();
		while (adder.isAlive() && adder.getState() != Thread.State.TIMED_WAITING) Thread.sleep(10);
		// Bob's quit must finish within 10 seconds even while that add is waiting.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> server.run("quit Bob"));
		// Closing the backpack comes before join, since the add is expected to end only after the
		// close.
		server.run("close Alice");
		adder.join();
		assertFalse(api.isOpen(alice));
	}
}
