package com.selnebex.alonsoleagues;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * The stand-in server with AlonsoLeagues loaded from target/classes, as a server owner's server
 * loads the jar. config.yml and leagues.yml can be changed before the start.
 */
class PluginServer {
    final StandInServer server;
    final File dataFolder;
    AlonsoLeagues plugin;

    PluginServer(Path dir, boolean hooks) {
        server = new StandInServer(dir, hooks);
        dataFolder = dir.resolve("plugins/AlonsoLeagues").toFile();
    }

    /**
     * Sets a key in the data folder's copy of the shipped file (config.yml or leagues.yml).
     */
    PluginServer set(String file, String path, Object value) throws Exception {
        File target = new File(dataFolder, file);
        // The shipped file is copied only once, so later set calls keep the earlier changes.
        // target/classes holds the built resources, so the build must run first.
        if(!target.exists()) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(Path.of("target/classes", file), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The plug-in reads the file at start or reload, so set it before one of them.
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(target);
        yaml.set(path, value);
        yaml.save(target);
        return this;
    }

    PluginServer config(String path, Object value) throws Exception {
        return set("config.yml", path, value);
    }

    AlonsoLeagues start() {
        plugin = (AlonsoLeagues) server.startPlugin(Path.of("target/classes"));
        return plugin;
    }

    /**
     * Runs the ticks, then what the async tasks left for the main thread.
     */
    void settle(int ticks) {
        server.tick(ticks);
        // Three rounds cover chains like an async load whose result is applied on the main thread,
        // which may start more work. A longer chain would need more rounds.
        for(int i = 0; i < 3; i++) {
            server.awaitAsync();
            server.tick();
        }
    }

    /**
     * Joins and waits out Options.Data-delay, so the player's data is loaded.
     */
    StandInPlayer join(String name) {
        StandInPlayer player = server.join(name);
        // loadDataDelay is read at each call, so a test may change it between joins.
        settle(plugin.loadDataDelay);
        return player;
    }

    void quit(String name) {
        server.quit(name);
        settle(1);
    }

    /**
     * What the console printed, without colours.
     */
    String console() {
        // Each § is removed together with the character after it.
        return String.join("\n", server.getConsoleSender().lines()).replaceAll("\u00a7.", "");
    }

    static String last(List<String> lines) {
        // Throws on an empty list.
        return lines.get(lines.size() - 1);
    }

    static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
