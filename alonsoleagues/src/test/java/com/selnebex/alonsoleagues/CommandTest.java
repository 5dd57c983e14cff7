package com.selnebex.alonsoleagues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.alonsoleagues.api.events.PlayerLeagueChangeEvent;
import com.selnebex.alonsoleagues.others.PlayerData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/**
 * /alonsoleagues typed by the console, an op (Steve) and a player without permissions (Alex).
 */
class CommandTest {
    /**
     * JUnit gives each test a fresh temporary directory, which is handed to PluginServer.
     */
    @TempDir Path dir;
    PluginServer server;
    AlonsoLeagues plugin;
    StandInPlayer steve, alex;

    @BeforeEach
    void start() throws Exception {
        server = new PluginServer(dir, true);
        plugin = server.config("Options.AlonsoLeaderboards.Load-delay", 0).start();
        // Opped before joining, so Steve has the admin permissions from the moment he is online;
        // Alex is never opped.
        server.server.op("Steve");
        steve = server.join("Steve");
        alex = server.join("Alex");
        // Drops Steve's join messages so that tests see only what their own commands sent.
        steve.clearReceived();
    }

    @AfterEach
    void stop() {
        server.server.shutdown();
    }

    /**
     * What the console was told by the command, without the plug-in's own log lines (such as
     * those of the saves it starts).
     */
    String console(String command) {
        // Waiting first lets earlier async work finish, so its console lines are not mixed with
        // this command's.
        server.server.awaitAsync();
        server.server.getConsoleSender().clearLines();
        server.server.command(command);
        // Waiting again collects the lines from async steps the command started.
        server.server.awaitAsync();
        return server.server.getConsoleSender().lines().stream().map(PluginServer::plain)
                .filter(line -> !line.startsWith("[AlonsoLeagues] ")).collect(Collectors.joining("\n"));
    }

    String as(StandInPlayer player, String command) {
        player.clearReceived();
        // Unlike console, this method does no async wait, so it returns only what the player
        // received by the time the command returned.
        server.server.commandAs(player.getName(), command);
        return received(player);
    }

    static String received(StandInPlayer player) {
        return player.received().stream().map(PluginServer::plain).collect(Collectors.joining("\n"));
    }

    PlayerData data(StandInPlayer player) {
        // Looks up the player's entry in the plugin's data map by UUID.
        return plugin.getDataMap().get(player.getUniqueId());
    }

    public static class LeagueListener implements Listener {
        final List<String> changes = new ArrayList<>();

        @EventHandler
        public void onChange(PlayerLeagueChangeEvent e) {
            // Records each change as "name old -> new up|down", for example "Steve unranked ->
            // bronze-5 up".
            changes.add(e.getPlayer().getName() + " " + e.getOldLeague() + " -> " + e.getNewLeague() + (e.isRankUp() ? " up" : " down"));
        }
    }

    @Test
    void addpointsRanksUpWithTheEventTitleAndSound() {
        LeagueListener listener = new LeagueListener();
        // Registered after start, so only the command's league changes are recorded.
        server.server.getPluginManager().registerEvents(listener, plugin);
        assertEquals("You added 1000 points to Steve!", console("alonsoleagues addpoints Steve 1000"));
        assertEquals(List.of("Steve unranked -> bronze-5 up"), listener.changes);
        assertEquals("[sound] ENTITY_EXPERIENCE_ORB_PICKUP\n[title] RANK UP! | No Ranked -> Bronze V\nYou received 1000 points!", received(steve));
        assertEquals(1000, data(steve).getPoints());
    }

    @Test
    void removepointsRanksDownWithItsTitleAndSound() {
        LeagueListener listener = new LeagueListener();
        // Raises Steve to 1000 points (bronze-5) before the listener is registered, so only the
        // drop to 999 is recorded.
        server.server.command("alonsoleagues addpoints Steve 1000");
        server.server.getPluginManager().registerEvents(listener, plugin);
        steve.clearReceived();
        assertEquals("You removed 1 points from Steve!", console("alonsoleagues removepoints Steve 1"));
        assertEquals(List.of("Steve bronze-5 -> unranked down"), listener.changes);
        assertEquals("[sound] BLOCK_ANVIL_BREAK\n[title] RANK DOWN | Bronze V -> No Ranked\nYou lost 1 points!", received(steve));
        assertEquals(999, data(steve).getPoints());
    }

