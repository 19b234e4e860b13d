/*
 * Plays moves, falls, breaks and block changes through the console host and checks where players
 * end up and which block type ids the plug-in leaves behind. A link is set up either by /cbtp add
 * or by writing config.yml with setConfig and reloading; the second way is how edges get marked as
 * air. Each crossing takes repeated moves to the same edge point before the arrival message
 * appears. Every assertion reads console text: positions come from the host's "is at" lines and
 * blocks from the block helper.
 */
package de.mg127.cbt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Travel, fall protection and placed blocks through the listeners, as the console host fires them. */
class TravelTest extends HostTest {
	/** Links the bottom of world to the ceiling of world_nether; alex, no op, stands at the bottom of world. */
	void linkWorldToNether(String... flags) throws Exception {
		// Flags go first. start drops every word beginning with -- from the world list, so world
		// stays the first world and the spawn.
		start(Stream.concat(Arrays.stream(flags), Stream.of("world", "world_nether")).toArray(String[]::new));
		// With modifier 0.125, a departure at x 100.7 maps to 100.7 × 0.125 = 12.59, which the
		// travel test sees as arrival x 12.5.
		run("op admin", "admin /cbtp add dl world c:world_nether 0.125", "alex move world 100.7 1 0.5");
	}

	/** Links world_the_end's bottom and world's ceiling, both stored as air, with settings set. */
	void linkTheEndToWorld(Object... settings) throws Exception {
		// The end is all air in the host's world, so its bottom suits an air edge. The link and
		// the air markers are written straight into the file instead of added.
		start("world", "world_the_end");
		setConfig("twoSidedConnections.world_the_end.dest", "world");
		setConfig("twoSidedConnections.world_the_end.dm", 1.0);
		setConfig("airworlds.bottom.w0", "world_the_end");
		setConfig("airworlds.ceiling.w1", "world");
		// The settings come as key, value pairs, and each value is written under settings.
		for (int i = 0; i < settings.length; i += 2)
			setConfig("settings." + settings[i], settings[i + 1]);
		// The reload makes the running plug-in read the edited file.
		run("op admin", "admin /cbtp reload");
	}

	/**
	 * The host answers "block w x y z is id", so the last word is the type id as text.
	 */
	String block(String world, int x, int y, int z) {
		String line = run("block " + world + " " + x + " " + y + " " + z).trim();
		return line.substring(line.lastIndexOf(' ') + 1);
	}

	@Test
	void travelsFromTheBottomOfWorldToTheNetherCeilingAndBack() throws Exception {
		linkWorldToNether();
		assertFalse(run("alex move world 100.7 1 0.5").contains("arrived"), "the first move at the edge detects it");
		String out = run("alex move world 100.7 1 0.5");
		// The arrival is at y 120.4 under the nether's bedrock at 127. The two blocks at y 120 and
		// 121 are cleared from netherrack (87) to air.
		assertTrue(out.contains("[alex] You have arrived in world_nether\nalex is at world_nether 12.5 120.4 0.5"), out);
		assertEquals("0", block("world_nether", 12, 120, 0));
		assertEquals("0", block("world_nether", 12, 121, 0));
		run("alex move world_nether 12.5 125 0.5", "alex move world_nether 12.5 125 0.5");
		out = run("alex move world_nether 12.5 125 0.5");
		// from the bottom arrival height in solid stone the free-spot search climbs to the surface
		assertTrue(out.contains("[alex] You have arrived in world\nalex is at world 97.5 64.4 0.5"), out);
	}

	@Test
	void anAllAirBottomIsStoredAsAirAndDepartsAtTheAirHeight() throws Exception {
		// world_the_end is all air, so sampling its bottom finds no bedrock.
		start("world", "world_the_end");
		run("op admin", "admin /cbtp add dl world_the_end c:world", "alex move world_the_end 0.5 2.5 0.5",
				"alex move world_the_end 0.5 2.5 0.5");
		// The air bottom is written under airworlds.bottom with the first key, w0.
		assertTrue(Files.readString(file("cbTeleport/config.yml").toPath()).contains("bottom:\n    w0: world_the_end"));
		assertFalse(run("alex move world_the_end 0.5 1 0.5").contains("arrived"), "2.5 is above the air depart height");
		assertTrue(run("alex move world_the_end 0.5 1 0.5").contains("You have arrived in world"));
	}

	@Test
	void bedrockAtAnyOfTheThreeSamplesMakesTheEdgeBedrock() throws Exception {
		start("world", "world_the_end");
		// A single bedrock (7) at 8 0 12 makes the otherwise empty bottom list as b.
		run("op admin", "admin /cbtp add dl world_the_end c:world", "block world_the_end 8 0 12 7",
				"alex move world_the_end 10.5 3 10.5", "alex move world_the_end 10.5 3 10.5");
		assertTrue(run("admin /cbtp").contains("From world_the_end (bottom;b)"));
		// Because this bottom counts as bedrock, a player at y 3 already departs, where an air
		// bottom needs a lower y.
		assertTrue(run("alex move world_the_end 10.5 3 10.5").contains("You have arrived in world"));
	}

