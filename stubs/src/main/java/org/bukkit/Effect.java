// Stand-in for the Bukkit API (org.bukkit.Effect), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit;

public enum Effect {
    MOBSPAWNER_FLAMES,
    SMOKE
}
