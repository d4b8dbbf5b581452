/*
 * Runs a timed survival event on a Bukkit server, with per-player state kept in the plugin config
 * under "players.<name>": a spawn location, a team string, a hasPlayed flag and the minutes left.
 * Operator commands write spawns and teams, set or clear a "NewPlayer" display-name marker, and
 * start a 30-second countdown plus a once-a-minute task. The minute task subtracts one minute from
 * each online player and kicks them at zero unless a player from another team is within 12 blocks.
 * Same-team player damage is cancelled, and the stored "varo" value lets onEnable resume the
 * minute task after a restart.
 */
package com.dalbetia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The plugin is its own listener and registers itself in onEnable.
 */
public class LEAP extends JavaPlugin implements Listener {

	/**
	 * Rebuilt from the config's player keys at each daily bonus and used only inside the minute
	 * task.
	 */
	public List<String> allplayers;
	int countdown;
	/**
	 * Starts at 0, so the first /varostart 1 schedules the minute task.
	 */
	int timer;

	@Override
	public void  onEnable() {
		PluginManager pm = getServer().getPluginManager();
		Bukkit.broadcastMessage(ChatColor.RED
				+ "======== V A R O enabled========");
		pm.registerEvents(this, this);
		// Loading first guarantees the "varo" key exists before it is read below.
		loadConfig();
		saveConfig();
		// /varostart stores the typed text, so the key is read as text: only a stored 1 resumes the
		// timer after a restart.
		if ("1".equals(getConfig().getString("varo"))) {
			Bukkit.broadcastMessage(ChatColor.AQUA + "VARO STARTED!");
			startLEAP();
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Null for non-players, but it is used only inside the Player branch.
		Player p = sender instanceof Player ? (Player) sender : null;
		if (sender instanceof Player) {
			if (command.getName().equalsIgnoreCase("varosetspawn")) {
				if (p.isOp()) {
					if (args.length == 1) {

						// Location is split into separate keys, and hasPlayed is reset to false so
						// the next join under that name teleports the player and resets their
						// time.
						getConfig().set("players." + args[0] + ".loc.world",
								p.getLocation().getWorld().getName().toString());
						getConfig().set(("players." + args[0] + ".loc.x"), p.getLocation().getX());
						getConfig().set(("players." + args[0] + ".loc.y"), p.getLocation().getY());
						getConfig().set(("players." + args[0] + ".loc.z"), p.getLocation().getZ());
						getConfig().set(("players." + args[0] + ".loc.yaw"), p.getLocation().getYaw());
						getConfig().set(("players." + args[0] + ".loc.pitch"), p.getLocation().getPitch());
						getConfig().set("players." + args[0] + ".hasPlayed", false);
						saveConfig();
						p.sendMessage(ChatColor.AQUA + "Spawn set!");
					} else {
						p.sendMessage(ChatColor.RED + "Insert a player name /varosetspawn PLAYER");
					}
				} else {
					p.sendMessage(ChatColor.RED + "You are no OP!");
				}
			}
			if (command.getName().equalsIgnoreCase("varodelspawn")) {
				if (p.isOp()) {
					if (args.length == 1) {
						// Clearing the whole section also drops team, timeleft and hasPlayed, so
						// that name is treated as new on its next join.
						getConfig().set("players" + "." + args[0], null);
						saveConfig();
						p.sendMessage(ChatColor.AQUA + "Spawn deleted!");
					} else {
						p.sendMessage(ChatColor.RED + "Insert a player name /varodelspawn PLAYER");
					}
				} else {
					p.sendMessage(ChatColor.RED + "You are no OP!");
				}
			}

			if (command.getName().equalsIgnoreCase("varofreeze")) {
				if (p.isOp()) {
					if (args.length == 2 && Bukkit.getServer().getPlayer(args[0]) != null) {
						Player pfreeze = Bukkit.getServer().getPlayer(args[0]);
						// "true" and "false" match in any case; any other second argument does
						// nothing and sends no reply.
						if (args[1].equalsIgnoreCase("true")) {
							// This only changes the display name to the same marker that first
							// joins receive; the countdown end and /varoadmin restore the real
							// name.
							pfreeze.setDisplayName("NewPlayer");
							p.sendMessage(ChatColor.AQUA + "Player frozeeeen!");
							pfreeze.sendMessage(ChatColor.AQUA + "You have been frozeeeen! Brrr");
						}
						if (args[1].equalsIgnoreCase("false")) {
							pfreeze.setDisplayName(pfreeze.getName());
							p.sendMessage(ChatColor.AQUA + "Player unfrozen!");
							pfreeze.sendMessage(ChatColor.AQUA + "You have been unfrozen!");
						}
					} else {
						p.sendMessage(
								ChatColor.RED + "Insert a player name and true or false /varofreeze PLAYER TRUE/FALSE");
					}
				} else {
					p.sendMessage(ChatColor.RED + "You are no OP!");
				}
			}

			if (command.getName().equalsIgnoreCase("varosetteam")) {
				if (p.isOp()) {
					if (args.length == 2) {
						// Teams are compared as exact strings, so "Red" and "red" count as
						// different teams.
						getConfig().set("players." + args[0] + ".team", args[1]);
						saveConfig();
						reloadConfig();
						p.sendMessage(ChatColor.AQUA + "Team set!");
					} else {
						p.sendMessage(ChatColor.RED + "Invaild arguments!");
					}
				} else {
					p.sendMessage(ChatColor.RED + "You are no OP!");
				}
			}

			if (command.getName().equalsIgnoreCase("varostart")) {
				if (p.isOp()) {
					// Sent before the argument check, so it also appears on wrong usage.
					p.sendMessage("1 is on. 0 is off");
					if (args.length != 1) {
						return true;
					}
					// The typed text is stored as given, for example "0" or "yes"; onEnable
					// resumes only on "1".
					getConfig().set("varo", args[0]);
					saveConfig();

					// countdown holds the id of the countdown task and is 0 while none is scheduled.
					// Only 1 starts one.
					if (countdown == 0 && "1".equals(args[0])) {

						countdown = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

							// The first run fires at once and broadcasts 29, and later runs count
							// down to 0. The next run sees 0, cancels itself and announces the
							// start.
							int high = 30;

							@Override
							public void run() {
								if (high == 0) {
									Bukkit.getScheduler().cancelTask(countdown);
									countdown = 0;

									// Clears the "NewPlayer" marker from everyone online.
									for (Player pe : Bukkit.getServer().getOnlinePlayers()) {
										pe.setDisplayName(pe.getName());
										saveConfig();
									}
									Bukkit.broadcastMessage(ChatColor.RED + "Varo BEGINS!");
									return;
								}
								high--;
								Bukkit.broadcastMessage(
										ChatColor.YELLOW + "Varo starts in " + high + " seconds!");

							}
						}, 0L, 20L);
					}
					// timer holds the id of the one-minute task: 1 starts it once, any other value
					// stops it.
					if (!"1".equals(args[0])) {
						Bukkit.getScheduler().cancelTask(timer);
						timer = 0;
					} else if (timer == 0) {
						// The minute task starts alongside the countdown with no delay, so its
						// first tick runs immediately rather than after the countdown.
						startLEAP();
					}
				} else {
					p.sendMessage(ChatColor.RED + "You are no OP!");
				}
			}

			if (command.getName().equalsIgnoreCase("varoreload")) {
				if (p.isOp()) {
					p.sendMessage(ChatColor.AQUA + "Reloaded Varo Configs!");
					// Saving first writes the in-memory values, so the reload reads those values
					// back.
					saveConfig();
					reloadConfig();

				} else {
					p.sendMessage(ChatColor.RED + "You are no OP!");
				}
			}

			if (command.getName().equalsIgnoreCase("varoadmin")) {
				if (p.isOp()) {
					p.sendMessage(ChatColor.AQUA
							+ "Success! You are now unfrozen. Please use this every server join to be sure.");
					p.setDisplayName(p.getName());
				} else {
					p.sendMessage(ChatColor.RED + "You are no OP!");
				}
			}
			// Player commands always report success, so Bukkit never shows the usage text.
			return true;
		}

