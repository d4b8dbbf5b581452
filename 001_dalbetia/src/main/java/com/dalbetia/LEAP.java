/*
 * Runs a timed game on a Bukkit server, with the plugin config as the shared state. Ops store
 * spawns and teams through commands. On first join a player is sent to their spawn, given 17
 * minutes and frozen until the start countdown resets every online display name. A repeating task
 * runs about once a minute, takes a minute from each online player, adds 15 to every configured
 * player at 13:38, and kicks players whose time is used up unless an enemy is close. Damage
 * between direct attackers of the same team is cancelled.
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
 * Runs the game: the config stores per-player spawn, team and minutes left. A display name of
 * "NewPlayer" marks a frozen player, and FreezeListener enforces it.
 */
public class LEAP extends JavaPlugin implements Listener {

	/**
	 * The minute task refills this at 13:38 with the top-level keys under players, which are the
	 * configured player names.
	 */
	public List<String> allplayers;
	int countdown;
	int timer;
	
	 /**
	  * Registers both listeners and makes sure the varo key exists in the file. If the saved flag
	  * is "1", only the minute task is resumed; the countdown is not replayed after a restart.
	  */
	 public void onEnable() {
		 PluginManager pm = getServer().getPluginManager();
		 Bukkit.broadcastMessage(ChatColor.RED + "======== V A R O enabled========");
		 pm.registerEvents(this, this);
		 pm.registerEvents(new FreezeListener(this), this);
		 loadConfig();
		 saveConfig();
		 if ("1".equals(getConfig().getString("varo"))) {
			 Bukkit.broadcastMessage(ChatColor.AQUA + "VARO STARTED!");
			 startLEAP();
		 }
	 }
	 	 
	 /**
	  * Every command here needs a player sender; other senders fall through to the default
	  * JavaPlugin handling. Each branch checks op first, then the argument count, and replies
	  * itself. The method always returns true for players, so Bukkit never prints the usage text.
	  */
	 @Override
	 public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		 
		 // p is only non-null for players; the branches below rely on the instanceof check that
		 // follows.
		 Player p = null;
		 if (sender instanceof Player) {
			 p = (Player)sender;
		 }
		 
