/*
 * Runs the plug-in against a MariaDB server on the local host with each database type the config
 * accepts. It reads the alonsoleagues table directly over JDBC to check what was written. Each
 * test starts with the table dropped and configures the connection through start(type, port). The
 * after-each hook shuts the server down, which is also when the plug-in saves its remaining
 * changes. An unreachable port checks the kick on a failed load, and an unknown type name checks
 * the SQLite fallback.
 */
package com.selnebex.alonsoleagues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.selnebex.alonsoleagues.others.Database;

import standin.StandInPlayer;

/**
 * Database.Type: the HikariCP pool and the single IWantMySQL connection keep the players in
 * MariaDB (.ci/mariadb.sql); a database that does not answer kicks joining players; an unknown
 * type falls back to SQLite.
 */
class MySqlTest {
    /**
     * The tests read this database directly, and start() points the plug-in at the same one. The
     * plug-in recreates the table that dropTable removes.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3306/alonsoleagues_test";
    @TempDir Path dir;
    PluginServer server;

    /**
     * Builds the server and drops the table before each test, so no players are stored in MariaDB
     * when a test begins.
     */
    @BeforeEach
    void dropTable() throws SQLException {
        server = new PluginServer(dir, true);
        try(Connection connection = DriverManager.getConnection(URL, "alonso", "alonso"); Statement statement = connection.createStatement()) {
            statement.execute("DROP TABLE IF EXISTS alonsoleagues");
        }
    }

    @AfterEach
    void stop() {
        server.server.shutdown();
    }

    /**
     * Points each Database setting at the test database, with the type and port under test, then
     * starts the plug-in. config() returns the PluginServer, so the calls chain.
     */
    AlonsoLeagues start(String type, int port) throws Exception {
        server.config("Database.Type", type).config("Database.Host", "127.0.0.1").config("Database.Port", port)
                .config("Database.Database", "alonsoleagues_test").config("Database.Username", "alonso").config("Database.Password", "alonso");
        return server.start();
    }

    /** The row as "playername points pending_points last_league", or null when there is none. */
    static String row(String name) throws SQLException {
        try(Connection connection = DriverManager.getConnection(URL, "alonso", "alonso");
                PreparedStatement statement = connection.prepareStatement("SELECT * FROM alonsoleagues WHERE uuid=?")) {
            // Rows are keyed by the offline-mode UUID derived from the name, the same UUID the
            // kick message reports for the joined player.
            statement.setString(1, StandInPlayer.offlineUuid(name).toString());
            ResultSet row = statement.executeQuery();
            // "null" in the result is the text of a last_league column that has not been written
            // yet, as after a first join.
            return row.next() ? row.getString("playername") + " " + row.getInt("points") + " " + row.getInt("pending_points") + " " + row.getString("last_league") : null;
        }
    }

    /**
     * Notes the console line count before the command runs. It then returns, as plain text, only
     * the lines the command added.
     */
    String consoleSays(String command) {
        int before = server.server.getConsoleSender().lines().size();
        server.server.command(command);
        List<String> lines = server.server.getConsoleSender().lines();
        return PluginServer.plain(String.join("\n", lines.subList(before, lines.size())));
    }

