/*
 * Read-only holder for one league's identifier, texts, points threshold and index; it has no
 * setters. It keeps the plugin only so isLastRank can compare its identifier with the plugin's
 * lastLeagueIdentifier.
 */
package com.selnebex.alonsoleagues.others;

import com.selnebex.alonsoleagues.AlonsoLeagues;

/**
 * One league as loaded from leagues.yml, with its texts already colorized.
 */
public class LeagueData {

    private AlonsoLeagues plugin;
    private String leagueIdentifier, leagueName, leagueDisplayname, leagueColor, leagueTag;
    private int pointsRequired, index;

    public LeagueData(AlonsoLeagues plugin, String leagueIdentifier, String leagueName, String leagueDisplayname, String leagueColor, String leagueTag, int pointsRequired, int index) {
        this.plugin = plugin;
        this.leagueIdentifier = leagueIdentifier;
        this.leagueName = leagueName;
        this.leagueDisplayname = leagueDisplayname;
        this.leagueColor = leagueColor;
        this.leagueTag = leagueTag;
        this.pointsRequired = pointsRequired;
        this.index = index;
    }

    public String getLeagueIdentifier() {
        return leagueIdentifier;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public String getLeagueDisplayname() {
        return leagueDisplayname;
    }

    public String getLeagueColor() {
        return leagueColor;
    }

    public String getLeagueTag() {
        return leagueTag;
    }

    public int getPointsRequired() {
        return pointsRequired;
    }

    public int getIndex() {
        return index;
    }

    /**
     * True for the last league that was loaded, the highest one.
     */
    public boolean isLastRank() {
        // Compared on each call, so after lastLeagueIdentifier changes the answer follows the new
        // value. If that identifier is null, equals gives false.
        return leagueIdentifier.equals(plugin.lastLeagueIdentifier);
    }
}