		// Other senders get the base handler's result.
		return super.onCommand(sender, command, label, args);

	}

	/**
	 * Takes only players in the same world as l, so distance never compares across worlds; the
	 * bound is inclusive and can include a player standing at l.
	 */
	public List<Player> getNearbyPlayers(Location l, int size) {
		List<Player> players = new ArrayList<>();
		for (Player e : l.getWorld().getPlayers()) {
			if (l.distance(e.getLocation()) <= size) {
				players.add(e);
			}
		}
		return players;
	}

	public boolean PlayerSameTeam(Player player1, Player player2) {
		// Re-reads the file on every call, including each damage event.
		reloadConfig();
		String p1team, p2team;
		p1team = getConfig().getString("players." + player1.getName() + ".team");
		p2team = getConfig().getString("players." + player2.getName() + ".team");
		// The null check means two players without a team are never teammates.
		if (p1team != null && p1team.equals(p2team)) {
			return true;
		} else {
			return false;
		}
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player joiner = e.getPlayer();
		// getBoolean returns false for a missing key, so any name without an entry counts as a
		// first join.
		if (!(getConfig().getBoolean("players." + joiner.getName() + ".hasPlayed"))) {
			// A first join grants 17 minutes.
			getConfig().set(("players." + joiner.getName() + ".timeleft"), 17);
			getConfig().set("players." + joiner.getName() + ".hasPlayed", true);
			saveConfig();
			double x, y, z;
			// Missing coordinates read as 0. The world comes from the joiner's current world, not
			// the stored world name.
			x = getConfig().getDouble(("players." + joiner.getName() + ".loc.x"));
			y = getConfig().getDouble(("players." + joiner.getName() + ".loc.y"));
			z = getConfig().getDouble(("players." + joiner.getName() + ".loc.z"));
			float yaw, pitch;
			yaw = (float) getConfig().getDouble(("players." + joiner.getName() + ".loc.yaw"));
			pitch = (float) getConfig().getDouble(("players." + joiner.getName() + ".loc.pitch"));
			joiner.teleport(new Location(joiner.getWorld(), x, y, z, yaw, pitch));
			joiner.setDisplayName("NewPlayer");
			joiner.sendMessage(ChatColor.RED + "Welcome to Varo!");
			joiner.sendMessage(ChatColor.BLUE + "Its begins with the countdown.");
			joiner.sendMessage(ChatColor.YELLOW + "Good luck!");
		} else {
			joiner.sendMessage(ChatColor.GREEN + "Welcome back!");
			joiner.setDisplayName(joiner.getName());
		}
	}

	@EventHandler
	public void onAttack(EntityDamageByEntityEvent event) {
		Player attacker = null;
		Player defender = null;
		if (event.getDamager() instanceof Player) {
			attacker = (Player) event.getDamager();
		}
		if (event.getEntity() instanceof Player) {
			defender = (Player) event.getEntity();
		}
		// Cancels only when both the damager and the target are players on the same team.
		if (attacker != null && defender != null && PlayerSameTeam(attacker, defender)) {
			event.setCancelled(true);
		} else {
			return;
		}

	}

	private void startLEAP() {

		BukkitScheduler scheduler = getServer().getScheduler();

		timer = scheduler.scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {
				// Reloading picks up edits to the file between ticks.
				reloadConfig();

				// The hour and minute come from the local clock text, for example "01:38:05" gives
				// hour 1 and minute 38.
				Calendar cal = Calendar.getInstance();
				cal.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				String time1 = sdf.format(cal.getTime());
				String[] times = time1.split(":");
				int hour = Integer.parseInt(times[0]);
				int minute = Integer.parseInt(times[1]);

				// In minute 38 of hour 1 every player in the config gets the bonus once, and each
				// online player gets the message.
				if (hour == 1 && minute == 38 && getConfig().getConfigurationSection("players") != null) {
					// Top-level keys under "players" are player names, offline ones included.
					allplayers = new ArrayList<>(getConfig().getConfigurationSection("players").getKeys(false));
					for (String pl : allplayers) {
						// Online players lose a minute in the same tick: 3 left becomes 18, then
						// 17.
						getConfig().set(("players." + pl + ".timeleft"),
								(getConfig().getInt(("players." + pl + ".timeleft")) + 15));

					}
					saveConfig();
				}
				for (Player p : getServer().getOnlinePlayers()) {

					if (hour == 1 && minute == 38) {
						p.sendMessage(ChatColor.AQUA + "You got your daily 15 min.!");
					}

					// A player with no entry reads 0 and drops to -1, which leads straight to the
					// zero check.
					getConfig().set(( "players."+p.getName()+  ".timeleft"), getConfig().getInt(( "players."+p.getName()+  ".timeleft"))-1);
					saveConfig();

					if (getConfig().getInt("players." + p.getName() + ".timeleft") == 2) {
						p.sendMessage(ChatColor.RED + "You have 2 min. left! Look for a shelter!");
					}
					if (getConfig().getInt("players." + p.getName() + ".timeleft") == 1) {
						p.sendMessage(ChatColor.RED + "You have 1 min. left! Hurry!");
					}
					// The "<= 0" test also covers negative values left by missing entries or by
					// earlier ticks where the player could not leave.
					if (getConfig().getInt(("players." + p.getName() + ".timeleft")) <= 0) {
						p.sendMessage("is 0");
						// A player held back by an enemy stays online, loses another minute next
						// tick and is checked again.
						boolean leave = true;
						for (Player other : Bukkit.getOnlinePlayers()) {
							p.sendMessage("OnlinePlayerCheck");
							if (other != p) {

								p.sendMessage("if other == p");
								// Bukkit's Location.distance throws for different worlds, so the
								// world is compared first.
								if (other.getWorld() == p.getWorld()) {
									// A player of another team within 12 blocks in the same world
									// shows the enemies message and keeps the player here; a
									// teammate nearby shows the partner message before the kick.
									if (other.getLocation().distance(p.getLocation()) <= 12.0) {
										if (!PlayerSameTeam(other, p)) {
											p.sendMessage(
													ChatColor.RED + "There are enemies nearby! You cant leave!");
											leave = false;
										} else {
											p.sendMessage(ChatColor.BLUE + "Just your partner nearby!");
										}
									}
								}
							}
						}
						if (leave) {
							// Timeleft is not reset, so on rejoin the next tick kicks the player
							// again unless a daily bonus has raised their time.
							p.kickPlayer(ChatColor.RED + "You survived another day!" + ChatColor.YELLOW
									+ " See you tomorrow");
							Bukkit.broadcastMessage(ChatColor.YELLOW + p.getPlayer().getName() + ChatColor.WHITE
									+ " has left the Server. His time is over.");
						}
					}
				}
				saveConfig();
			}
		}, 0L, 1200L); // 1200 ticks = 1 minute

	}

	private void loadConfig() {
		   getConfig().addDefault("varo", 0);
		   // Copies the default only where the key is missing, so a stored value is kept.
		   getConfig().options().copyDefaults(true);
		   saveConfig();
		}

	@Override
	public void  onDisable() {
		System.out.print("========V A R O DISABLED========");
	}

}
