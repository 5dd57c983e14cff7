// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** A FileConfiguration in YAML (snakeyaml): block style, keys in order, the header as "# " lines on top. */
public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        dumper.setSplitLines(false);
        dumper.setAllowUnicode(true);
        LoaderOptions loader = new LoaderOptions();
        // SafeConstructor and plain Representer: no ConfigurationSerializable objects, unlike
        // Bukkit.
        return new Yaml(new SafeConstructor(loader), new Representer(dumper), dumper, loader);
    }

    @Override
    public String saveToString() {
        StringBuilder out = new StringBuilder();
        String header = options().header();
        if (header != null && !header.isEmpty()) {
            for (String line : header.split("\r?\n", -1)) {
                out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            }
            out.append('\n');
        }
        Map<String, Object> values = toMap();
        if (!values.isEmpty()) {
            out.append(yaml().dump(values));
        }
        return out.toString();
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (loaded != null && !(loaded instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        String header = parseHeader(contents);
        if (header != null) {
            options().header(header);
        }
        if (loaded != null) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet()) {
                if (entry.getValue() != null) {
                    map.put(String.valueOf(entry.getKey()), toSectionValue(entry.getValue()));
                }
            }
        }
    }

    /** The comment lines at the very top, without their "# ", up to the first other line; null when none. */
    private static String parseHeader(String contents) {
        List<String> lines = new ArrayList<>();
        for (String line : contents.split("\r?\n")) {
            if (!line.startsWith("#")) {
                break;
            }
            lines.add(line.startsWith("# ") ? line.substring(2) : line.substring(1));
        }
        return lines.isEmpty() ? null : String.join("\n", lines);
    }

    /** Loads the file; a missing or broken file gives an empty configuration and a logged error. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (Exception e) {
            System.out.println("[StandIn] ERROR: Cannot load " + file + ": " + e);
        }
        return config;
    }
}