    @Test
    void hikariCpRegistersLoadsAndSavesThePlayers() throws Exception {
        AlonsoLeagues plugin = start("HikariCP", 3306);
        assertTrue(plugin.isEnabled());
        assertInstanceOf(Database.HikariCP.class, plugin.getDatabase());
        server.join("Steve");
        // A new player gets a row at join with 0 points, 0 pending points and no last league.
        assertEquals("Steve 0 0 null", row("Steve"));

        server.server.command("alonsoleagues addpoints Steve 1000");
        server.quit("Steve");
        // Quitting saves the points and the league they reach; 1000 is exactly bronze-5's
        // threshold.
        assertEquals("Steve 1000 0 bronze-5", row("Steve"));

        // Offline: found by name in another case, the points wait as pending points. More commands
        // than the pool has connections (3) all get one, so each hands its connection back.
        assertEquals("You added 50 points to Steve!", consoleSays("alonsoleagues addpoints STEVE 50"));
        // 50 added, then 4 × 10 removed, leaves 10 pending points.
        for(int i = 0; i < 4; i++) {
            assertEquals("You removed 10 points from Steve!", consoleSays("alonsoleagues removepoints steve 10"));
        }
        // The points column stays at 1000, because changes to an offline player only touch
        // pending_points.
        assertEquals("Steve 1000 10 bronze-5", row("Steve"));

        // The next join loads the points with the pending ones and clears them.
        StandInPlayer steve = server.join("Steve");
        server.server.commandAs("Steve", "alonsoleagues stats");
        // 1000 saved plus 10 pending gives 1010. That is still under bronze-4's 1200, so the
        // league stays Bronze V.
        assertTrue(PluginServer.plain(String.join("\n", steve.received())).contains("League: Bronze V Next league: Bronze IV"));
        assertTrue(PluginServer.plain(String.join("\n", steve.received())).contains("Total points: 1010"));
        // The row still holds 1000 because the merged 1010 is not written back yet, but
        // pending_points is already reset to 0 by the load.
        assertEquals("Steve 1000 0 bronze-5", row("Steve"));

        // Disabling the plug-in saves what changed since.
        server.server.command("alonsoleagues addpoints Steve 200");
        server.server.shutdown();
        // 1010 in memory plus 200 gives 1210, past 1200, so the row moves to bronze-4.
        assertEquals("Steve 1210 0 bronze-4", row("Steve"));
    }

    @Test
    void iWantMySqlUsesOneConnectionAndKeepsItAlive() throws Exception {
        // A value of 1 is below the floor, so the keep-alive waits the minimum.
        server.config("Database.Keep-connection-interval", 1);
        AlonsoLeagues plugin = start("IWantMySQL", 3306);
        assertInstanceOf(Database.MySQL.class, plugin.getDatabase());
        // The interval is at least 5 minutes: 6000 ticks.
        server.settle(5990);
        assertFalse(server.console().contains("[DATABASE] Keeping connection alive.."));
        // At 20 ticks a second, 5 minutes is 5990 + 10 = 6000 ticks, so the message appears only
        // at that tick.
        server.settle(10);
        assertTrue(server.console().contains("[DATABASE] Keeping connection alive.."));
        assertFalse(server.console().contains("Issue keeping connection alive"));

        server.join("Steve");
        server.server.command("alonsoleagues addpoints Steve 1000");
        server.quit("Steve");
        assertEquals("Steve 1000 0 bronze-5", row("Steve"));
        StandInPlayer steve = server.join("Steve");
        server.server.commandAs("Steve", "alonsoleagues stats");
        assertTrue(PluginServer.plain(String.join("\n", steve.received())).contains("Total points: 1000"));
    }

    @Test
    void aDatabaseThatDoesNotAnswerKicksTheJoiningPlayer() throws Exception {
        // Nothing listens on port 9.
        server.config("Messages.Kick-on-fail.Enabled", true);
        // Kick-on-fail is switched on before start, so the failed load at join ends in a kick.
        AlonsoLeagues plugin = start("HikariCP", 9);
        StandInPlayer steve = server.join("Steve");
        assertEquals("[kicked] Your league data couldn't be loaded.\nPlayer: Steve (" + steve.getUniqueId() + ")\nPlease try again later.",
                PluginServer.plain(PluginServer.last(steve.received())));
        assertFalse(steve.isOnline());
        // The kicked player is offline and has no entry in the data map.
        assertFalse(plugin.getDataMap().containsKey(steve.getUniqueId()));
    }

    @Test
    void anUnknownTypeFallsBackToSqlite() throws Exception {
        // The unknown type logs the accepted types, then uses SQLite, which creates database.db in
        // the data folder.
        AlonsoLeagues plugin = start("Oracle", 3306);
        assertTrue(plugin.isEnabled());
        assertTrue(server.console().contains("Database type in config.yml can only be:"));
        assertTrue(server.console().contains("IWantMySQL => Uses MySQL ignoring if HikariCP is available."));
        assertTrue(server.console().contains("You entered 'Oracle', as it's not valid plugin will use SQLite by default.."));
        assertInstanceOf(Database.SQLite.class, plugin.getDatabase());
        assertTrue(new File(server.dataFolder, "database.db").isFile());
    }
}
