// Stand-in for the Bukkit API (org.bukkit.configuration.InvalidConfigurationException), written for this project's tests and local runs: thrown by FileConfiguration.load as in Bukkit.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
