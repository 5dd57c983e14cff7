/*
 * Collects the plugin's server-detection and startup helpers. The static fields probe the running
 * server once, when the class loads: they classify its type by which Paper or Spigot classes can
 * be found, and its version by matching the Bukkit version prefix. PluginUtils copies those
 * results for each instance, checks for optional plugins, and picks an action-bar route,
 * preferring the BungeeCord chat API and falling back to ProtocolLib. Updater polls an update
 * endpoint daily off the main thread and stores any differing version in shared state, which a
 * join listener reads to notify operators or permitted players. The enable and disable methods
 * only write colored banners through LocalUtils.log.
 */
package com.selnebex.alonsoleagues.utils;

import com.selnebex.alonsoleagues.AlonsoLeagues;
import com.selnebex.alonsoleagues.others.FileManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Static fields initialize in declaration order, so first and second must stay above PREFIX.
 * serverType and serverVersion are computed as soon as the class is loaded, which calls into
 * Bukkit.
 */
@SuppressWarnings("deprecation")
public class AlonsoUtils {
    public static final String PLUGIN = "AlonsoLeagues";
    public static final boolean DEBUG = true;
    /**
     * These color codes use & notation. The banner methods read them at call time, so changing
     * them alters later banners but not PREFIX, which is fixed at class load.
     */
    public static String first = "&e";
    public static String second = "&6";
    /**
     * With the default colors this yields &6[AlonsoLeagues] &7, built once at class
     * initialization.
     */
    public static final String PREFIX = second+"["+PLUGIN+"] "+"&7";
    /**
     * This is the same tag without color codes, used where a line supplies its own color, such as
     * the red &c lines.
     */
    public static final String PREFIXC = "["+PLUGIN+"] ";
    public static ServerType serverType = getServerType();
    public static ServerVersion serverVersion = getServerVersion();

    public static void sendEnableText(JavaPlugin plugin) {
        LocalUtils.log(first+"    _   _                  _                              ");
        LocalUtils.log(first+"   /_\\ | |___ _ _  ___ ___| |   ___ __ _ __ _ _  _ ___ ___");
        LocalUtils.log(first+"  / _ \\| / _ \\ ' \\(_-</ _ \\ |__/ -_) _` / _` | || / -_|_-<");
        LocalUtils.log(second+" /_/ \\_\\_\\___/_||_/__/\\___/____\\___\\__,_\\__, |\\_,_\\___/__/");
        LocalUtils.log(second+"                                        |___/             ");
        // serverVersion.name() prints the constant name, for example v1_16, not the raw Bukkit
        // version string.
        LocalUtils.log(first+"   Running plugin "+second+plugin.getDescription().getName()+" v"+plugin.getDescription().getVersion()+" ("+serverVersion.name()+")");
        LocalUtils.log(first+"   Server running "+second+Bukkit.getServer().getName()+first+" version "+second+Bukkit.getVersion());
        LocalUtils.log(first+"   (Implementing API version "+second+Bukkit.getBukkitVersion()+first+")");
        LocalUtils.log(first+"   (Developed by "+second+" SamTorres"+first+" - Thanks for using my plugin "+second+"\u2764"+first+")");
        LocalUtils.log(first+"   Join our official discord server to receive support in support-hub.example/discord");
        LocalUtils.log(first+"   If you loved the plugin consider leaving a 5-stars review and mentioning your server IP in it!");
        LocalUtils.log("");
        // Any version containing -DEV gets the extra development-build notice; for example,
        // 1.2.0-DEV-3 matches.
        if(plugin.getDescription().getVersion().contains("-DEV") || plugin.getDescription().getVersion().contains("-DEV-")) {
            LocalUtils.log(first+"   You are using a Development build of "+second+plugin.getDescription().getName()+first+". Make sure you update the plugin once");
            LocalUtils.log(first+"   an official update is released on SpigotMC to ensure plugin is free of bugs.");
            LocalUtils.log("");
        }
    }
    
