// Stand-in for the Bukkit API (org.bukkit.configuration.MemorySection), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section held in memory: a LinkedHashMap (file order) whose section values are MemorySections. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    protected MemorySection() {
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys("", deep, keys);
        return keys;
    }

    private void collectKeys(String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection section) {
                section.collectKeys(prefix + entry.getKey() + ".", true, keys);
            }
        }
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        // Unlike Bukkit, where an absent path falls back to the root's defaults section, this stub
        // keeps no defaults, so an absent path gives null.
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        String[] keys = path.split("\\.");
        MemorySection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.map.get(keys[i]);
            if (!(next instanceof MemorySection)) {
                return def;
            }
            section = (MemorySection) next;
        }
        Object value = section.map.get(keys[keys.length - 1]);
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        MemorySection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.map.get(keys[i]);
            if (!(next instanceof MemorySection)) {
                if (value == null) {
                    return; // nothing to remove
                }
                next = new MemorySection();
                section.map.put(keys[i], next);
            }
            section = (MemorySection) next;
        }
        String last = keys[keys.length - 1];
        if (value == null) {
            section.map.remove(last);
        } else {
            section.map.put(last, toSectionValue(value));
        }
    }

    /** A Map becomes a MemorySection (recursively, keys as strings); other values stay as they are. */
    protected static Object toSectionValue(Object value) {
        if (value instanceof Map<?, ?> source) {
            MemorySection section = new MemorySection();
            for (Map.Entry<?, ?> entry : source.entrySet()) {
                if (entry.getValue() != null) {
                    section.map.put(String.valueOf(entry.getKey()), toSectionValue(entry.getValue()));
                }
            }
            return section;
        }
        return value;
    }

    /** This section as nested LinkedHashMaps, for writing. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            out.put(entry.getKey(), value instanceof MemorySection section ? section.toMap() : value);
        }
        return out;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                    out.add(String.valueOf(item));
                }
            }
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /**
     * Unlike Bukkit, whose MemorySection prints its path and root class, this lists the whole
     * content as nested maps.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + toMap();
    }
}