	@Test
	void storedAirEdgesApplyOnReloadAndNewOnesTakeTheNextKey() throws Exception {
		start("world", "a_the_end", "b_the_end");
		run("op admin", "admin /cbtp add a_the_end c:world", "admin /cbtp add b_the_end c:world");
		// a_the_end is marked as air by hand after both adds, so the reload lists it as a while
		// b_the_end stays b.
		setConfig("airworlds.bottom.w0", "a_the_end");
		String list = run("admin /cbtp reload", "admin /cbtp");
		assertTrue(list.contains("From a_the_end (bottom;a)") && list.contains("From b_the_end (bottom;b)"), list);
		// Crossing b_the_end detects its air bottom and stores it under the next free key, w1,
		// since w0 is taken.
		run("alex move b_the_end 0.5 1 0.5", "alex move b_the_end 0.5 1 0.5");
		String config = Files.readString(file("cbTeleport/config.yml").toPath());
		assertTrue(config.contains("w0: a_the_end") && config.contains("w1: b_the_end"), config);
	}

	@Test
	void theFirstFallAfterACeilingArrivalIsCancelled() throws Exception {
		linkWorldToNether();
		run("alex move world 100.7 1 0.5", "alex move world 100.7 1 0.5");
		// Only the first fall after the ceiling arrival is cancelled; the second one passes.
		assertEquals("fall damage to alex cancelled\n", run("alex fall 4"));
		assertEquals("alex takes 4 fall damage\n", run("alex fall 4"));
		// bob never travelled. Bukkit logs a "Could not pass" line to the Minecraft logger when a
		// listener throws, so this check fails if the fall listener throws for him.
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
		Logger.getLogger("Minecraft").addHandler(handler);
		assertTrue(run("bob fall 4").endsWith("bob takes 4 fall damage\n"));
		Logger.getLogger("Minecraft").removeHandler(handler);
		// StreamHandler buffers its output, so it is flushed before the log is read.
		handler.flush();
		assertFalse(log.toString().contains("Could not pass"), log.toString());
	}

	@Test
	void theFloorBlockIsClearedWhenThePlayerLeavesUnlessBrokenAndOnReloadAddAndDisable() throws Exception {
		linkTheEndToWorld();
		run("alex move world 0.5 126 0.5");
		// From world's ceiling at y 126, alex arrives at y 10.4 in the end, on a floor of type 20
		// placed at y 9.
		assertTrue(run("alex move world 0.5 126 0.5").contains("alex is at world_the_end 0.5 10.4 0.5"));
		assertEquals("20", block("world_the_end", 0, 9, 0));
		// Moving five blocks away counts as leaving, and the floor goes back to air.
		run("alex move world_the_end 5.5 10 0.5", "alex move world_the_end 5.5 10 0.5");
		assertEquals("0", block("world_the_end", 0, 9, 0));

		// After alex breaks the floor and a block of type 1 is put in its place, leaving must not
		// clear that block.
		run("alex move world 0.5 126 0.5", "alex move world 0.5 126 0.5", "alex break 0 9 0",
				"block world_the_end 0 9 0 1", "alex move world_the_end 5.5 10 0.5", "alex move world_the_end 5.5 10 0.5");
		assertEquals("1", block("world_the_end", 0, 9, 0));

		// Each of reload, a double add and a single add must clear a floor that is still under the
		// player.
		for (String command : new String[] { "admin /cbtp reload", "admin /cbtp add dl a c:b", "admin /cbtp add c d" }) {
			run("alex move world 20.5 126 0.5", "alex move world 20.5 126 0.5");
			assertEquals("20", block("world_the_end", 20, 9, 0));
			run(command);
			assertEquals("0", block("world_the_end", 20, 9, 0), command);
		}
		run("alex move world 20.5 126 0.5", "alex move world 20.5 126 0.5");
		assertEquals("20", block("world_the_end", 20, 9, 0));
		// Disabling the plug-in clears the last floor too.
		host.stop();
		assertEquals("0", block("world_the_end", 20, 9, 0));
	}

	@Test
	void aBedrockCeilingArrivalGetsItsTorchAndItsLavaTurnedToGlass() throws Exception {
		linkWorldToNether();
		setConfig("settings.light", true);
		// Blocks of type 10 and 11 are placed next to and above the arrival spot at 12 120 0.
		run("admin /cbtp reload", "block world_nether 13 120 0 10", "block world_nether 12 123 0 11",
				"alex move world 100.7 1 0.5", "alex move world 100.7 1 0.5");
		// After the arrival, type 50 is at 12 122 0 and both placed blocks have become type 20.
		assertEquals("50", block("world_nether", 12, 122, 0));
		assertEquals("20", block("world_nether", 13, 120, 0));
		assertEquals("20", block("world_nether", 12, 123, 0));
	}

