// Stand-in for PlaceholderAPI (me.clip.placeholderapi.expansion.PlaceholderExpansion), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

import standin.PlaceholderApiPlugin;

/** Answers %identifier_params% (and {identifier_params}) placeholders once registered. */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across a PlaceholderAPI reload (the stand-in never reloads). */
    public boolean persist() {
        return false;
    }

    /** The value for the params (the text after "identifier_"), or null to leave the placeholder as it is. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /**
     * Records this expansion under its lower-cased identifier, replacing one with the same
     * identifier. False when PlaceholderAPI is not there or not enabled.
     */
    public boolean register() {
        PlaceholderApiPlugin placeholderApi = PlaceholderApiPlugin.get();
        if (placeholderApi == null) {
            return false;
        }
        placeholderApi.expansions().put(getIdentifier().toLowerCase(), this);
        return true;
    }
}
