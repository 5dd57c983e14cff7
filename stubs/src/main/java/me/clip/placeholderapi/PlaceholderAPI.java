// Stand-in for PlaceholderAPI (me.clip.placeholderapi.PlaceholderAPI), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package me.clip.placeholderapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

import standin.PlaceholderApiPlugin;

/** Fills %identifier_params% and {identifier_params} from the registered expansions. */
public final class PlaceholderAPI {
    /** Group 1: identifier (no spaces, '%' or '_'); group 2: params. */
    private static final Pattern PERCENT = Pattern.compile("%([^%_\\s]+)_([^%]*)%");
    private static final Pattern BRACKET = Pattern.compile("\\{([^{}_\\s]+)_([^{}]*)}");

    private PlaceholderAPI() {
    }

    /**
     * Replaces each %identifier_params% with the expansion's onPlaceholderRequest(player, params).
     * Unknown identifiers and null results leave the placeholder as it was.
     */
    public static String setPlaceholders(Player player, String text) {
        return replace(PERCENT, player, text);
    }

    /** The same for {identifier_params}. */
    public static String setBracketPlaceholders(Player player, String text) {
        return replace(BRACKET, player, text);
    }

    public static Pattern getBracketPlaceholderPattern() {
        return BRACKET;
    }

    private static String replace(Pattern pattern, Player player, String text) {
        PlaceholderApiPlugin placeholderApi = PlaceholderApiPlugin.get();
        if (text == null || placeholderApi == null) {
            return text;
        }
        Matcher matcher = pattern.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = placeholderApi.expansions().get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, matcher.group(2));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