    /**
     * The probes run in order. If LocalUtils.findClasses completes for the Paper names, the server
     * counts as Paper. Any Throwable moves on to the Spigot names, and a second failure leaves
     * CraftBukkit. Catching Throwable also covers Errors such as NoClassDefFoundError, not only
     * exceptions.
     */
    private static ServerType getServerType() {
        try {
            LocalUtils.findClasses("com.destroystokyo.paper.event.player.PlayerJumpEvent",
                    "com.destroystokyo.paper.event.block.BeaconEffectEvent",
                    "com.destroystokyo.paper.PaperConfig",
                    "org.github.paperspigot.event.block.BeaconEffectEvent",
                    "org.github.paperspigot.PaperSpigotConfig",
                    "org.github.paperspigot.exception.ServerException");
            return ServerType.PAPER;
        } catch (Throwable e0) {
            try {
                LocalUtils.findClasses("org.spigotmc.event.entity.EntityDismountEvent",
                        "org.spigotmc.event.entity.EntityMountEvent");
                return ServerType.SPIGOT;
            } catch (Throwable e1) {
                return ServerType.CRAFTBUKKIT;
            }
        }
    }
    
    /**
     * This only logs a banner chosen by serverType and returns true on every path, so callers
     * never receive false from it.
     */
    public static boolean isSupported() {
        if(serverType == ServerType.PAPER) {
            LocalUtils.log(second+"==============================================================================================");
            LocalUtils.log(first+PREFIXC+"This is not a error! This is just a warning to keep in mind if you have issues!");
            LocalUtils.log(first+PREFIXC+"You are using a Paper fork ("+Bukkit.getName()+"). This plugin was made for Spigot");
            LocalUtils.log(first+PREFIXC+"but was (in most cases) tested with different builds of Paper and Purpur.");
            LocalUtils.log(first+PREFIXC+"Spigot and forks API are really similar and should be compatible, however there are");
            LocalUtils.log(first+PREFIXC+"some cases in which they aren't compatible. If you have issues report them to the");
            LocalUtils.log(first+PREFIXC+"developer instead of reviewing 1 star. Thanks in advanced!");
            LocalUtils.log(first+PREFIXC+"Join us in our official support server on support-hub.example/discord");
            LocalUtils.log(second+"==============================================================================================");
            LocalUtils.log("");
        } else if(serverType == ServerType.SPIGOT) {
            LocalUtils.log(second+"==============================================================================================");
            LocalUtils.log(first+PREFIXC+"You are using a Spigot or a Spigot fork ("+Bukkit.getName()+"), plugin should work fine!");
            LocalUtils.log(first+PREFIXC+"If you have issues, join us on our official support server on support-hub.example/discord");
            LocalUtils.log(second+"==============================================================================================");
            LocalUtils.log("");
        } else {
            LocalUtils.log("&c==============================================================================================");
            LocalUtils.log("&c"+PREFIXC+"This is not a error! This is just a warning to keep in mind if you have issues!");
            LocalUtils.log("&c"+PREFIXC+"You are using an Unknown fork ("+Bukkit.getName()+"). This plugin was made for Spigot");
            LocalUtils.log("&c"+PREFIXC+"but was (in most cases) tested with different builds of Paper and Purpur.");
            LocalUtils.log("&c"+PREFIXC+"Spigot and forks API are really similar and should be compatible, however there are");
            LocalUtils.log("&c"+PREFIXC+"some cases in which they aren't compatible. If you have issues report them to the");
            LocalUtils.log("&c"+PREFIXC+"developer instead of reviewing 1 star. Thanks in advanced!");
            LocalUtils.log("&c"+PREFIXC+"Join us in our official support server on support-hub.example/discord");
            LocalUtils.log("&c==============================================================================================");
            LocalUtils.log("");
        }
        return true;
    }
    
    /**
     * This checks constants in declaration order and returns the first whose version string is a
     * prefix of Bukkit's version; for example, 1.16.5-R0.1-SNAPSHOT matches v1_16. A string such
     * as 1.20.1 matches no entry, since no constant reads 1.2, and falls through to v2_0.
     */
    public static ServerVersion getServerVersion() {
        String version = Bukkit.getBukkitVersion().trim();
        for(ServerVersion value : ServerVersion.values()) {
            if(version.startsWith(value.getVersionString())) {
                return value;
            }
        }
        // Unknown versions are treated as the newest one
        return ServerVersion.v2_0;
    }
    
    public static final String DEVELOPER_TEXTURE = "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0=";