		 if (sender instanceof Player) {
			 
			 // Stores the op's own position and facing under the named player and resets
			 // hasPlayed. That player's next join is then treated as a first join, with a
			 // teleport, a freeze and 17 minutes.
			 if (command.getName().equalsIgnoreCase("varosetspawn")) {
				 if (p.isOp()) {
				 if (args.length == 1) {
					 	 getConfig().set("players." + args[0] +".loc.world", p.getLocation().getWorld().getName().toString());
						 getConfig().set("players." + args[0] +".loc.x", p.getLocation().getX());
						 getConfig().set("players." + args[0] +".loc.y", p.getLocation().getY());
						 getConfig().set("players." + args[0] +".loc.z", p.getLocation().getZ());
						 getConfig().set("players." + args[0] +".loc.yaw", p.getLocation().getYaw());
						 getConfig().set("players." + args[0] +".loc.pitch", p.getLocation().getPitch());
						 getConfig().set("players." + args[0] +".hasPlayed", false);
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
					 	 // Setting the whole players.<name> section to null removes spawn, team,
					 	 // time left and hasPlayed at once.
					 	 getConfig().set("players." + args[0], null);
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
				 // The target must be online. A second argument other than true or false does
				 // nothing and sends no reply.
				 if (args.length == 2 && Bukkit.getServer().getPlayer(args[0]) != null) {
					 Player pfreeze = Bukkit.getServer().getPlayer(args[0]);

					 if (args[1].equalsIgnoreCase("true")) {
						 // The display name doubles as the freeze flag. FreezeListener compares against
						 // this exact text.
						 pfreeze.setDisplayName("NewPlayer");
						 p.sendMessage(ChatColor.AQUA + "Player frozeeeen!");
						 pfreeze.sendMessage(ChatColor.AQUA + "You have been frozeeeen! Brrr");
					 }
					 if (args[1].equalsIgnoreCase("false")) {
						 // Restoring the account name as display name clears the freeze, because
						 // it no longer equals the freeze text.
						 pfreeze.setDisplayName(pfreeze.getName());
						 p.sendMessage(ChatColor.AQUA + "Player unfrozen!");
						 pfreeze.sendMessage(ChatColor.AQUA + "You have been unfrozen!");
					 }
				 } else {
					 p.sendMessage(ChatColor.RED + "Insert a player name and true or false /varofreeze PLAYER TRUE/FALSE");
				 }
				 } else {
						 p.sendMessage(ChatColor.RED + "You are no OP!");
					 }
		 }
			 
			 if (command.getName().equalsIgnoreCase("varosetteam")) {
				 if (p.isOp()) {
				 if (args.length == 2) {
					 // Teams are free text. Two players share a team only when the strings match
					 // exactly.
					 getConfig().set("players." + args[0] + ".team", args[1]);
					 saveConfig();
					 reloadConfig();
						 p.sendMessage(ChatColor.AQUA + "Team set!");				 
				 }
				 else {
					 p.sendMessage(ChatColor.RED + "Invaild arguments!");
				 }
				 } else {
						 p.sendMessage(ChatColor.RED + "You are no OP!");
					 }
		 }
			 if (command.getName().equalsIgnoreCase("varostart")) {
				 if (p.isOp()) {
					// The hint is sent before the argument check, so it also appears when the
					// command is rejected.
					p.sendMessage("1 is on. 0 is off");
					if (args.length != 1) {
						return true;
					}
					// The value is stored as the typed text, and onEnable reads it as text.
					getConfig().set("varo", args[0]);
					saveConfig();
					// countdown holds the id of the countdown task and is 0 while none is scheduled.
					// Only 1 starts one.
					if (countdown == 0 && "1".equals(args[0])) {
					// Runs every 20 ticks starting at once. The first run broadcasts 29, later
					// runs count down to 0, and the 31st run releases everyone and cancels the
					// task.
					countdown = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
						int high = 30;
						@Override
						public void run() {
							if (high == 0) {
								Bukkit.getScheduler().cancelTask(countdown);
								countdown = 0;
								
								// Frees every player online at that moment. Players joining for
								// the first time afterwards are still frozen by onPlayerJoin.
								for (Player pe : Bukkit.getServer().getOnlinePlayers()) {
									pe.setDisplayName(pe.getName());
									saveConfig();
								}
								Bukkit.broadcastMessage(ChatColor.RED + "Varo BEGINS!");
							return;
							}
								high--;
								Bukkit.broadcastMessage(ChatColor.YELLOW + "Varo starts in " + high + " seconds!");
						}
							}, 0, 20L);
				}
				// timer holds the id of the one-minute task: 1 starts it once, any other value stops it.
				if (!"1".equals(args[0])) {
					// Stopping leaves countdown alone, so a countdown already running still
					// finishes and unfreezes players.
					Bukkit.getScheduler().cancelTask(timer);
					timer = 0;
				} else if (timer == 0) {
					// The minute task starts with no delay, so its first run happens during the
					// countdown; for example, a new player's 17 minutes become 16 at once.
					startLEAP();
				}
				 }
				 else {
					 p.sendMessage(ChatColor.RED + "You are no OP!");	
				 }
		}
        if (command.getName().equalsIgnoreCase("varoreload")) {
        	if (p.isOp()) {
        		p.sendMessage(ChatColor.AQUA + "Reloaded Varo Configs!");
        		// Saving first writes the in-memory values to the file, so the reload reads those
        		// same values back.
        		saveConfig();
        		reloadConfig();	
        	}
        	else {
        		 p.sendMessage(ChatColor.RED + "You are no OP!");
        	}
        }
		 if (command.getName().equalsIgnoreCase("varoadmin")) {
			 	if (p.isOp()) {
			 		p.sendMessage(ChatColor.AQUA + "Success! You are now unfrozen. Please use this every server join to be sure.");
			 		// Clears only the sender's own freeze by restoring the account name.
			 		p.setDisplayName(p.getName());
			}
			else {
				 p.sendMessage(ChatColor.RED + "You are no OP!");
			 }
			
		}
		 return true;
		 }
		 return super.onCommand(sender, command, label, args);
	 }
	
	 /**
	  * Collects players in the same world as l who are at most size blocks away. A player standing
	  * exactly at l is included.
	  */
	 public List<Player> getNearbyPlayers(Location l, int size) {
		    List<Player> players = new ArrayList<>();
		    for (Player e : l.getWorld().getPlayers()) {
		    	if (l.distance(e.getLocation()) <= size)
		        players.add(e);
		    }
		    return players;
	 }
	 
	 /**
	  * Re-reads the config file on every call, then compares the two team strings exactly. A
	  * player with no team never matches, so two teamless players count as enemies. For example,
	  * "red" and "red" give true, and "red" and "Red" give false.
	  */
	 public boolean PlayerSameTeam(Player player1, Player player2) {
	        reloadConfig();
			String p1team = getConfig().getString("players." + player1.getName() + ".team");
			String p2team = getConfig().getString("players." + player2.getName() + ".team");
			if (p1team != null && p1team.equals(p2team)) {
				return true;
			}
			else {
				return false;
			}
	}
	 
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) { 
		Player joiner = e.getPlayer();

		// getBoolean returns false for a missing key, so an unknown player also takes this path
		// and, with no stored spawn, is sent to 0, 0, 0.
		if (getConfig().getBoolean("players." + joiner.getName() + ".hasPlayed") != true) {
		// 17 minutes of play, which the minute task counts down.
		getConfig().set(("players." + joiner.getName() + ".timeleft"), 17);
		getConfig().set(("players." + joiner.getName() + ".hasPlayed"), true);
		saveConfig();
		
			double x = getConfig().getDouble("players." + joiner.getName() +".loc.x");
			double y = getConfig().getDouble("players." + joiner.getName() +".loc.y");
			double z = getConfig().getDouble("players." + joiner.getName() +".loc.z");
			float yaw = (float) getConfig().getDouble("players." + joiner.getName() +".loc.yaw");
			float pitch = (float) getConfig().getDouble("players." + joiner.getName() +".loc.pitch");
			joiner.teleport(new Location(joiner.getWorld(), x, y, z, yaw, pitch));
			joiner.setDisplayName("NewPlayer");
			

			joiner.sendMessage(ChatColor.RED + "Welcome to Varo!");
			joiner.sendMessage(ChatColor.BLUE + "Its begins with the countdown.");
			joiner.sendMessage(ChatColor.YELLOW + "Good luck!");
			return;
		}
		joiner.sendMessage(ChatColor.GREEN + "Welcome back!");
		// Returning players always join unfrozen, so a freeze set by varofreeze does not survive a
		// rejoin.
		joiner.setDisplayName(joiner.getName());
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
	    
	    if (attacker != null && defender != null && PlayerSameTeam(attacker, defender)) {
	    	event.setCancelled(true);
	    	return;
	    }
	}

	/**
	 * Schedules the minute task every 1200 ticks with no delay and keeps its id in timer. Each run
	 * begins by re-reading the config file.
	 */
	private void startLEAP() {

        BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
        timer = scheduler.scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
            	
        		reloadConfig();
            	// Gets the local hour and minute by formatting the time and splitting the text;
            	// for example, 13:38:05 gives hour 13 and minute 38.
            	Calendar cal = Calendar.getInstance();
            	cal.getTime();
            	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            	String time1 = sdf.format(cal.getTime());
            	String[] times = time1.split(":");
            	int hour = Integer.parseInt(times[0]);
            	int minute =  Integer.parseInt(times[1]);
       
                	// During the minute 13:38 (local server time), every player in the config gets
                	// the bonus once, and each online player gets the message.
                	if (hour == 13 && minute == 38 && getConfig().getConfigurationSection("players") != null) {
                		allplayers = new ArrayList<>(getConfig().getConfigurationSection("players").getKeys(false));
                		for (String pl : allplayers) {
                			// A missing timeleft reads as 0, so such an entry ends up at 15.
                			getConfig().set("players." + pl + ".timeleft", getConfig().getInt("players." + pl + ".timeleft") + 15);
                		}
                		saveConfig();
                	}
                	for (Player p : getServer().getOnlinePlayers()) {
                		if (hour == 13 && minute == 38) {
                			p.sendMessage(ChatColor.AQUA + "You got your daily 15 min.!");
                		}
                		
                		// Each online player loses one minute per run, even with no config entry.
                		// For such a player the key is created at -1, and they are handled as out
                		// of time on that same run.
                		getConfig().set("players." + p.getName() + ".timeleft", getConfig().getInt("players." + p.getName() + ".timeleft") - 1);
                		saveConfig();
                		// Warnings fire only on exact values; for example, 3 before the run
                		// becomes 2 and sends the shelter warning.
                		if (getConfig().getInt("players." + p.getName() + ".timeleft") == 2) {
                			p.sendMessage(ChatColor.RED + "You have 2 min. left! Look for a shelter!");
                		}
                		if (getConfig().getInt("players." + p.getName() + ".timeleft") == 1) {
                			p.sendMessage(ChatColor.RED + "You have 1 min. left! Hurry!");
                		}
                		// A player kept online by nearby enemies lands here on every later run,
                		// with timeleft going below zero, until no enemy is in range.
                		if (getConfig().getInt("players." + p.getName() + ".timeleft") <= 0) {
                			p.sendMessage("is 0");
                			// The player leaves unless a player of another team stands within 12 blocks.
                			boolean leave = true;

                		    for(Player other : Bukkit.getOnlinePlayers()) { 
                		    	p.sendMessage("OnlinePlayerCheck");
                		          if (other != p) { 
                		        	  p.sendMessage("if other == p");
                		        	  // Worlds are compared before measuring, since
                		        	  // Location.distance throws for locations in different
                		        	  // worlds.
                		        	  if (other.getWorld() == p.getWorld()) {
                		                // An enemy 12.0 blocks away blocks leaving, and one 12.1
                		                // blocks away does not. A nearby partner never changes
                		                // leave.
                		                if (other.getLocation().distance(p.getLocation()) <= 12) {
                		                	if (!PlayerSameTeam(other, p)) {
                    		                	p.sendMessage(ChatColor.RED + "There are enemies nearby! You cant leave!");
                    		                	leave = false;
                    		                	continue;
                		                	}
                		                	else {
                		                		p.sendMessage(ChatColor.BLUE + "Just your partner nearby!");
                                                continue;
                		                	}
                		                }
                		            }
                		        }
                		    }
                		    if (leave) {
                		              // timeleft is not reset. A player who rejoins before the
                		              // next bonus is still at 0 or below and is kicked again on
                		              // the next run unless an enemy is near.
                		              p.kickPlayer(ChatColor.RED + "You survived another day!" + ChatColor.YELLOW + " See you tomorrow"); 
                		              Bukkit.broadcastMessage(ChatColor.YELLOW + p.getPlayer().getName() + ChatColor.WHITE + " has left the Server. His time is over.");	
                		    }
                		}
                	}
                		saveConfig();
            }
        }, 0, 1200);
	}
	
	 /**
	  * Adds varo = 0 as a default and copies defaults into the live config, so the key appears in
	  * the file after saving while an existing value is kept.
	  */
	 private void loadConfig() {
	    getConfig().addDefault("varo", 0);
	    getConfig().options().copyDefaults(true);
	    saveConfig();
	
	 }
	
	 public void onDisable() {
		  System.out.print("========V A R O DISABLED========");
	 }
}