	@Test
	void theFreeSpotSearchTakesAFreeNeighbour() throws Exception {
		linkWorldToNether();
		// Three air blocks at x 11, y 120 to 122, leave a free spot beside the usual arrival
		// column, x 12.
		run("block world_nether 11 120 0 0", "block world_nether 11 121 0 0", "block world_nether 11 122 0 0",
				"alex move world 100.7 1 0.5");
		// The arrival takes that free column, x 11.5, instead of clearing x 12.
		assertTrue(run("alex move world 100.7 1 0.5").contains("alex is at world_nether 11.5 120.4 0.5"));
	}

	@Test
	void anAirCeilingArrivalGetsAFloorOnlyWithCeilingBlock() throws Exception {
		linkTheEndToWorld("ceilingBlock", true);
		run("alex move world_the_end 0.5 1 0.5");
		// Below world's ceiling the arrival is at y 118.4, with a type 20 floor at y 117 only when
		// ceilingBlock is on.
		assertTrue(run("alex move world_the_end 0.5 1 0.5").contains("alex is at world 0.5 118.4 0.5"));
		assertEquals("20", block("world", 0, 117, 0));
		// A second call restarts the host over the same folder with fresh worlds and the setting
		// turned off.
		linkTheEndToWorld("ceilingBlock", false);
		run("alex move world_the_end 0.5 1 0.5", "alex move world_the_end 0.5 1 0.5");
		assertEquals("0", block("world", 0, 117, 0));
	}

	@Test
	void toGroundDropsAnAirCeilingArrivalOnlyOntoHighGround() throws Exception {
		linkTheEndToWorld("toGround", true);
		run("alex move world_the_end 0.5 1 0.5");
		// The ground in world ends at y 63, so toGround leaves the player at the arrival height,
		// 118.4.
		assertTrue(run("alex move world_the_end 0.5 1 0.5").contains("alex is at world 0.5 118.4 0.5"));
		run("block world 5 70 0 1", "alex move world_the_end 5.5 1 0.5");
		// A block at y 70 under x 5 counts as high ground, and the player is set down at y 75.0
		// above it.
		assertTrue(run("alex move world_the_end 5.5 1 0.5").contains("alex is at world 5.5 75.0 0.5"));
	}

	@Test
	void toTheSurfacePutsABottomArrivalTwoAboveTheHighestBlock() throws Exception {
		linkWorldToNether();
		setConfig("settings.toTheSurface", true);
		run("admin /cbtp reload", "alex move world_nether 12.5 125 0.5", "alex move world_nether 12.5 125 0.5");
		String out = run("alex move world_nether 12.5 125 0.5");
		// The highest block is stone at y 63, and two above it gives y 65.0. A type 20 block fills
		// the air at y 64 under the feet.
		assertTrue(out.contains("alex is at world 96.0 65.0 0.0"), out);
		assertEquals("20", block("world", 96, 64, 0));
	}

	@Test
	void aDestinationOutsideTheBorderIsRefusedWithOneWarning() throws Exception {
		// The nether border is a square of radius 10 around x 0, z 0.
		write("WorldBorder/config.yml", "worlds:\n  world_nether: {x: 0, z: 0, radius: 10}\n");
		linkWorldToNether("--worldborder");
		run("alex move world 100.7 1 0.5");
		String out = run("alex move world 100.7 1 0.5");
		// A departure at x 100.7 would arrive near x 12.59, outside the square, so the trip is
		// refused.
		assertTrue(out.contains("[alex] You can not teleport to world_nether, the border of world_nether is reached"), out);
		// The next move prints only the position, with no second warning.
		assertEquals("alex is at world 40.5 1.0 0.5\n", run("alex move world 40.5 1 0.5"));
		// From x 40.5 the target is 40.5 × 0.125 = 5.06, inside the border, and alex arrives at x
		// 5.5.
		assertTrue(run("alex move world 40.5 1 0.5").contains("alex is at world_nether 5.5 120.4 0.5"));
	}

	@Test
	void withPermissionsTravelNeedsTheTeleportNodeAndTakesTheFirstLinkHeld() throws Exception {
		write("Permissions/config.yml", "users:\n  admin: [cbtp.admin]\n  bob: [cbtp.world.world_the_end]\n"
				+ "  alex: [cbtp.teleport, cbtp.world.world_the_end]\n  carl: [cbtp.teleport]\n");
		start("--permissions", "world", "world_nether", "world_the_end");
		// admin is not op here; the cbtp.admin node alone allows the adds, with the nether link
		// added first.
		run("admin /cbtp add world c:world_nether", "admin /cbtp add world c:world_the_end");
		run("alex move world 0.5 1 0.5", "alex move world 0.5 1 0.5");
		// alex holds cbtp.world.world_the_end and goes to world_the_end, although the nether link
		// was added first.
		assertTrue(run("alex move world 0.5 1 0.5").contains("You have arrived in world_the_end"));
		run("bob move world 0.5 1 0.5", "carl move world 0.5 1 0.5");
		// bob lacks cbtp.teleport and does not travel.
		assertFalse(run("bob move world 0.5 1 0.5").contains("arrived"));
		// carl holds only cbtp.teleport and takes the first link, world_nether.
		assertTrue(run("carl move world 0.5 1 0.5").contains("You have arrived in world_nether"));
	}
}