    @Test
    void randomPointsStayInTheRangeAndAMaxBelowTheMinIsTheMin() {
        // With a max of 3 below the min of 5 the amount is the min, 5; with min and max both 2 it
        // is 2, leaving 5 - 2 = 3 points.
        assertEquals("You added 5 points to Steve!", console("alonsoleagues addrandompoints Steve 5 3"));
        assertEquals("You removed 2 points from Steve!", console("alonsoleagues removerandompoints Steve 2 2"));
        assertEquals(3, data(steve).getPoints());
    }

    @Test
    void setpointsTellsThePlayerTheDifference() {
        console("alonsoleagues setpoints Steve 1500");
        // Going from 1500 to 1200, Steve is told he lost the 300-point difference, while the
        // console is told the new total.
        assertEquals("You set the points of Steve to 1200!", console("alonsoleagues setpoints Steve 1200"));
        assertTrue(received(steve).startsWith("You received 1500 points!"));
        assertTrue(received(steve).contains("You lost 300 points!"));
        assertEquals("bronze-4", data(steve).getLeague());
    }

    @Test
    void setleagueGivesTheLeaguesPoints() {
        assertEquals("You set the league of Steve to Bronze III!", console("alonsoleagues setleague Steve bronze-3"));
        // setleague sets the points to the league's threshold, 1450 for bronze-3. The identifier
        // "null" resets Steve to No Ranked with 0 points, and an unknown identifier only gets an
        // error message.
        assertEquals(1450, data(steve).getPoints());
        assertEquals("You set the league of Steve to No Ranked!", console("alonsoleagues setleague Steve null"));
        assertEquals(0, data(steve).getPoints());
        assertEquals("There is no league with that identifier!", console("alonsoleagues setleague Steve gold-1"));
    }

    @Test
    void resetdataIsForTheConsoleWithTheNameTypedTwice() throws Exception {
        server.server.command("alonsoleagues addpoints Steve 1300");
        // A player is refused even when op and with the name typed twice.
        assertEquals("Only console can reset player data!", as(steve, "alonsoleagues resetdata Steve Steve"));
        assertTrue(console("alonsoleagues resetdata Steve").startsWith("To prevent wrong usage you must repeat the name"));
        assertEquals("Names don't match. You must repeat the same name!", console("alonsoleagues resetdata Steve steve"));
        // Neither refused attempt changed the data, so Steve still has 1300 points.
        assertEquals(1300, data(steve).getPoints());
        assertTrue(console("alonsoleagues resetdata Steve Steve").endsWith("You reset the league data of Steve!"));
        assertEquals(0, data(steve).getPoints());
        assertEquals("unranked", data(steve).getLeague());
        // Right after the reset, the entry is not flagged as modified.
        assertTrue(!data(steve).isModified());
    }

    @Test
    void statsOfOneselfOfOthersAndOfTheTopLeague() {
        server.server.command("alonsoleagues setpoints Steve 1150");
        // At 1150 points Steve is in bronze-5, which starts at 1000, and is heading for bronze-4
        // at 1200. He has 150 of the 200 points between them, which is 75%, leaving 50 to rank up.
        assertEquals("Your league stats\nLeague: Bronze V Next league: Bronze IV\nProgress: \u25a0\u25a0\u25a0\u25a0\u25a0\u25a0\u25a0\u25a0\u25a0\u25a0\u25a0\u25a0\u25a0\u25a0\u25a0 75%"
                + "\nPoints in league: 150 Total points: 1150 Points to rank up: 50\n[sound] BLOCK_NOTE_BLOCK_PLING", as(steve, "alonsoleagues stats"));
        assertTrue(console("alonsoleagues stats Steve").startsWith("Steve's league stats\nLeague: Bronze V"));
        // Without alonsoleagues.stats.others a player sees their own stats, whatever name is typed.
        assertTrue(as(alex, "alonsoleagues stats Steve").startsWith("Your league stats\nLeague: No Ranked"));
        server.server.command("alonsoleagues setpoints Steve 5000");
        // In the highest league only the league and total points are shown, with no progress
        // toward a next league.
        assertEquals("Steve's league stats\nLeague: Silver I (highest league) Total points: 5000", console("alonsoleagues stats Steve"));
        assertEquals("Console doesn't have stats.. Try /alonsoleagues stats <player>", console("alonsoleagues stats"));
    }

