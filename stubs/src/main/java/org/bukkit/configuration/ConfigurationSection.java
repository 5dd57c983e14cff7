// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationSection), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** A tree of values addressed by dotted paths such as "Options.Titles.Up". */
public interface ConfigurationSection {
    /** The keys in file order; deep also lists the dotted paths inside sub-sections. */
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    Object get(String path);

    Object get(String path, Object def);

    /** Sets a value, creating the sections on the way; null removes the path; a Map becomes a section. */
    void set(String path, Object value);

    /** The value's toString, or null when absent. */
    String getString(String path);

    String getString(String path, String def);

    /** A number's intValue, or 0 / def when absent or not a number. */
    int getInt(String path);

    int getInt(String path, int def);

    /** A Boolean's value, or false / def when absent or not a Boolean. */
    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    /** The items that are strings or boxed primitives, as strings; an empty list when absent. */
    List<String> getStringList(String path);

    /** The section at the path, or null when absent or not a section. */
    ConfigurationSection getConfigurationSection(String path);
}
