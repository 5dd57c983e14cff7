// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfiguration), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

/** A configuration that is read from and written to a file, UTF-8. */
public abstract class FileConfiguration extends MemorySection {
    private FileConfigurationOptions options;

    public FileConfigurationOptions options() {
        if (options == null) {
            options = new FileConfigurationOptions();
        }
        return options;
    }

    /** Writes saveToString() to the file, creating its folders. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** Replaces the contents with the file's; FileNotFoundException when it is missing. */
    public void load(File file) throws IOException, InvalidConfigurationException {
        try (FileInputStream in = new FileInputStream(file)) {
            loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public abstract String saveToString();

    /** Replaces the contents with the text's. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
