// Stand-in for the Bukkit server API: the players online, the operators, events and the scheduler.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	/** The players online by name, kept by the console host and by kickPlayer. */
	public final Map<String, Player> online = new LinkedHashMap<>();
	/** The names of the operators. */
	public final Set<String> ops = new HashSet<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** A copy, so a caller may kick while it iterates. */
	public List<Player> getOnlinePlayers() {
		return new ArrayList<>(online.values());
	}

	public Player getPlayer(String name) {
		return online.get(name);
	}
}
