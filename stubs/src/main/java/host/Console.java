// The console host: does a Bukkit server's part for one plug-in, on lines typed at standard input.
// It is no part of the Bukkit API; see the README for its lines.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {

	private final Server server = new Server();
	private final Map<String, World> worlds = new HashMap<>();

	/** Loads the plug-in jar named first and runs it in the folder that the host runs in. */
	public static void main(String[] args) throws Exception {
		run(new File(args[0]), new File("."), new BufferedReader(new InputStreamReader(System.in)));
	}

	/** Enables the plug-in in pluginFile (a jar or a folder of classes), with its data under folder. */
	@SuppressWarnings("unchecked")
	public static void run(File pluginFile, File folder, BufferedReader in) throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, Console.class.getClassLoader());
		Map<String, Object> description;
		try (InputStream yml = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(yml);
		}
		Map<String, Object> commands = (Map<String, Object>) description.get("commands");
		Console console = new Console();
		Bukkit.setServer(console.server);
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor()
				.newInstance();
		plugin.setDataFolder(new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			String[] words = line.trim().split("\\s+");
			try {
				if (words.length > 1 && words[1].startsWith("/") && commands.containsKey(words[1].substring(1))) {
					String name = words[1].substring(1);
					// The return value of onCommand is dropped here, whereas Bukkit sends the
					// command's usage from plugin.yml to the sender when it returns false.
					plugin.onCommand(console.player(words[0]), new Command(name), name,
							Arrays.copyOfRange(words, 2, words.length));
				} else if (!line.isBlank()) {
					console.handle(words);
				}
			} catch (RuntimeException e) {
				System.out.println("[error] " + e);
			}
		}
		plugin.onDisable();
		System.out.println();
	}

	private void handle(String[] words) {
		switch (words[0]) {
		case "join":
			// Each joiner appears at 0, 0, 0 in world, where a Bukkit server would restore a
			// returning player's saved position.
			Player joiner = new Player(words[1], new Location(world("world"), 0, 0, 0, 0, 0));
			server.online.put(words[1], joiner);
			server.getPluginManager().callEvent(new PlayerJoinEvent(joiner));
			break;
		case "op":
			server.ops.add(words[1]);
			break;
		case "move":
			Player mover = player(words[1]);
			Location from = mover.getLocation();
			mover.teleport(new Location(words.length > 5 ? world(words[5]) : from.getWorld(), Double.parseDouble(words[2]),
					Double.parseDouble(words[3]), Double.parseDouble(words[4]), from.getYaw(), from.getPitch()));
			// The player moves before the event fires, and the event has no from or to and can't
			// be cancelled, unlike Bukkit's PlayerMoveEvent.
			server.getPluginManager().callEvent(new PlayerMoveEvent(mover));
			break;
		case "interact":
			PlayerInteractEvent interact = new PlayerInteractEvent(player(words[1]));
			server.getPluginManager().callEvent(interact);
			System.out.println("interact " + (interact.isCancelled() ? "cancelled" : "done"));
			break;
		case "hit":
			Player attacker = server.getPlayer(words[1]);
			Entity damager = attacker != null ? attacker : new Entity();
			EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(damager, player(words[2]));
			server.getPluginManager().callEvent(hit);
			System.out.println("hit " + (hit.isCancelled() ? "cancelled" : "done"));
			break;
		case "tick":
			for (int i = Integer.parseInt(words[1]); i > 0; i--) {
				server.getScheduler().tick();
			}
			break;
		case "list":
			for (Player p : server.getOnlinePlayers()) {
				Location l = p.getLocation();
				System.out.println(p.getName() + " \"" + p.getDisplayName() + "\" " + l.getWorld().getName() + " "
						+ l.getX() + " " + l.getY() + " " + l.getZ());
			}
			break;
		default:
			System.out.println("Unknown line. See the README.");
		}
	}

	private World world(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	private Player player(String name) {
		Player player = server.getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}
}
