// Stand-in for the Bukkit server API: a player, whose messages and kick the console prints.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {

	private final String name;
	private String displayName;
	private Location location;

	public Player(String name, Location location) {
		this.name = name;
		this.displayName = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isOp() {
		return Bukkit.getServer().ops.contains(name);
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Always succeeds and fires no event, unlike Bukkit, whose teleport fires PlayerTeleportEvent
	 * and returns false if it is cancelled.
	 */
	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}

	public void kickPlayer(String reason) {
		System.out.println("[kicked " + name + "] " + reason);
		Bukkit.getServer().online.remove(name);
	}

	public Player getPlayer() {
		return this;
	}
}
