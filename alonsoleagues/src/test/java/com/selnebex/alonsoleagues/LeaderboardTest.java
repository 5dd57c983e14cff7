/*
 * Checks the two boards the plug-in gives to AlonsoLeaderboards, one of points and one of league
 * names. Three players get points by console command. The delays are set to 0 and the interval to
 * 1 so the boards fill soon after start. A later change to a player's stored points shows on the
 * board within another 20 ticks.
 */
package com.selnebex.alonsoleagues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AlonsoLeaderboards points and league leaderboards, fed from the database.
 */
class LeaderboardTest {
    @TempDir Path dir;

    /**
     * Joins the ordered entries of a board as "rank. name value", comma separated, so a whole
     * board can be compared as one string.
     */
    static String entries(PluginServer server, String id) {
        return server.server.leaderboard(id).getOrderedData().entrySet().stream()
                .map(entry -> entry.getKey() + ". " + entry.getValue().getKey() + " " + entry.getValue().getValue()).collect(Collectors.joining(", "));
    }

    @Test
    void theLeaderboardsShowTheBestPlayersAndFollowTheDatabase() throws Exception {
        PluginServer server = new PluginServer(dir, true);
        server.config("Options.AlonsoLeaderboards.Load-delay", 0).config("Options.AlonsoLeaderboards.Delay", 0).config("Options.AlonsoLeaderboards.Interval", 1);
        server.start();
        // Map.of has no set iteration order, but the boards sort by value, so the order of joins
        // here does not change the result.
        for(Map.Entry<String, Integer> player : Map.of("Steve", 1300, "Alex", 1100, "Bob", 10).entrySet()) {
            server.join(player.getKey());
            server.server.command("alonsoleagues addpoints " + player.getKey() + " " + player.getValue());
            server.quit(player.getKey());
        }
        // The league leaderboard registers 100 ticks after it is made.
        assertNull(server.server.leaderboard("aleagues-league"));
        server.settle(100);
        assertEquals("1. Steve 1300, 2. Alex 1100, 3. Bob 10", entries(server, "aleagues-points"));
        // Bob's 10 points are under bronze-5's 1000, so he shows as No Ranked. Alex at 1100 is
        // Bronze V and Steve at 1300 is Bronze IV.
        assertEquals("1. Steve Bronze IV, 2. Alex Bronze V, 3. Bob No Ranked", entries(server, "aleagues-league"));

        // Bob is offline, so the lower-case name still finds him and the 2000 wait as pending
        // points. His next join adds them to his 10, which gives 2010.
        server.server.command("alonsoleagues addpoints bob 2000");
        server.join("Bob");
        server.quit("Bob");
        server.settle(20);
        assertEquals("1. Bob 2010, 2. Steve 1300, 3. Alex 1100", entries(server, "aleagues-points"));
        server.server.shutdown();
    }
}
