// Stand-in for the Minecraft server's console (the server is not rebuilt): it makes the worlds, installs the
// Permissions and WorldBorder stand-ins when asked, loads a plug-in from its plugin.yml, enables the
// plug-ins in order and plays the console lines of the README against them.
package consolehost;

import com.nijikokun.bukkit.Permissions.Permissions;
import com.wimbli.WorldBorder.WorldBorder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleHost {
	private final Server server = new Server();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final PrintStream out;
	private final World spawn;

	/** Usage: java -jar cbTeleport-host.jar [--permissions] [--worldborder] plugin.jar world [world ...] */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
		List<String> rest = new ArrayList<String>(Arrays.asList(args));
		boolean permissions = rest.remove("--permissions"), worldBorder = rest.remove("--worldborder");
		if (rest.size() < 2) {
			System.err.println("usage: ConsoleHost [--permissions] [--worldborder] plugin.jar world [world ...]");
			System.exit(2);
		}
		ClassLoader jar = new URLClassLoader(new URL[] { new File(rest.get(0)).toURI().toURL() },
				ConsoleHost.class.getClassLoader());
		ConsoleHost host = new ConsoleHost(new File("plugins"), jar, System.out, permissions, worldBorder,
				rest.subList(1, rest.size()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && host.run(line)) {
		}
		host.stop();
	}

	/** Makes the worlds, loads the plug-in whose plugin.yml the loader holds and enables the plug-ins. */
	public ConsoleHost(File pluginsFolder, ClassLoader loader, PrintStream out, boolean permissions,
			boolean worldBorder, List<String> worlds) throws Exception {
		this.out = out;
		for (String world : worlds)
			server.createWorld(world);
		spawn = server.getWorld(worlds.get(0));
		if (permissions)
			install(new Permissions(), new PluginDescriptionFile("Permissions", "stand-in"), pluginsFolder, null);
		if (worldBorder)
			install(new WorldBorder(), new PluginDescriptionFile("WorldBorder", "stand-in"), pluginsFolder, null);
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		Object plugin = Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		install((JavaPlugin) plugin, description, pluginsFolder, loader);
		for (Plugin each : server.getPluginManager().getPlugins())
			each.onEnable();
	}

	private void install(JavaPlugin plugin, PluginDescriptionFile description, File pluginsFolder, ClassLoader loader) {
		plugin.init(server, description, pluginsFolder, loader);
		server.getPluginManager().addPlugin(plugin);
	}

	/** Plays one console line; false for stop. */
	public boolean run(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			if (words[0].equals("stop"))
				return false;
			if (words[0].isEmpty())
				return true;
			if (words[0].equals("op") && words.length == 2) {
				player(words[1]).setOp(true);
				out.println(words[1] + " is op");
			} else if (words[0].equals("block") && (words.length == 5 || words.length == 6)) {
				Block block = world(words[1]).getBlockAt(number(words[2]), number(words[3]), number(words[4]));
				if (words.length == 6)
					block.setTypeId(number(words[5]));
				out.println("block " + at(block) + " is " + block.getTypeId());
			} else if (words.length >= 2 && words[1].startsWith("/")) {
				command(player(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
			} else if (words.length == 6 && words[1].equals("move")) {
				Player player = player(words[0]);
				PlayerMoveEvent event = new PlayerMoveEvent(player, new Location(world(words[2]),
						Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
				server.getPluginManager().callEvent(event);
				// The player is moved to the event's target even when a listener cancelled the
				// event. A Bukkit server instead puts the player back where the move began.
				player.teleport(event.getTo());
				out.println(player.getName() + " is at " + player.getLocation());
			} else if (words.length == 5 && words[1].equals("break")) {
				Player player = player(words[0]);
				Block block = player.getWorld().getBlockAt(number(words[2]), number(words[3]), number(words[4]));
				server.getPluginManager().callEvent(new BlockBreakEvent(block, player));
				// The block becomes air even when the break event was cancelled. A Bukkit server
				// keeps a block whose break is cancelled.
				block.setTypeId(0);
				out.println(player.getName() + " broke " + at(block));
			} else if (words.length == 3 && words[1].equals("fall")) {
				Player player = player(words[0]);
				EntityDamageEvent event = new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL);
				server.getPluginManager().callEvent(event);
				out.println(event.isCancelled() ? "fall damage to " + player.getName() + " cancelled"
						: player.getName() + " takes " + number(words[2]) + " fall damage");
			} else {
				out.println("unknown line: " + line);
			}
		} catch (IllegalArgumentException e) {
			out.println("bad line: " + e.getMessage());
		}
		return true;
	}

	/** Disables the plug-ins, the last enabled first. */
	public void stop() {
		List<Plugin> plugins = new ArrayList<Plugin>(server.getPluginManager().getPlugins());
		Collections.reverse(plugins);
		for (Plugin plugin : plugins)
			plugin.onDisable();
	}

	private void command(Player player, String name, String[] args) {
		for (Plugin plugin : server.getPluginManager().getPlugins()) {
			Map<String, Object> command = plugin.getDescription().getCommands().get(name);
			if (command == null)
				continue;
			if (!((JavaPlugin) plugin).onCommand(player, new Command(name), name, args))
				out.print(String.valueOf(command.get("usage")).replace("<command>", name));
			return;
		}
		out.println("Unknown command. Type \"help\" for help.");
	}

	/** The player of that name; one who is new joins the first world on its highest block at x 0.5, z 0.5. */
	private Player player(String name) {
		return players.computeIfAbsent(name, n -> {
			Location at = new Location(spawn, 0.5, spawn.getHighestBlockYAt(new Location(spawn, 0, 0, 0)) + 1, 0.5);
			out.println(n + " joined at " + at);
			return new Player(n, at, out);
		});
	}

	private World world(String name) {
		World world = server.getWorld(name);
		if (world == null)
			throw new IllegalArgumentException("no world " + name);
		return world;
	}

	private static String at(Block block) {
		return block.getWorld().getName() + " " + block.getX() + " " + block.getY() + " " + block.getZ();
	}

	private static int number(String text) {
		return Integer.parseInt(text);
	}
}
