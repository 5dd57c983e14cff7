package com.selnebex.alonsoleagues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnebex.alonsoleagues.api.events.PlayerRegisterEvent;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/**
 * Player data in SQLite: registering, loading after the data delay, saving on quit, on disable and
 * by autosave, and points that wait for an offline player.
 */
class PlayerDataTest {
    @TempDir Path dir;
    PluginServer server;
    AlonsoLeagues plugin;

    @BeforeEach
    void start() {
        server = new PluginServer(dir, true);
        plugin = server.start();
    }

    @AfterEach
    void stop() {
        server.server.shutdown();
    }

    /**
     * points, pending_points and last_league of the player's row, read from the database file.
     */
    Object[] row(String name) throws Exception {
        // Looks the row up by player name rather than by UUID, and returns null when the player
        // has no row.
        try(Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(server.dataFolder, "database.db"));
            PreparedStatement statement = connection.prepareStatement("SELECT * FROM alonsoleagues WHERE playername=?")) {
            statement.setString(1, name);
            ResultSet results = statement.executeQuery();
            return results.next() ? new Object[] {results.getInt("points"), results.getInt("pending_points"), results.getString("last_league")} : null;
        }
    }

    /**
     * Records, in order, the name from each PlayerRegisterEvent it receives.
     */
    public static class RegisterListener implements Listener {
        final List<String> registered = new ArrayList<>();

        @EventHandler
        public void onRegister(PlayerRegisterEvent e) {
            registered.add(e.getPlayer().getName());
        }
    }

    @Test
    void aNewPlayerGetsARowAndARegisterEvent() throws Exception {
        RegisterListener listener = new RegisterListener();
        // Registered under the plug-in before the join, so the event raised by that join is
        // caught.
        server.server.getPluginManager().registerEvents(listener, plugin);
        StandInPlayer steve = server.join("Steve");
        assertEquals(List.of("Steve"), listener.registered);
        assertEquals("unranked", plugin.getDataMap().get(steve.getUniqueId()).getLeague());
        // A new row holds 0 points and 0 pending points; last_league is not compared here.
        assertEquals(List.of(0, 0), List.of(row("Steve")[0], row("Steve")[1]));
    }

    @Test
    void aKnownPlayerIsLoadedAfterTheDataDelayAndSavedOnQuit() throws Exception {
        server.join("Steve");
        server.server.command("alonsoleagues addpoints Steve 1100");
        server.quit("Steve");
        // 1100 is past bronze-5's 1000 but under bronze-4's 1200.
        assertEquals(List.of(1100, 0, "bronze-5"), List.of(row("Steve")));

        StandInPlayer steve = server.server.join("Steve");
        // Runs one tick short of the data delay, then drains the async work, so the load cannot
        // have run yet.
        server.server.tick(plugin.loadDataDelay - 1);
        server.server.awaitAsync();
        assertFalse(plugin.getDataMap().containsKey(steve.getUniqueId()));
        // The last tick reaches the delay, and the load fills the map from the saved row.
        server.settle(1);
        assertEquals(1100, plugin.getDataMap().get(steve.getUniqueId()).getPoints());
        assertEquals("bronze-5", plugin.getDataMap().get(steve.getUniqueId()).getLeague());
    }

    @Test
    void disableSavesWhatChanged() throws Exception {
        server.join("Steve");
        server.server.command("alonsoleagues addpoints Steve 1300");
        server.server.shutdown();
        // Shutdown writes the 1300 points and the league they reach; bronze-4 starts at 1200.
        assertEquals(List.of(1300, 0, "bronze-4"), List.of(row("Steve")));
    }

    @Test
    void disableLogsWhenTheDatabaseCannotBeReached() throws Exception {
        server.join("Steve");
        server.server.command("alonsoleagues addpoints Steve 1300");
        // The connection is lost and its folder gone, so the save cannot open it again.
        plugin.getDatabase().getConnection(false).close();
        server.dataFolder.renameTo(new File(dir.toFile(), "moved"));
        server.server.shutdown();
        // The failed save is reported in the console during shutdown.
        assertTrue(server.console().contains("Couldn't save players in database:"));
    }

    @Test
    void autosaveSavesWhatChangedAfterFiveMinutes() throws Exception {
        StandInPlayer steve = server.join("Steve");
        server.server.command("alonsoleagues addpoints Steve 1300");
        // Five minutes is 20 × 60 × 5 = 6000 ticks. The ticks the join spent on the data delay
        // count toward them, so stopping 10 ticks short leaves the row at 0.
        server.settle(20 * 60 * 5 - plugin.loadDataDelay - 10);
        assertEquals(0, row("Steve")[0]);
        server.settle(20);
        assertEquals(1300, row("Steve")[0]);
        // The autosave clears the modified mark on the entry it wrote.
        assertFalse(plugin.getDataMap().get(steve.getUniqueId()).isModified());
    }

    @Test
    void pointsForAnOfflinePlayerCountAtTheNextJoinOnly() throws Exception {
        server.join("Steve");
        server.quit("Steve");
        // Steve is offline, so the lower-case name still matches him and the 1250 points go to
        // pending_points.
        server.server.command("alonsoleagues addpoints steve 1250");
        assertEquals("You added 1250 points to Steve!", PluginServer.plain(PluginServer.last(server.server.getConsoleSender().lines())));
        assertEquals(1250, row("Steve")[1]);

        StandInPlayer steve = server.join("Steve");
        assertEquals(1250, plugin.getDataMap().get(steve.getUniqueId()).getPoints());
        // The load merges the 1250 pending points into the total, which puts him in bronze-4
        // (1200).
        assertEquals("bronze-4", plugin.getDataMap().get(steve.getUniqueId()).getLeague());
        server.quit("Steve");
        steve = server.join("Steve");
        // A second join still shows 1250, so the pending points were added once and not again.
        assertEquals(1250, plugin.getDataMap().get(steve.getUniqueId()).getPoints());
    }

    @Test
    void aPlayerWhoQuitsDuringTheLoadLeavesNoDataBehindAndKeepsThePendingPoints() throws Exception {
        server.join("Steve");
        server.quit("Steve");
        server.server.command("alonsoleagues addpoints Steve 1000");
        StandInPlayer steve;
        // With Options.Data-delay 0 the load starts at the join, and a quit cannot cancel it. The
        // SQLite connection is taken under this lock, so the load waits until Steve has left.
        plugin.loadDataDelay = 0;
        synchronized(plugin.getDatabase()) {
            steve = server.server.join("Steve");
            server.server.quit("Steve");
        }
        // One tick lets the load, held back by the lock until after the quit, run to its end.
        server.settle(1);
        assertFalse(plugin.getDataMap().containsKey(steve.getUniqueId()));
        // The pending 1000 points were merged and saved with bronze-5, even though the player had
        // left before the load finished.
        assertEquals(List.of(1000, 0, "bronze-5"), List.of(row("Steve")));
    }

    @Test
    void pendingPointsNeverTakeAPlayerBelowZero() throws Exception {
        server.join("Steve");
        server.server.command("alonsoleagues addpoints Steve 100");
        server.quit("Steve");
        server.server.command("alonsoleagues removepoints Steve 300");
        // removepoints on an offline player stores the amount as negative pending points.
        assertEquals(-300, row("Steve")[1]);
        StandInPlayer steve = server.join("Steve");
        // 100 minus 300 would be -200, but the loaded total is held at 0.
        assertEquals(0, plugin.getDataMap().get(steve.getUniqueId()).getPoints());
    }

    @Test
    void anUnknownOfflinePlayerIsNotRegistered() throws Exception {
        // Nobody has never joined, so the command refuses and no row is written.
        server.server.command("alonsoleagues addpoints Nobody 10");
        assertEquals("That player has never joined the server!", PluginServer.plain(PluginServer.last(server.server.getConsoleSender().lines())));
        assertNull(row("Nobody"));
    }
}
