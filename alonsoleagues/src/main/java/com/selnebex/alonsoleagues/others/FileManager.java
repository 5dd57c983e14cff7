package com.selnebex.alonsoleagues.others;

import com.selnebex.alonsoleagues.utils.LocalUtils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds config.yml and leagues.yml. Each file is copied out of the jar into the data folder when it
 * is missing, then loaded.
 */
public class FileManager {

    private Configuration config;
    private Configuration leagues;

    public FileManager(JavaPlugin plugin) {
        config = new Configuration(plugin, "config.yml");
        leagues = new Configuration(plugin, "leagues.yml");
    }

    public Configuration getConfig() {
        return config;
    }

    public Configuration getLeagues() {
        return leagues;
    }

    public static class Configuration {
        private JavaPlugin plugin;
        private String fileName;
        private File file;
        private FileConfiguration configuration;

        public Configuration(JavaPlugin plugin, String fileName) {
            this.plugin = plugin;
            this.fileName = fileName;
            this.file = new File(plugin.getDataFolder(), fileName);
            reload();
        }

        public FileConfiguration get() {
            // reload() replaces this object, so a FileConfiguration kept from an earlier get()
            // keeps the old values.
            return configuration;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Copies the default file from the jar when it is missing and reads it again.
         */
        public void reload() {
            // The default is copied only when no file exists, so edits are kept. The name must
            // exist in the jar, or saveResource throws.
            if(!file.exists()) plugin.saveResource(fileName, false);
            // A file that fails to parse loads as an empty configuration, so every lookup falls
            // back to its default.
            configuration = YamlConfiguration.loadConfiguration(file);
        }

        public void save() {
            try {
                // This overwrites the file on disk. A failure is only logged.
                configuration.save(file);
            } catch(IOException e) {
                LocalUtils.loge("Couldn't save "+fileName+": "+e.getMessage());
            }
        }
    }
}
