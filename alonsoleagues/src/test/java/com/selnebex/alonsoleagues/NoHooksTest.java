/*
 * Starts the plug-in on a server built without PlaceholderAPI and AlonsoLeaderboards. The config
 * asks for chat compatibility and a zero leaderboard delay. The test checks that both hook flags
 * stay off while points, rank-up titles and chat still work.
 */
package com.selnebex.alonsoleagues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/**
 * A server without PlaceholderAPI and AlonsoLeaderboards: the plug-in works without its hooks.
 */
class NoHooksTest {
    @TempDir Path dir;

    @Test
    void thePluginWorksWithoutPlaceholderApiAndLeaderboards() throws Exception {
        PluginServer server = new PluginServer(dir, false);
        server.config("Options.Compatibility.Chat", true).config("Options.AlonsoLeaderboards.Load-delay", 0);
        AlonsoLeagues plugin = server.start();
        assertTrue(plugin.isEnabled());
        // The config asks for chat compatibility, yet the flag stays false on this server.
        assertFalse(plugin.chatCompatibility);
        assertFalse(plugin.alonsoLeaderboardHook);
        StandInPlayer steve = server.join("Steve");
        server.server.command("alonsoleagues addpoints Steve 1000");
        // 1000 points reach bronze-5, so the rank-up title is still sent without the hooks.
        assertTrue(steve.received().stream().map(PluginServer::plain).anyMatch("[title] RANK UP! | No Ranked -> Bronze V"::equals));
        server.settle(200);
        // Even 200 ticks after a zero load delay, no points board is registered, since the
        // leaderboard hook is off.
        assertNull(server.server.leaderboard("aleagues-points"));
        server.server.setChatFormat("[{alonsoleagues_league}] %1$s: %2$s");
        // With compatibility off, the bracket placeholder stays in the chat line as typed.
        assertEquals("[{alonsoleagues_league}] Steve: hi", server.server.chat("Steve", "hi"));
        server.server.shutdown();
    }
}
