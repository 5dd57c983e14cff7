package com.selnebex.alonsoleagues.others;

import org.bukkit.Sound;

/**
 * Sounds by their 1.8 name, with the name newer servers use.
 */
public enum Sounds {
    EXP_ORB("ORB_PICKUP", "ENTITY_EXPERIENCE_ORB_PICKUP"),
    ANVIL_BREAK("ANVIL_BREAK", "BLOCK_ANVIL_BREAK"),
    NOTE_PLING("NOTE_PLING", "BLOCK_NOTE_BLOCK_PLING", "BLOCK_NOTE_PLING"),
    PICKUP("ITEM_PICKUP", "ENTITY_ITEM_PICKUP");

    private String[] names;
    /**
     * Cached per constant, so once a name resolves the lookup never runs again.
     */
    private Sound sound;

    Sounds(String... names) {
        this.names = names;
    }

    /**
     * The first name this server knows, looked up once.
     */
    public Sound getSound() {
        // If no name exists on this server, the field stays null. The search then repeats on every
        // call and null is returned.
        if(sound == null) {
            for(String name : names) {
                try {
                    sound = Sound.valueOf(name);
                    break;
                } catch(IllegalArgumentException ignored) {}
            }
        }
        return sound;
    }
}
