// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfigurationOptions), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private String header;

    protected FileConfigurationOptions() {
    }

    /** The text written as "# " comment lines at the top of the file; null for none. */
    public String header() {
        return header;
    }

    public FileConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }
}
