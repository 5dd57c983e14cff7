package com.selnebex.alonsoleagues.utils;

/**
 * Finds how ProtocolLib sends action bars on this server, by reflection, so the plugin builds and
 * runs without ProtocolLib.
 */
public class ProtocolLibUtils {

    /**
     * Returns 0 when chat packets carry a message type (1.12 and newer), 1 when they carry the
     * position byte of older servers, and -1 when ProtocolLib offers neither.
     */
    public static int getProtocolActionBarMethod() {
        try {
            Class<?> packetType = Class.forName("com.comphenix.protocol.PacketType$Play$Server");
            // Only checks that the CHAT constant exists; its value is not used.
            packetType.getField("CHAT").get(null);
            try {
                Class.forName("com.comphenix.protocol.wrappers.EnumWrappers$ChatType");
                return 0;
            } catch(ClassNotFoundException e) {
                return 1;
            }
        } catch(Throwable e) {
            return -1;
        }
    }
}