    @Test
    void reloadReadsTheFilesAgainAndMovesLoadedPlayers() throws Exception {
        server.server.tick();
        server.server.command("alonsoleagues addpoints Steve 700");
        // Changes config.yml and leagues.yml on disk before the reload, turning the formula off
        // and setting bronze-5 to 500 points.
        server.config("Messages.Reloaded", "&aDone!").config("Options.Leagues.Formula.Enabled", false)
                .set("leagues.yml", "Leagues.bronze-5.Points-required", 500);
        steve.clearReceived();
        assertTrue(console("alonsoleagues reload").endsWith("Done!"));
        assertEquals(500, plugin.getRanksPointsMap().get("bronze-5"));
        // Steve's 700 points were below bronze-5 before the reload and reach the new threshold of
        // 500, so the reload moves him up and shows the rank-up title.
        assertEquals("bronze-5", data(steve).getLeague());
        assertTrue(received(steve).contains("[title] RANK UP! | No Ranked -> Bronze V"));
    }

    @Test
    void helpListsTheSubcommandsThePermissionAllows() {
        String admin = console("alonsoleagues");
        for(String subcommand : List.of("stats", "addpoints", "addrandompoints", "removepoints", "removerandompoints", "setpoints", "setleague", "resetdata", "reload"))
            assertTrue(admin.contains("/alonsoleagues " + subcommand + " "), subcommand);
        // An admin subcommand without the permission falls through to the help, and changes nothing.
        String user = as(alex, "leagues addpoints Alex 10");
        assertTrue(user.contains("/alonsoleagues stats [player]"));
        assertTrue(!user.contains("addpoints"));
        // Alex's points are unchanged at 0.
        assertEquals(0, data(alex).getPoints());
    }

    @Test
    void tabCompletion() {
        assertEquals(List.of("stats", "addpoints", "addrandompoints", "removepoints", "removerandompoints", "setpoints", "setleague", "resetdata", "reload"),
                server.server.tabComplete(steve, "alonsoleagues "));
        assertEquals(List.of("stats"), server.server.tabComplete(alex, "alonsoleagues "));
        // After the player name, setleague suggests the league identifiers in the map's order.
        assertEquals(List.copyOf(plugin.getRanksPointsMap().keySet()), server.server.tabComplete(steve, "alonsoleagues setleague Steve "));
        // The argument after the amount is completed with true or false.
        assertEquals(List.of("true", "false"), server.server.tabComplete(steve, "alonsoleagues addpoints Steve 5 "));
        assertEquals(List.of("true", "false"), server.server.tabComplete(steve, "alonsoleagues removerandompoints Steve 1 2 "));
        // The "league" alias also completes, and "st" matches Steve because case is ignored.
        assertEquals(List.of("Steve"), server.server.tabComplete(steve, "league addpoints st"));
        assertEquals(List.of("Alex"), server.server.tabComplete(steve, "alonsoleagues stats A"));
    }

    @Test
    void inputTheCommandsCheckGetsItsMessage() {
        assertEquals("The amount must be a whole number!", console("alonsoleagues addpoints Steve ten"));
        assertEquals("The amount must be a whole number!", console("alonsoleagues addrandompoints Steve 1 x"));
        assertEquals("You can't add 0 points!", console("alonsoleagues addpoints Steve 0"));
        assertEquals("You can't remove or set 0 points!", console("alonsoleagues removepoints Steve 0"));
        assertEquals("You can't remove or set 0 points!", console("alonsoleagues setpoints Steve 0"));
        // Targets must be online; an unknown name gets this message.
        assertEquals("That player is not online!", console("alonsoleagues setpoints Nobody 5"));
        assertEquals("That player is not online!", console("alonsoleagues setleague Nobody bronze-5"));
        assertEquals("Use: /alonsoleagues addpoints <player> <points> <output> <hide-notification>", console("alonsoleagues addpoints Steve"));
        // None of the rejected commands changed Steve's points.
        assertEquals(0, data(steve).getPoints());
    }
}