    /**
     * Logs the shutdown notice in red (&c) using the color-free prefix.
     */
    public static void sendDisableText() {
        LocalUtils.log(" ");
        LocalUtils.log(String.format("&c%sPlugin has been disabled!",PREFIXC));
        LocalUtils.log(String.format("&c%sThank you for using my plugin!",PREFIXC));
        LocalUtils.log(" ");
    }
    
    /**
     * Lets other code reach the plugin's PluginUtils, FileManager, JavaPlugin and main instance
     * through a single type.
     */
    public interface AlonsoPlugin {
        PluginUtils getPluginUtils();
        FileManager getFiles();
        JavaPlugin getPlugin();
        AlonsoLeagues getMain();
    }

    /**
     * Holds a snapshot of server capabilities taken in the constructor. The instance getters
     * return values fixed at construction. The static has...Support flags are set once when this
     * class is first initialized, so a dependency enabled after that point is missed by them but
     * seen by a PluginUtils built later.
     */
    @SuppressWarnings("unused")
    public static class PluginUtils {
        private JavaPlugin plugin;
        private ActionBarType actionBarType;
        private ServerType serverType;
        private ServerVersion serverVersion;
        private boolean protocolLibSupport;
        private boolean customModelSupport;
        /**
         * Stays -1 unless the ProtocolLib route is chosen; the code treats -1 as meaning no usable
         * method.
         */
        private int actionBarProtocolMethod;
        private boolean betterHeadsSupported;
        private static boolean betterHeadsSupport = Bukkit.getServer().getPluginManager().getPlugin("BetterHeads") !=null;
        private boolean nbtApiSupported;
        private static boolean nbtApiSupport = Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") !=null;
        private boolean placeholderApiSupported;
        private static boolean placeholderApiSupport = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") !=null;
        private boolean alonsoLeaderboardsSupported;
        private static boolean alonsoLeaderboardsSupport = Bukkit.getServer().getPluginManager().getPlugin("AlonsoLeaderboards") !=null;

        public PluginUtils(JavaPlugin plugin) {
            this.plugin = plugin;
            load();
        }

        /**
         * The order of steps matters. actionBarType starts as UNSUPPORTED, the BungeeCord probe
         * may raise it to BUNGEE, and ProtocolLib is asked for a method only while the type is
         * still not BUNGEE. ProtocolLib's presence still sets protocolLibSupport even when
         * BungeeCord wins.
         */
        private void load() {
            actionBarType = ActionBarType.UNSUPPORTED;
            serverType = AlonsoUtils.serverType;
            serverVersion = AlonsoUtils.serverVersion;
            // v1_14 has weight 7, so v1_13 (weight 6) gives false and v1_16 (weight 9) gives true.
            // Unknown versions map to v2_0 and count as supported.
            customModelSupport = serverVersion.getWeight() >= ServerVersion.v1_14.getWeight();
            protocolLibSupport = false;
            betterHeadsSupported = Bukkit.getServer().getPluginManager().getPlugin("BetterHeads") !=null;
            nbtApiSupported = Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") !=null;
            placeholderApiSupported = Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") !=null;
            alonsoLeaderboardsSupported = Bukkit.getServer().getPluginManager().getPlugin("AlonsoLeaderboards") !=null;

            actionBarProtocolMethod = -1;
            // first try BungeeCord
            try {
                // Reflection avoids a compile-time link to the BungeeCord chat classes. If
                // Class.forName or getDeclaredMethod throws because Player.Spigot lacks
                // sendMessage(ChatMessageType, BaseComponent), the catch runs and the type stays
                // UNSUPPORTED.
                Class<?> chatMessageTypeClass = Class.forName("net.md_5.bungee.api.ChatMessageType");
                Class<?> baseComponentClass = Class.forName("net.md_5.bungee.api.chat.BaseComponent");
                Player.Spigot.class.getDeclaredMethod("sendMessage", chatMessageTypeClass, baseComponentClass);
                LocalUtils.logp("BungeeCord action bar available. Hooking..");
                actionBarType = ActionBarType.BUNGEE;
            } catch (Throwable ignored) {
                LocalUtils.logp("BungeeCord action bar not available for your server type/version! Skipping..");
            }
            if(plugin.getServer().getPluginManager().getPlugin("ProtocolLib") !=null) {
                LocalUtils.logp("ProtocolLib found! Hooking..");
                protocolLibSupport = true;
                if(actionBarType!=ActionBarType.BUNGEE) {
                    actionBarProtocolMethod = ProtocolLibUtils.getProtocolActionBarMethod();
                    // A -1 from ProtocolLibUtils leaves the type unchanged, so UNSUPPORTED
                    // remains.
                    if(actionBarProtocolMethod !=-1) {
                        actionBarType = ActionBarType.PROTOCOL;
                    }
                }
            } else LocalUtils.logp("ProtocolLib not found! Skipping..");
        }

