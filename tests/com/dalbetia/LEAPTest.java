/*
 * Runs the compiled LEAP plug-in through the console host, typing lines as users would, then
 * checks the printed output and the config.yml left in a temporary folder. Each call to run starts
 * a fresh host on the same folder, so state passes between runs only through the saved config.
 * Before each test the default time zone is set so that local time is 07:00:30, away from the
 * daily bonus minute. Tests that need the bonus move the zone, and the original zone is restored
 * afterward. The last test builds a Server by hand and calls two LEAP methods directly.
 */
package com.dalbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.Console;

/** Each command, event and timer of the plug-in, typed into the console host as a user would; both builds compile this source. */
public class LEAPTest {

	/** Build 001 holds FreezeListener and gives the daily bonus at 13:38; build 002 gives it at 01:38. */
	private static final boolean BUILD_001 = System.getProperty("leap.build").endsWith("001");
	/**
	 * Milliseconds in one day, the modulus used by zoneAt.
	 */
	private static final long DAY = 24 * 3600_000L;

	/**
	 * A new folder for each test, so config.yml is absent until the plug-in or writeConfig creates
	 * it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void outsideTheBonusMinute() {
		// Local time 07:00:30 keeps the daily bonus, which fires at 13:38 or 01:38, from landing
		// inside an ordinary test.
		TimeZone.setDefault(zoneAt(7, 0));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** A time zone whose local time is now half a minute into hour:minute. */
	private static TimeZone zoneAt(int hour, int minute) {
		// The offset is the target time of day minus the current UTC time of day, wrapped into 0
		// to DAY. For example, at 10:00:00 UTC (36,000,000) with target 07:00:30 (25,230,000), the
		// difference is -10,770,000, which floorMod turns into 75,630,000.
		long offset = Math.floorMod(hour * 3600_000L + minute * 60_000L + 30_000 - System.currentTimeMillis() % DAY, DAY);
		// Offsets over half a day are shifted down a day, so the 75,630,000 above becomes
		// -10,770,000 (UTC minus 2:59:30). This keeps the value within about twelve hours either
		// way, which fits the int that SimpleTimeZone takes.
		return new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "test");
	}

	/** Starts the host in the test's folder, types the lines, stops it and returns what it printed. */
	private String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Captures everything the host, its handlers and its scheduler print; the finally block
		// restores the real stream even when the host throws.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			// The lines are joined into one reader, so input ends after the last line and the host
			// stops there even without a "stop" line.
			Console.run(new File("target/classes"), folder.getRoot(),
					new BufferedReader(new StringReader(String.join("\n", lines))));
		} finally {
			System.setOut(console);
		}
		String printed = out.toString(StandardCharsets.UTF_8);
		// Console, PluginManager and BukkitScheduler each print "[error]" on an exception, so any
		// swallowed failure fails the test, with the whole output as the message.
		assertFalse(printed, printed.contains("[error]"));
		return printed;
	}

	private File configFile() {
		// The same path Console builds from the host folder and the plug-in's name, so this
		// expects the plug-in to be named LEAP.
		return new File(folder.getRoot(), "plugins/LEAP/config.yml");
	}

	private FileConfiguration config() {
		// Read freshly from disk, so it sees only what the plug-in saved, not its in-memory state.
		return new FileConfiguration(configFile());
	}

	private void writeConfig(String... lines) throws Exception {
		configFile().getParentFile().mkdirs();
		Files.write(configFile().toPath(), Arrays.asList(lines));
	}

	private static int count(String text, String part) {
		// The limit of -1 keeps trailing empty pieces, and quoting stops "!" or "." from acting as
		// regex. For example, "x!x!" split on "x!" gives three empty pieces, so the count is 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void enablesWritesTheConfigAndDisables() throws Exception {
		// With "stop" as the only line, just onEnable and onDisable run. Reading varo back as "0"
		// shows the plug-in wrote config.yml.
		String out = run("stop");
		assertTrue(out.startsWith("[broadcast] \u00a7c======== V A R O enabled========"));
		assertTrue(out.contains("========V A R O DISABLED========"));
		assertEquals("0", config().getString("varo"));
	}

	@Test
	public void aStartedGameResumesAfterARestartAndAStoppedOneDoesNot() throws Exception {
		run("op A", "join A", "A /varostart 1");
		// A fresh host on the same folder, so only the saved varo value and player data carry the
		// game over.
		String out = run("join A", "tick 1");
		assertTrue(out.contains("VARO STARTED!"));
		assertEquals(16, config().getInt("players.A.timeleft"));
		run("op A", "join A", "A /varostart 0");
		out = run("join A", "tick 1");
		assertFalse(out.contains("VARO STARTED!"));
		// timeleft is unchanged from the earlier 16, so after the restart with varo 0 no time was
		// taken.
		assertEquals(16, config().getInt("players.A.timeleft"));
	}

	@Test
	public void everyCommandAnswersAPlayerWhoIsNoOp() throws Exception {
		String out = run("join B", "B /varosetspawn B", "B /varodelspawn B", "B /varofreeze B true",
				"B /varosetteam B red", "B /varostart 1", "B /varoreload", "B /varoadmin");
		// Seven commands are sent and seven refusals are expected, one for each.
		assertEquals(7, count(out, "You are no OP!"));
	}

	@Test
	public void setSpawnStoresTheOpsPlace() throws Exception {
		// /varoadmin comes before the move, because in build 001 FreezeListener would pull A back
		// on every move while A's display name was still "NewPlayer". The last /varosetspawn has
		// no name and should print the usage text.
		String out = run("op A", "join A", "A /varoadmin", "move A 1.5 64 -2 nether", "A /varosetspawn B",
				"A /varosetspawn");
		assertTrue(out.contains("Spawn set!"));
		assertTrue(out.contains("Insert a player name /varosetspawn PLAYER"));
		FileConfiguration config = config();
		assertEquals("nether", config.getString("players.B.loc.world"));
		assertEquals(1.5, config.getDouble("players.B.loc.x"), 0);
		assertEquals(64, config.getDouble("players.B.loc.y"), 0);
		assertEquals(-2, config.getDouble("players.B.loc.z"), 0);
		assertEquals("false", config.getString("players.B.hasPlayed"));
	}

	@Test
	public void delSpawnRemovesThePlayer() throws Exception {
		String out = run("op A", "join A", "A /varosetteam B red", "A /varodelspawn B", "A /varodelspawn Nobody");
		// Deleting a name that is not in the config is still expected to answer "Spawn deleted!".
		assertEquals(2, count(out, "Spawn deleted!"));
		assertNull(config().getString("players.B"));
		// A's entry is expected to stay at 17, so deleting B removes only B.
		assertEquals(17, config().getInt("players.A.timeleft"));
	}

	@Test
	public void setTeamStoresTheTeam() throws Exception {
		String out = run("op A", "join A", "A /varosetteam B red", "A /varosetteam B");
		assertTrue(out.contains("Team set!"));
		assertTrue(out.contains("Invaild arguments!"));
		assertEquals("red", config().getString("players.B.team"));
	}

	@Test
	public void freezeSetsAndClearsTheMarker() throws Exception {
		String out = run("op A", "join A", "join B", "A /varofreeze B false", "list", "A /varofreeze B true", "list",
				"A /varofreeze Nobody true");
		assertTrue(out.contains("Insert a player name and true or false"));
		assertTrue(out.contains("[B] \u00a7bYou have been unfrozen!"));
		// The indexOf starting at "frozeeeen" requires B's "NewPlayer" listing to come after the
		// freeze, and B's plain "B" listing to come before it.
		assertTrue(out.indexOf("B \"B\"") < out.indexOf("B \"NewPlayer\"", out.indexOf("frozeeeen")));
	}

	@Test
	public void freezeListenerHoldsAFrozenPlayerAtTheSpawn() throws Exception {
		// Skipped in build 002, which has no FreezeListener.
		assumeTrue(BUILD_001);
		String out = run("op A", "join A", "A /varoadmin", "move A 3 4 5", "A /varosetspawn B", "join B",
				"move B 10 10 10", "list", "interact B", "A /varofreeze B false", "move B 10 10 10", "list",
				"interact B");
		// B was moved to 10, 10, 10 but is listed at A's stored spawn 3, 4, 5, because
		// FreezeListener teleports it back on the move event. The interact right after it is
		// cancelled.
		assertTrue(out.contains("B \"NewPlayer\" world 3.0 4.0 5.0\ninteract cancelled"));
		assertTrue(out.contains("B \"B\" world 10.0 10.0 10.0\ninteract done"));
	}

	@Test
	public void startCountsDownThenUnfreezesAllAndBeginsOnce() throws Exception {
		// 600 ticks, 30 seconds at Minecraft's 20 ticks a second, cover the countdown from 29 to
		// 0; the extra tick then lets the game begin.
		String out = run("op A", "join A", "join B", "A /varostart 1", "tick 600", "list", "tick 1", "list");
		assertEquals("1", config().getString("varo"));
		int zero = out.indexOf("Varo starts in 0 seconds!");
		assertTrue(out.indexOf("Varo starts in 29 seconds!") < zero);
		assertTrue(out.indexOf("B \"NewPlayer\"") > zero);
		assertTrue(out.indexOf("Varo BEGINS!") > out.indexOf("B \"NewPlayer\""));
		assertEquals(1, count(out, "Varo BEGINS!"));
		// Both players are listed at 0, 0, 0 with plain names, so the start unfroze them without
		// moving them.
		assertTrue(out.endsWith("A \"A\" world 0.0 0.0 0.0\nB \"B\" world 0.0 0.0 0.0\n========V A R O DISABLED========\n"));
	}

	@Test
	public void startRunsOneCountdownAndOneTimerAndZeroStopsTheTimer() throws Exception {
		// Starts with no argument first, then starts again while the countdown runs. The counts
		// below expect only one countdown and one beginning in total.
		String out = run("op A", "join A", "A /varostart", "A /varostart 1", "tick 100", "A /varostart 1", "tick 1200",
				"A /varostart 0", "tick 2400");
		assertEquals(1, count(out, "Varo starts in 29 seconds!"));
		assertEquals(1, count(out, "Varo BEGINS!"));
		assertEquals(15, config().getInt("players.A.timeleft"));
		assertEquals("0", config().getString("varo"));
	}

	@Test
	public void reloadReadsTheSavedConfig() throws Exception {
		String out = run("op A", "join A", "A /varoreload");
		assertTrue(out.contains("Reloaded Varo Configs!"));
		assertEquals(17, config().getInt("players.A.timeleft"));
	}

	@Test
	public void adminUnfreezesTheOp() throws Exception {
		String out = run("op A", "join A", "A /varoadmin", "list");
		assertTrue(out.contains("You are now unfrozen"));
		assertTrue(out.contains("A \"A\" world"));
	}

	@Test
	public void aNewPlayerIsSentToTheSpawnAndFrozenAndAReturningOneIsWelcomedBack() throws Exception {
		String out = run("op A", "join A", "A /varoadmin", "move A 3 4 5", "A /varosetspawn B", "join B", "list");
		assertTrue(out.contains("[B] \u00a7cWelcome to Varo!"));
		assertTrue(out.contains("B \"NewPlayer\" world 3.0 4.0 5.0"));
		assertEquals(17, config().getInt("players.B.timeleft"));
		out = run("join B", "list");
		assertTrue(out.contains("[B] \u00a7aWelcome back!"));
		assertTrue(out.contains("B \"B\" world 0.0 0.0 0.0"));
	}

	/** A, of team red, has 3 minutes left; B is of the team given. Types the lines, then 2401 ticks. */
	private String timeUp(String team, String... lines) throws Exception {
		// varo is 1, so the game is already running when the host starts. A has 3 minutes and team
		// red, and B's team comes from the caller.
		writeConfig("varo: 1", "players:", "  A: {hasPlayed: true, timeleft: 3, team: red}",
				"  B: {hasPlayed: true, timeleft: 50, team: " + team + "}");
		String[] all = Arrays.copyOf(lines, lines.length + 3);
		// Given lines go before the fixed ones. For example, {"join B"} becomes {"join B", "join
		// A", "tick 2401", "list"}, and 2401 ticks are two minutes and one tick at 20 ticks a
		// second.
		System.arraycopy(new String[] {"join A", "tick 2401", "list"}, 0, all, lines.length, 3);
		return run(all);
	}

	@Test
	public void timeUpWarnsThenKicksAPlayerAloneOnce() throws Exception {
		String out = timeUp("blue");
		assertFalse(out.contains("partner"));
		assertTrue(out.indexOf("You have 2 min. left!") < out.indexOf("You have 1 min. left!"));
		assertEquals(1, count(out, "[kicked A] \u00a7cYou survived another day!"));
		assertEquals(1, count(out, "A\u00a7f has left the Server. His time is over."));
		// The final list no longer shows A, so the kick removed A from the online map.
		assertFalse(out.contains("A \"A\""));
	}

	@Test
	public void timeUpKeepsAPlayerWithAnEnemyNearby() throws Exception {
		// A joins at the origin and B, of another team, stands 12 blocks away.
		String out = timeUp("blue", "join B", "move B 12 0 0");
		assertTrue(out.contains("[A] \u00a7cThere are enemies nearby! You cant leave!"));
		assertFalse(out.contains("[kicked A]"));
		assertTrue(out.contains("A \"A\""));
	}

	@Test
	public void timeUpKicksAPlayerWithAPartnerNearbyOnce() throws Exception {
		String out = timeUp("red", "join B");
		assertTrue(out.indexOf("Just your partner nearby!") < out.indexOf("[kicked A]"));
		assertEquals(1, count(out, "[kicked A]"));
		assertEquals(1, count(out, "has left the Server"));
	}

	@Test
	public void timeUpKicksAPlayerWhoseEnemiesAreFarOnce() throws Exception {
		// B at 12.5 is just beyond the 12 that counted as nearby above. C stands at A's
		// coordinates but in the nether, so a different world must not count as near.
		String out = timeUp("blue", "join B", "move B 12.5 0 0", "join C", "move C 0 0 0 nether");
		assertEquals(1, count(out, "[kicked A]"));
		assertEquals(1, count(out, "has left the Server"));
	}

	@Test
	public void dailyBonusGivesEveryPlayerInTheConfigFifteenMinutesOnce() throws Exception {
		writeConfig("varo: 1", "players:", "  A: {hasPlayed: true, timeleft: 10}", "  C: {hasPlayed: true, timeleft: 5}");
		// Half a minute into the bonus minute of the build under test.
		TimeZone.setDefault(zoneAt(BUILD_001 ? 13 : 1, 38));
		String out = run("join A", "join B", "tick 1");
		assertEquals(2, count(out, "You got your daily 15 min.!"));
		FileConfiguration config = config();
		assertEquals(24, config.getInt("players.A.timeleft"));
		assertEquals(31, config.getInt("players.B.timeleft"));
		// Two players are online and get the message. The numbers fit 15 added to every player in
		// the config and one minute taken from each online one: A 10+15-1 = 24, new B 17+15-1 =
		// 31, offline C 5+15 = 20.
		assertEquals(20, config.getInt("players.C.timeleft"));
	}

	@Test
	public void friendlyFireIsCancelledAndOtherHitsGoThrough() throws Exception {
		String out = run("op A", "join A", "join B", "join C", "join D", "A /varosetteam A red",
				"A /varosetteam B red", "A /varosetteam C blue", "hit A B", "hit A C", "hit zombie A", "hit D A");
		// D has no team, and "zombie" is not online, so Console sends a plain Entity as the
		// damager. Only the red-on-red hit is expected to be cancelled.
		assertTrue(out.endsWith("hit cancelled\nhit done\nhit done\nhit done\n========V A R O DISABLED========\n"));
	}

	@Test
	public void nearbyPlayersAndSameTeamAnswerOtherPlugins() throws Exception {
		Server server = new Server();
		// No host runs here, so the hand-built server must be installed for
		// Bukkit.getOnlinePlayers and isOp.
		Bukkit.setServer(server);
		World world = new World("world");
		for (String name : new String[] {"A", "B", "C", "D"}) {
			// B stands at exactly 12 and A, C and D at 12.5, which tests that the radius of 12
			// includes its edge.
			server.online.put(name, new Player(name, new Location(world, name.equals("B") ? 12 : 12.5, 0, 0, 0, 0)));
		}
		server.online.put("E", new Player("E", new Location(new World("nether"), 0, 0, 0, 0, 0)));
		LEAP leap = new LEAP();
		// Without onEnable, only this folder and the teams saved below are in place; config.yml
		// goes directly in the folder root.
		leap.setDataFolder(folder.getRoot());
		leap.getConfig().set("players.A.team", "red");
		leap.getConfig().set("players.B.team", "red");
		leap.getConfig().set("players.C.team", "blue");
		leap.saveConfig();
		assertEquals(Arrays.asList(server.getPlayer("B")), leap.getNearbyPlayers(new Location(world, 0, 0, 0, 0, 0), 12));
		assertTrue(leap.PlayerSameTeam(server.getPlayer("A"), server.getPlayer("B")));
		assertFalse(leap.PlayerSameTeam(server.getPlayer("A"), server.getPlayer("C")));
		// D has no team and E is not in the config at all, so two missing teams do not count as
		// the same team.
		assertFalse(leap.PlayerSameTeam(server.getPlayer("D"), server.getPlayer("E")));
	}
}
