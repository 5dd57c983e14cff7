/*
 * Starts the plug-in on a fresh PluginServer in a JUnit temporary folder and checks what enabling
 * produces. It covers the data files, the league maps built from the points formula or from
 * leagues.yml, and the console messages and disabled state when the thresholds or the formula
 * cannot be used. Each test makes its own server and writes config values before start(). The
 * shared field lets the after-each method shut that server down.
 */
package com.selnebex.alonsoleagues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enabling: the files written on first start, the leagues from leagues.yml or from the formula,
 * and the leagues.yml and formulas that disable the plug-in.
 */
class EnableTest {
    /**
     * A new temporary folder for each test, so each start is a first start with no earlier
     * config.yml or leagues.yml.
     */
    @TempDir Path dir;
    /**
     * Set inside each test before start(), so stop() reaches the server that test made.
     */
    PluginServer server;

    /**
     * Runs after each test, including those where the plug-in disabled itself during start.
     */
    @AfterEach
    void stop() {
        server.server.shutdown();
    }

    @Test
    void firstStartWritesTheFilesAndLoadsTheFormulaLeagues() {
        // NoHooksTest passes false here for a server without PlaceholderAPI and
        // AlonsoLeaderboards.
        server = new PluginServer(dir, true);
        AlonsoLeagues plugin = server.start();
        assertTrue(plugin.isEnabled());
        assertTrue(new File(server.dataFolder, "config.yml").isFile());
        assertTrue(new File(server.dataFolder, "leagues.yml").isFile());
        // The default formula gives the thresholds that leagues.yml also lists.
        assertEquals(List.of(0, 1000, 1200, 1450, 1750, 2100, 2500, 2950, 3450, 4000, 4600), List.copyOf(plugin.getRanksPointsMap().values()));
        // The list has 11 values and the console reports 11 leagues, so the 0 entry is the
        // unranked one. For example, a player with 1100 points sits in bronze-5, between 1000 and
        // 1200.
        assertEquals("unranked", plugin.noRankedLeagueData.getLeagueIdentifier());
        // silver-1 holds the highest threshold, 4600, and is the league flagged as last; the
        // league just below it is not.
        assertEquals("silver-1", plugin.lastLeagueIdentifier);
        assertTrue(plugin.getRanksLeagueDataMap().get("silver-1").isLastRank());
        assertFalse(plugin.getRanksLeagueDataMap().get("silver-2").isLastRank());
        assertTrue(server.console().contains("Successfully loaded 11 leagues!"));
    }

    @Test
    void leaguesComeFromLeaguesYmlWhenTheFormulaIsOff() throws Exception {
        server = new PluginServer(dir, true);
        // With the formula off, the thresholds come from leagues.yml, edited before start:
        // bronze-5 is lowered to 10 and bronze-4 is set to 0.
        server.config("Options.Leagues.Formula.Enabled", false)
                .set("leagues.yml", "Leagues.bronze-5.Points-required", 10)
                .set("leagues.yml", "Leagues.bronze-4.Points-required", 0);
        AlonsoLeagues plugin = server.start();
        assertTrue(plugin.isEnabled());
        Map<String, Integer> points = plugin.getRanksPointsMap();
        assertEquals(10, points.get("bronze-5"));
        // A league that needs no points is skipped, and the indices stay without a gap.
        assertFalse(points.containsKey("bronze-4"));
        // Index 0 is unranked and index 1 is bronze-5; index 2 would have been bronze-4, so
        // bronze-3 moves into that slot.
        assertEquals("bronze-3", plugin.getIndexRanksMap().get(2));
        assertEquals("silver-1", plugin.lastLeagueIdentifier);
    }

    @Test
    void aFormulaLeagueWithNoPointsIsSkippedWithoutAGap() throws Exception {
        server = new PluginServer(dir, true);
        // INDEX 2 gives 0 points, so that league is dropped; every other index gets 1000 times its
        // index.
        server.config("Options.Leagues.Formula.Formula", "INDEX == 2 ? 0 : 1000*INDEX");
        AlonsoLeagues plugin = server.start();
        assertFalse(plugin.getRanksPointsMap().containsKey("bronze-4"));
        assertEquals("bronze-3", plugin.getIndexRanksMap().get(2));
        // bronze-5 is index 1 at 1000. Its next league is bronze-3, which kept formula index 3, so
        // it needs 3000 rather than 2000.
        assertEquals(3000, plugin.getNextLeagueData("bronze-5").getPointsRequired());
    }

    @Test
    void leaguesYmlThresholdsThatDoNotRiseDisableThePlugin() throws Exception {
        server = new PluginServer(dir, true);
        // 1000 equals bronze-5's threshold in the shipped leagues.yml, so the check fails on
        // equality, not only on a drop.
        server.config("Options.Leagues.Formula.Enabled", false).set("leagues.yml", "Leagues.bronze-4.Points-required", 1000);
        assertFalse(server.start().isEnabled());
        assertTrue(server.console().contains("Points for league bronze-4 seems to be less or equal than previous league!"));
        assertTrue(server.console().contains("Plugin has been disabled!"));
    }

    @Test
    void aBrokenFormulaDisablesThePlugin() throws Exception {
        server = new PluginServer(dir, true);
        // The unclosed bracket makes the expression unparsable. That is reported with a different
        // message from a formula that parses but gives bad thresholds.
        server.config("Options.Leagues.Formula.Formula", "25*(INDEX");
        assertFalse(server.start().isEnabled());
        assertTrue(server.console().contains("Error while loading leagues, the formula seems to be wrong."));
    }

    @Test
    void aFormulaThatFallsDisablesThePlugin() throws Exception {
        server = new PluginServer(dir, true);
        // This parses, but each index gives one point less than the last (4999, then 4998), so the
        // thresholds fall.
        server.config("Options.Leagues.Formula.Formula", "5000-INDEX");
        assertFalse(server.start().isEnabled());
        assertTrue(server.console().contains("Error while loading leagues with the formula!"));
    }
}
