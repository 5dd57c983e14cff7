package com.selnebex.alonsoleagues;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * %alonsoleagues_...% as PlaceholderAPI gives them to other plug-ins, and {alonsoleagues_...} in
 * chat formats. The shipped config: 15 bars of ■, the league colour for the filled part, &7 for
 * the rest.
 */
class PlaceholderTest {
    /**
     * The square block the shipped progress bar config repeats, written as an escape.
     */
    static final String BAR = "\u25a0";
    @TempDir Path dir;
    PluginServer server;

    @BeforeEach
    void start() {
        server = new PluginServer(dir, true);
        server.start();
    }

    @AfterEach
    void stop() {
        server.server.shutdown();
    }

    /**
     * Wraps params in %alonsoleagues_...% and resolves it for the named player, so tests pass only
     * the part after the prefix.
     */
    String papi(String name, String params) {
        return server.server.papi(name, "%alonsoleagues_" + params + "%");
    }

    @Test
    void aPlayerInsideALeague() {
        server.join("Steve");
        // 1150 lies between bronze-5's 1000 and bronze-4's 1200; every expected value below
        // follows from these three numbers.
        server.server.command("alonsoleagues setpoints Steve 1150");
        // The _format variants add thousands separators (1,150) or a percent sign. progress keeps
        // colour codes and progress_stripped drops them. The bar is 15 × 0.75 = 11.25 filled
        // squares, shown as 11.
        String[][] expected = {
                {"league", "Bronze V"}, {"league_identifier", "bronze-5"}, {"league_display", "§6Bronze V"}, {"league_tag", "§6[B-5]"},
                {"league_color", "§6"}, {"next_league", "Bronze IV"}, {"next_league_identifier", "bronze-4"},
                {"next_league_display", "§6Bronze IV"}, {"next_league_tag", "§6[B-4]"}, {"next_league_color", "§6"},
                {"points", "1150"}, {"points_format", "1,150"},
                // 150 of the 200 points between 1000 and 1200: 11 of 15 bars, 75 percent.
                {"progress_bar", "§6" + BAR.repeat(11) + "§7" + BAR.repeat(4)}, {"progress_bar_format", "§6" + BAR.repeat(11) + "§7" + BAR.repeat(4)},
                {"progress", "§f150§7/§f200"}, {"progress_format", "§f150§7/§f200"}, {"progress_stripped", "150/200"},
                {"progress_stripped_format", "150/200"}, {"progress_percent", "75"}, {"progress_percent_format", "75%"},
                {"points_to_rank_up", "50"}, {"points_to_rank_up_format", "50"}, {"points_in_current_league", "150"},
                {"points_in_current_league_format", "150"}, {"required_points_in_current_league", "1000"},
                {"required_points_in_current_league_format", "1,000"}, {"empty_progress_bar", "§7" + BAR.repeat(15)},
                {"developer", "ExampleDev"}, {"version", "1.0.0"}, {"ranking_leagues_1", "&cInvalid AlonsoLeaderboards"}};
        // The placeholder name is the assertion message, so a failure names the value that
        // differs.
        for(String[] placeholder : expected) assertEquals(placeholder[1], papi("Steve", placeholder[0]), placeholder[0]);
        // An unknown parameter comes back unresolved, as its full %...% text.
        assertEquals("%alonsoleagues_unknown%", papi("Steve", "unknown"));
    }

    @Test
    void aPlayerInTheTopLeague() {
        server.join("Steve");
        // 5600 is 1000 above silver-1's 4600. With no next league, progress reads 1000/1000 at 100
        // percent, with 0 points left to rank up.
        server.server.command("alonsoleagues setpoints Steve 5600");
        String[][] expected = {
                {"league", "Silver I"}, {"next_league", "§c§lMAX"}, {"next_league_identifier", "§c§lMAX"}, {"next_league_color", "§c"},
                {"progress_bar", "§7" + BAR.repeat(15)}, {"progress_bar_format", "§c§lMAX LEAGUE"}, {"progress", "§f1000§7/§f1000"},
                {"progress_format", "§f1,000§7/§f1,000"}, {"progress_percent", "100"}, {"points_to_rank_up", "0"}};
        for(String[] placeholder : expected) assertEquals(placeholder[1], papi("Steve", placeholder[0]), placeholder[0]);
    }

    @Test
    void aPlayerWhoseDataIsNotLoadedYet() {
        server.server.join("Steve");
        String[][] expected = {
                {"league", "No Ranked"}, {"next_league", "No Ranked"}, {"points", "0"}, {"progress_bar", "§7" + BAR.repeat(15)},
                {"progress", "§f0§7/§f0"}, {"progress_percent_format", "0%"}, {"league_color", "§8"}};
        for(String[] placeholder : expected) assertEquals(placeholder[1], papi("Steve", placeholder[0]), placeholder[0]);
    }

    @Test
    void theProgressBarAtTheStartOfALeagueIsAllRemaining() {
        server.join("Steve");
        // At exactly bronze-5's 1000, the player has 0 of 200 points in the league, so no square
        // is filled.
        server.server.command("alonsoleagues setpoints Steve 1000");
        assertEquals("§7" + BAR.repeat(15), papi("Steve", "progress_bar"));
        assertEquals("0", papi("Steve", "progress_percent"));
    }

    @Test
    void chatFormatsGetTheirBracketPlaceholdersWhenCompatibilityIsOn() throws Exception {
        server.join("Steve");
        server.server.command("alonsoleagues setpoints Steve 1150");
        server.server.setChatFormat("[{alonsoleagues_league}] %1$s: %2$s");
        assertEquals("[{alonsoleagues_league}] Steve: hi", server.server.chat("Steve", "hi"));
        // The config change only takes effect through the reload command, checked here in both
        // directions.
        server.config("Options.Compatibility.Chat", true);
        server.server.command("alonsoleagues reload");
        assertEquals("[Bronze V] Steve: hi", server.server.chat("Steve", "hi"));
        server.config("Options.Compatibility.Chat", false);
        server.server.command("alonsoleagues reload");
        assertEquals("[{alonsoleagues_league}] Steve: hi", server.server.chat("Steve", "hi"));
    }
}
