// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** What a plug-in's plugin.yml says: name, main, version, author/authors, softdepend. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors;
    private final List<String> softDepend;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
        this.authors = List.of();
        this.softDepend = List.of();
    }

    /** Reads plugin.yml; IllegalArgumentException when it is not a map or lacks name, main or version. */
    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        if (!(loaded instanceof Map<?, ?> map)) {
            // A plugin.yml that is not a map, or one that lacks a required key, gives
            // IllegalArgumentException in this stub, unlike Bukkit, which throws its checked
            // InvalidDescriptionException.
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        // The name is kept as written, with no check of its characters and no spaces turned into
        // underscores, unlike Bukkit, which does both.
        this.name = required(map, "name");
        this.main = required(map, "main");
        this.version = required(map, "version");
        List<String> authorList = new ArrayList<>();
        if (map.get("author") != null) {
            authorList.add(map.get("author").toString());
        }
        authorList.addAll(list(map.get("authors")));
        this.authors = Collections.unmodifiableList(authorList);
        this.softDepend = Collections.unmodifiableList(list(map.get("softdepend")));
    }

    private static String required(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException(key + " is not defined in plugin.yml");
        }
        return value.toString();
    }

    private static List<String> list(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof List<?> items) {
            for (Object item : items) {
                out.add(String.valueOf(item));
            }
        } else if (value != null) {
            out.add(value.toString());
        }
        return out;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** "author" first, then the "authors" list. */
    public List<String> getAuthors() {
        return authors;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    /** "Name vVersion". */
    public String getFullName() {
        return name + " v" + version;
    }
}
