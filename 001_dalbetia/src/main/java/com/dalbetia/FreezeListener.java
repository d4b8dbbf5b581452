/*
 * Keeps frozen players in place and inert. Every move by a player whose display name is exactly
 * "NewPlayer" teleports them back to the spawn stored under players.<name>.loc in the plugin
 * config. Every interaction by such a player, with the name matched ignoring case, is cancelled.
 * The plugin is used only to read that config.
 */
package com.dalbetia;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;

public class FreezeListener implements Listener {
	
	private Plugin plugin;
	
		public FreezeListener(Plugin plugin) {
		this.plugin = plugin;
	}
	
		@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
				
		if (event.getPlayer().getDisplayName().equals("NewPlayer")) {
		Player p = event.getPlayer();
		// Missing keys read as 0.0, so a frozen player with no stored spawn is pulled to 0, 0, 0
		// in their current world.
		double x = plugin.getConfig().getDouble("players." + p.getName() +".loc.x");
		double y = plugin.getConfig().getDouble("players." + p.getName() +".loc.y");
		double z = plugin.getConfig().getDouble("players." + p.getName() +".loc.z");
		float yaw = (float) plugin.getConfig().getDouble("players." + p.getName() +".loc.yaw");
		float pitch = (float) plugin.getConfig().getDouble("players." + p.getName() +".loc.pitch");
		p.teleport(new Location(p.getWorld(), x, y, z, yaw, pitch));
		}
	}

		@EventHandler
		public void onPlayerAct(PlayerInteractEvent event) {
			
			// Cancelling the event stops the frozen player from using items or blocks.
			if (event.getPlayer().getDisplayName().equalsIgnoreCase("NewPlayer")) {
				event.setCancelled(true);
			}
		}
	
	public class reg {
	    private LEAP plugin;
	
		public reg(LEAP plugin){
	        this.plugin = plugin;
		}
}

}