        public ServerType getServerType() {
            return serverType;
        }

        public ServerVersion getServerVersion() {
            return serverVersion;
        }

        public ActionBarType getActionBarType() {
            return actionBarType;
        }

        public boolean isProtocolLibSupported() {
            return protocolLibSupport;
        }

        public boolean isCustomModelSupported() {
            return customModelSupport;
        }

        public boolean isV1_8() {
            return serverVersion == ServerVersion.v1_8;
        }

        public int getActionBarProtocolMethod() {
            return actionBarProtocolMethod;
        }

        public boolean isBetterHeadsSupported() {
            return betterHeadsSupported;
        }

        public static boolean hasBetterHeadsSupport() {
            return betterHeadsSupport;
        }

        public boolean isNbtApiSupported() {
            return nbtApiSupported;
        }

        public static boolean hasNbtApiSupport() {
            return nbtApiSupport;
        }

        public boolean isPlaceholderApiSupported() {
            return placeholderApiSupported;
        }

        public static boolean hasPlaceholderApiSupport() {
            return placeholderApiSupport;
        }

        public boolean isAlonsoLeaderboardsSupported() {
            return alonsoLeaderboardsSupported;
        }

        public static boolean hasAlonsoLeaderboardsSupport() {
            return alonsoLeaderboardsSupport;
        }
    }

    /**
     * These fields are shared between the timer, the async check task and the join listener.
     * checkUpdate writes updateFound and updateCheckCounter, while onJoinUpdate reads updateFound
     * and notificationMessage.
     */
    public static class Updater {
        private String resourceID;
        private JavaPlugin plugin;
        /**
         * Counts finished attempts, successful or failed; its only use is to throttle the
         * up-to-date log line.
         */
        private int updateCheckCounter = 0;
        /**
         * Stays null until a check sees a remote version that differs from the local one, and
         * nothing in this class resets it.
         */
        private UpdateFound updateFound = null;
        private String notificationMessage = null;

        public Updater(JavaPlugin plugin, @Nullable String resourceID, boolean notify,
                       @Nullable String notifyPermission, String notificationMessage) {
            this.plugin = plugin;
            this.resourceID = resourceID;

            // Returns before scheduling anything when the plugin is disabled or no resource ID is
            // given. In that case notificationMessage stays null and no listener is registered.
            if(!plugin.isEnabled() || (resourceID==null || resourceID.isEmpty())) {
                return;
            }

            // The timer's first run has zero delay, so a check is requested right away.
            startChecking();

            if(notify) {
                // The listener registers itself with the plugin manager in its own constructor, so
                // no reference to it needs to be kept here.
                new UpdateJoinListener(plugin, notifyPermission);
            }
            // A null message falls back to a default built from PREFIX with a {LINK} placeholder.
            // Either way, the text goes through LocalUtils.colorize once here, and its
            // placeholders are filled per player at join time.
            this.notificationMessage = LocalUtils.colorize(notificationMessage==null ? String.format("%s&eA new update has been found! Download it here &c{LINK}",PREFIX):notificationMessage);
        }

