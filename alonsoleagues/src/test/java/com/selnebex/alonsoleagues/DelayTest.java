package com.selnebex.alonsoleagues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/**
 * The delays read from config.yml: a negative one counts as 0, a data delay of 0 loads a joining
 * player at once (in the map at the next tick), and the leaderboards wait for
 * Options.AlonsoLeaderboards.Load-delay seconds.
 */
class DelayTest {
    @TempDir Path dir;
    PluginServer server;

    @AfterEach
    void stop() {
        server.server.shutdown();
    }

    @Test
    void negativeDelaysCountAsZero() throws Exception {
        server = new PluginServer(dir, true);
        server.config("Options.Data-delay", -5).config("Options.AlonsoLeaderboards.Load-delay", -1);
        AlonsoLeagues plugin = server.start();
        // Both -5 and -1 become 0.
        assertEquals(0, plugin.loadDataDelay);
        assertEquals(0, plugin.leaderboardLoadDelay);
        StandInPlayer steve = server.server.join("Steve");
        // The data is loaded asynchronously and enters the map on the next tick, so both steps are
        // needed.
        server.server.awaitAsync();
        server.server.tick();
        assertTrue(plugin.getDataMap().containsKey(steve.getUniqueId()));
    }

    @Test
    void theLeaderboardsWaitForTheirLoadDelay() throws Exception {
        server = new PluginServer(dir, true);
        server.config("Options.AlonsoLeaderboards.Load-delay", 3);
        AlonsoLeagues plugin = server.start();
        // 3 seconds are 60 ticks. After 59 the manager does not exist yet, and the 60th tick makes
        // it.
        server.server.tick(3 * 20 - 1);
        assertNull(plugin.leaderboardsManager);
        server.server.tick();
        assertNotNull(plugin.leaderboardsManager);
    }
}
