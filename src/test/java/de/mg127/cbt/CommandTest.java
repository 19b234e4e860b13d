/*
 * Drives the plug-in's /cbtp command through the console host and checks both the text it prints
 * and the config.yml it leaves in the temporary plugins folder. Each start builds a new host over
 * the same folder, so a second start makes the plug-in read its file again. setConfig edits that
 * file on disk in between. With --permissions the Permissions plug-in decides instead of op.
 */
package de.mg127.cbt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Enabling, /cbtp, /cbtp add and /cbtp reload through the console host. */
class CommandTest extends HostTest {
	/**
	 * A link from the bottom of world to the ceiling of world_nether, as the listing prints it.
	 * The b marks an edge that is not stored as air; TravelTest shows such an edge listing as a.
	 */
	static final String WORLD_TO_NETHER = "From world (bottom;b) To world_nether (ceiling;b)";
	static final String NETHER_TO_WORLD = "From world_nether (ceiling;b) To world (bottom;b)";

	@Test
	void enablingWritesTheDefaultsAndListingWithoutConnectionsGivesHelp() throws Exception {
		start("world");
		String config = Files.readString(file("cbTeleport/config.yml").toPath());
		assertTrue(config.contains("fallDamage: false") && config.contains("arrival: 120"), config);
		assertFalse(config.contains("Connections"), config);
		assertTrue(run("alex /cbtp").contains("[alex] No connections found"));
	}

	@Test
	void storedConnectionsAreLoadedAndTheTextNullSkipsOnlyItsOwnKind() throws Exception {
		// The first start writes config.yml, which setConfig must load before it can change
		// anything.
		start("world");
		setConfig("twoSidedConnections.world.dest", "world_nether");
		setConfig("twoSidedConnections.world.dm", 0.125);
		// The text null in one section must not stop the other section from loading.
		setConfig("singleConnections", "null");
		start("world");
		String list = run("alex /cbtp");
		// One two-sided entry lists as two connections, one each way.
		assertTrue(list.contains("Connection 1: " + WORLD_TO_NETHER) && list.contains("Connection 2: " + NETHER_TO_WORLD), list);
		setConfig("twoSidedConnections", "null");
		start("world");
		assertTrue(run("alex /cbtp").contains("No connections found"));
	}

	@Test
	void addStoresAndListsEachKindOfLink() throws Exception {
		start("world");
		// Adding needs op here; the last test shows a holder of only cbtp.reload refused.
		run("op alex");
		// Without dl one link is stored. The c: prefix puts that world's side at its ceiling, and
		// a bare name at its bottom.
		assertTrue(run("alex /cbtp add world c:world_nether").contains("adding a single connection"));
		assertTrue(run("alex /cbtp").contains("Connection 1: " + WORLD_TO_NETHER));
		assertTrue(run("alex /cbtp add dl world_the_end c:world").contains("adding a double connection"));
		assertTrue(run("alex /cbtp add dl c:world_nether far 8").contains("adding a double connection"));
		// Two bottom sides given with dl are stored as two single connections, not as a double
		// one.
		assertTrue(run("alex /cbtp add dl a b 2").contains("adding two single connections"));
		// Restarting proves the adds reached the file, not only the running plug-in.
		start("world");
		String list = run("alex /cbtp");
		for (String link : new String[] { WORLD_TO_NETHER, "From world_the_end (bottom;b) To world (ceiling;b)",
				"From world (ceiling;b) To world_the_end (bottom;b)", "From far (bottom;b) To world_nether (ceiling;b)",
				"From world_nether (ceiling;b) To far (bottom;b)", "From a (bottom;b) To b (bottom;b)",
				"From b (bottom;b) To a (bottom;b)", "Connection 7: " })
			assertTrue(list.contains(link), link + " in " + list);
		String config = Files.readString(file("cbTeleport/config.yml").toPath());
		assertTrue(config.contains("dm: 0.5") && config.contains("dm: 0.125"), config);
	}

	@Test
	void addRefusesAModifierThatIsNoNumberOrNearZero() throws Exception {
		start("world");
		run("op alex");
		assertTrue(run("alex /cbtp add dl world c:world_nether x").contains("has to be a number!"));
		assertTrue(run("alex /cbtp add dl world c:world_nether 0.000001").contains("is near zero!"));
		assertTrue(run("alex /cbtp add world c:world_nether x").contains("has to be a number!"));
		assertTrue(run("alex /cbtp add world c:world_nether 0").contains("is near zero!"));
		// Refused adds store nothing, so the listing stays empty.
		assertTrue(run("alex /cbtp").contains("No connections found"));
	}

	@Test
	void reloadIsRefusedToOthersAndReadsTheFileAgainForAnOp() throws Exception {
		start("world");
		setConfig("twoSidedConnections.world.dest", "world_nether");
		assertFalse(run("bob /cbtp reload").contains("reloaded"));
		// The file already holds a link, but without a reload the plug-in still lists none.
		assertTrue(run("bob /cbtp").contains("No connections found"));
		run("op alex");
		assertTrue(run("alex /cbtp reload").contains("[alex] [cbtp]: config reloaded."));
		assertTrue(run("alex /cbtp").contains(WORLD_TO_NETHER));
	}

	@Test
	void withPermissionsReloadNeedsItsNodeOrAdminAndAddNeedsAdmin() throws Exception {
		write("Permissions/config.yml", "users:\n  rita: [cbtp.reload]\n  adam: [cbtp.admin]\n");
		start("--permissions", "world");
		run("op olga");
		// Once Permissions is installed, being op no longer grants reload.
		assertFalse(run("olga /cbtp reload").contains("reloaded"));
		assertTrue(run("rita /cbtp reload").contains("config reloaded"));
		// cbtp.reload alone does not cover add, while cbtp.admin covers both.
		assertFalse(run("rita /cbtp add world c:world_nether").contains("adding"));
		assertTrue(run("adam /cbtp reload").contains("config reloaded"));
		assertTrue(run("adam /cbtp add world c:world_nether").contains("adding a single connection"));
	}
}