        /**
         * Hands the HTTP request to another async task, so each timer tick returns at once. The
         * first line of the response body is taken as the published version.
         */
        private void checkUpdate() {
            if(this.resourceID != null && !this.resourceID.isEmpty()) {
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    HttpURLConnection connection = null;
                    try {
                        LocalUtils.logp("Checking for updates...");
                        // The system property alonsoleagues.update-url points the check elsewhere;
                        // a %s in it takes the resource ID.
                        connection = (HttpURLConnection) new URL(String.format(System.getProperty("alonsoleagues.update-url", "https://api.spigotmc.org/legacy/update.php?resource=%s"),resourceID)).openConnection();
                        // The 1250 ms limit applies separately to connecting and to reading, so an
                        // unresponsive endpoint ends in the catch rather than blocking the task
                        // for long.
                        int timeout = 1250;
                        connection.setConnectTimeout(timeout);
                        connection.setReadTimeout(timeout);
                        String localPluginVersion = plugin.getDescription().getVersion();
                        String spigotPluginVersion = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
                        // Any difference counts as an update, not only a higher version. For
                        // example, local 1.2.0-DEV against remote 1.2.0 also sets updateFound.
                        if (!spigotPluginVersion.equals(localPluginVersion))  {
                            this.updateFound=new UpdateFound(spigotPluginVersion,resourceID);
                            LocalUtils.logp(String.format("&aNew version available: %s", spigotPluginVersion));
                            LocalUtils.logp("&aPlease download the latest version to get support!");
                            LocalUtils.logp(String.format("&aDownload: https://www.spigotmc.org/resources/%s/",resourceID));
                        } else {
                            // Because the counter starts at 0, this line prints on checks 1, 4, 7
                            // and so on. Failed checks advance the counter too, so they shift that
                            // cycle.
                            if(updateCheckCounter%3==0) LocalUtils.logp("&ePlugin up-to-date! You have the latest version!");
                        }
                        connection.disconnect();
                        updateCheckCounter++;
                    } catch (Exception e) {
                        // Any Exception lands here, such as a timeout or a malformed URL from the
                        // system property, and the counter still advances.
                        LocalUtils.log(String.format("&c%sFailed to check for an update on SpigotMC.org!",PREFIXC));
                        updateCheckCounter++;
                        if(connection!=null) connection.disconnect();
                    }
                });
            }
        }

        /**
         * The timer runs off the main thread and cancels itself on its next run after the plugin
         * is disabled, so checks stop with the plugin.
         */
        private void startChecking() {
            // 20 ticks per second times 86,400 seconds gives a period of 1,728,000 ticks.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if(!plugin.isEnabled()) {
                        cancel();
                        return;
                    }
                    checkUpdate();
                }
            }.runTaskTimerAsynchronously(plugin, 0, 20*60*60*24); // period in ticks: one day
        }


        /**
         * Keeps the remote version and resource ID captured at detection time, for building the
         * join message.
         */
        public class UpdateFound {
            private String newVersion;
            private String resourceID;

            public UpdateFound(String newVersion, String resourceID) {
                this.newVersion = newVersion;
                this.resourceID = resourceID;
            }

            // Get the new version found on SpigotMC
            public String getNewVersion() {
                return newVersion;
            }

            // Get the resource download link to show on chat
            public String getDownloadLink() {
                // Formats the resource ID into the history-page path of the SpigotMC resource URL,
                // while the log line above points at the resource's main page.
                return String.format("https://www.spigotmc.org/resources/%s/history",this.resourceID);
            }
        }

        /**
         * As an inner class, this listener reads the enclosing Updater's updateFound and
         * notificationMessage on every join.
         */
        public class UpdateJoinListener implements Listener {
            private JavaPlugin plugin;
            private String notifyPermission;

            public UpdateJoinListener(JavaPlugin plugin, @Nullable String notifyPermission) {
                this.plugin = plugin;
                // A null permission stays null, and the word none in any letter case also becomes
                // null. With null, only operators are told about updates.
                this.notifyPermission=notifyPermission!=null ? (notifyPermission.equalsIgnoreCase("none") ? null : notifyPermission):null;
                plugin.getServer().getPluginManager().registerEvents(this, plugin);
            }

            @EventHandler
            public void onJoinUpdate(PlayerJoinEvent e) {
                // Nothing is sent until a check has found a different version.
                if(updateFound==null) return;
                // Operators always qualify; other players need the configured permission.
                if(e.getPlayer().isOp()|| (notifyPermission!=null && e.getPlayer().hasPermission(notifyPermission))) {
                    // For example, a message of "v{CURRENT} -> v{NEW}" with local 1.0 and remote
                    // 1.1 reads "v1.0 -> v1.1". {NEWLINE} becomes a line break and {LINK} becomes
                    // the history-page link.
                    e.getPlayer().sendMessage(notificationMessage
                            .replace("{NEWLINE}","\n")
                            .replace("{CURRENT}",plugin.getDescription().getVersion())
                            .replace("{NEW}",updateFound.getNewVersion())
                            .replace("{LINK}",updateFound.getDownloadLink())
                    );
                }
            }
        }
    }
    
    /**
     * getServerType picks one of these values. PAPER also covers servers exposing the paperspigot
     * class names, and CRAFTBUKKIT is the result when both probes fail.
     */
    public static enum ServerType {
        CRAFTBUKKIT,
        SPIGOT,
        PAPER;
    }
    
    /**
     * Weight gives the ordering used by every comparison below. A newer version therefore needs a
     * weight above every existing one, and a version string that is a prefix of another must be
     * declared after it, or getServerVersion would stop early.
     */
    public static enum ServerVersion {
        v1_7(0, "1.7"),
        v1_8(1, "1.8"),
        v1_9(2, "1.9"),
        v1_10(3, "1.10"),
        v1_11(4, "1.11"),
        v1_12(5, "1.12"),
        v1_13(6, "1.13"),
        v1_14(7, "1.14"),
        v1_15(8, "1.15"),
        v1_16(9, "1.16"),
        v1_17(10, "1.17"),
        v1_18(11, "1.18"),
        v1_19(12, "1.19"),
        /**
         * Serves as the fallback for unrecognized Bukkit versions, so unknown releases compare as
         * newer than every other constant.
         */
        v2_0(13, "2.0");
        
        int weight;
        String versionString;
        
        private ServerVersion(int weight, String versionString) {
            this.weight=weight;
            this.versionString=versionString;
        }
        
        public int getWeight() {
            return weight;
        }
        
        public String getVersionString() {
            return versionString;
        }
        
        /**
         * Comparisons go by weight; for example, v1_12.isOlderThan(v1_13) compares 5 < 6 and
         * returns true.
         */
        public boolean isOlderEqualThan(ServerVersion version) {
            return getWeight() <= version.getWeight();
        }

        public boolean isOlderThan(ServerVersion version) {
            return getWeight() < version.getWeight();
        }

        public boolean isNewerEqualThan(ServerVersion version) {
            return getWeight() >= version.getWeight();
        }

        public boolean isNewerThan(ServerVersion version) {
            return getWeight() > version.getWeight();
        }

        public boolean isEqualThan(ServerVersion version) {
            return getWeight() == version.getWeight();
        }
        
        public boolean isV1_8() {
            return this==v1_8;
        }
        
        /**
         * Weights 0 through 5 make 1.7 through 1.12 legacy.
         */
        public boolean isLegacy() {
            return getWeight() <= v1_12.getWeight();
        }

        public boolean isNewerEqualThanV1_13() {
            return getWeight() >= v1_13.getWeight();
        }

        /**
         * Excludes 1.13 itself, unlike isNewerEqualThanV1_13.
         */
        public boolean isNewerThanV1_13() {
            return getWeight() > v1_13.getWeight();
        }

        public boolean isNewerThanV1_12() {
            return getWeight() > v1_12.getWeight();
        }
        
        public boolean isNewerEqualThanV1_11() {
            return getWeight() >= v1_11.getWeight();
        }

        public boolean isNewerEqualThanV1_16() {
            return getWeight() >= v1_16.getWeight();
        }

        public boolean isNewerThanV1_16() {
            return getWeight() > v1_16.getWeight();
        }

        public boolean isNewerThanV1_17() {
            return getWeight() > v1_17.getWeight();
        }
        
        public boolean isNewerThanV2_0() {
            return getWeight() > v2_0.getWeight();
        }
        
        public boolean isNewerEqualThanV2_0() {
            return getWeight() >= v2_0.getWeight();
        }
    }
    
    /**
     * PluginUtils.load chooses the value once: BUNGEE when the BungeeCord chat API is present,
     * otherwise PROTOCOL when ProtocolLib yields a method other than -1, otherwise UNSUPPORTED.
     */
    public static enum ActionBarType {
        PROTOCOL,
        BUNGEE,
        UNSUPPORTED;
    }
}
