// Stand-in for the Bukkit API (org.bukkit.Sound), written for this project's tests and local runs: only the members AlonsoLeagues calls (1.19 names).
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_BREAK,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_ITEM_PICKUP
}
