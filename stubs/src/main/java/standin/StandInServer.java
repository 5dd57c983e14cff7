// Stand-in for a Bukkit server (implements org.bukkit.Server, doing the work CraftBukkit does), written for this project's tests and local runs.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.selnebex.alonsoleaderboards.api.LeaderboardExpansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The stand-in server. Everything runs on the thread that created it (the main thread), except
 * async tasks. In a test:
 *
 * <pre>
 * StandInServer server = new StandInServer(tempDir, true);          // true: with the PlaceholderAPI and AlonsoLeaderboards
 *                                                                   // stand-ins; also does Bukkit.setServer(server)
 * JavaPlugin plugin = server.startPlugin(Path.of("target/classes")); // load + enable (plugins/&lt;name&gt;/ in tempDir)
 * StandInPlayer steve = server.join("Steve");                       // PlayerJoinEvent
 * server.op("Steve");
 * server.tick(20); server.awaitAsync(); server.tick();               // run 20 ticks, wait for async tasks, run what they scheduled
 * server.command("alonsoleagues addpoints Steve 10");                // as console; false: unknown command
 * server.commandAs("Steve", "alonsoleagues stats");                  // as the player
 * server.tabComplete(steve, "alonsoleagues add");                    // what the player would be offered
 * server.chat("Steve", "hello");                                     // AsyncPlayerChatEvent; the line shown, or null if cancelled
 * server.papi("Steve", "%alonsoleagues_points%");                    // what PlaceholderAPI gives another plug-in
 * server.leaderboard("aleagues-points").getOrderedData();            // a registered leaderboard (null if none)
 * server.getConsoleSender().lines(); steve.received();               // what reached them, raw (with § codes)
 * server.quit("Steve");                                              // PlayerQuitEvent
 * server.shutdown();                                                 // disable plug-ins (reverse order), stop the pool,
 *                                                                    // free the Bukkit.setServer place for the next server
 * </pre>
 */
public class StandInServer implements Server {
    /** Read by reflection by the plug-in's AbstractCommand: keep this name and type. */
    private final SimpleCommandMap commandMap = new SimpleCommandMap();

    private final File serverDir;
    private final File pluginsDir;
    private final Thread mainThread;
    private final StandInPluginManager pluginManager;
    private final StandInScheduler scheduler;
    private final StandInConsole console = new StandInConsole();
    private final StandInWorld world = new StandInWorld();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final List<PluginClassLoader> loaders = new ArrayList<>();
    private volatile String chatFormat = "<%1$s> %2$s";
    private boolean shutDown = false;

    /** hooks: register and enable the built-in PlaceholderAPI and AlonsoLeaderboards plug-ins. */
    public StandInServer(Path serverDir, boolean hooks) {
        this.serverDir = serverDir.toFile().getAbsoluteFile();
        this.pluginsDir = new File(this.serverDir, "plugins");
        this.mainThread = Thread.currentThread();
        this.pluginManager = new StandInPluginManager(this);
        this.scheduler = new StandInScheduler(this);
        try {
            Files.createDirectories(pluginsDir.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + pluginsDir, e);
        }
        Bukkit.setServer(this);
        log("Starting " + getVersion() + " in " + this.serverDir);
        if (hooks) {
            addBuiltIn(new PlaceholderApiPlugin(), PlaceholderApiPlugin.NAME);
            addBuiltIn(new LeaderboardsPlugin(), LeaderboardsPlugin.NAME);
        }
    }

    private void addBuiltIn(JavaPlugin plugin, String name) {
        PluginDescriptionFile description = new PluginDescriptionFile(name, "stand-in", plugin.getClass().getName());
        plugin.init(this, description, new File(pluginsDir, name), StandInServer.class.getClassLoader());
        pluginManager.add(plugin);
        pluginManager.enablePlugin(plugin);
    }

    // ---- plug-ins -------------------------------------------------------------------------

    /**
     * Loads a plug-in from a jar or a folder (such as target/classes) that holds plugin.yml: its
     * own class loader (parent: the server's; then the other plug-ins' jars), the main class
     * created, init, onLoad. Not enabled yet.
     */
    public JavaPlugin loadPlugin(Path jarOrFolder) {
        File file = jarOrFolder.toFile().getAbsoluteFile();
        try {
            PluginDescriptionFile description;
            if (file.isDirectory()) {
                try (InputStream in = new FileInputStream(new File(file, "plugin.yml"))) {
                    description = new PluginDescriptionFile(in);
                }
            } else {
                try (JarFile jar = new JarFile(file)) {
                    JarEntry entry = jar.getJarEntry("plugin.yml");
                    if (entry == null) {
                        throw new IllegalArgumentException("No plugin.yml in " + file);
                    }
                    try (InputStream in = jar.getInputStream(entry)) {
                        description = new PluginDescriptionFile(in);
                    }
                }
            }
            // depend and softdepend in plugin.yml are neither checked nor used for ordering here;
            // Bukkit refuses a plug-in whose depend is missing.
            if (pluginManager.getPlugin(description.getName()) != null) {
                throw new IllegalArgumentException("A plug-in named " + description.getName() + " is already loaded");
            }
            log("Loading " + description.getFullName() + " from " + file);
            PluginClassLoader loader = new PluginClassLoader("plugin " + description.getName(), file.toURI().toURL(), loaders);
            loaders.add(loader);
            Class<?> main = Class.forName(description.getMain(), true, loader);
            if (!JavaPlugin.class.isAssignableFrom(main)) {
                throw new IllegalArgumentException("main class " + main.getName() + " does not extend JavaPlugin");
            }
            JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(pluginsDir, description.getName()), loader);
            plugin.onLoad();
            pluginManager.add(plugin);
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load a plug-in from " + file + ": " + e, e);
        }
    }

    /** A plug-in's classes: the server's, its own jar's, then (as on a Bukkit server) the other loaded plug-ins' jars. */
    private static final class PluginClassLoader extends URLClassLoader {
        private final List<PluginClassLoader> others;

        PluginClassLoader(String name, URL url, List<PluginClassLoader> others) {
            super(name, new URL[] {url}, StandInServer.class.getClassLoader());
            this.others = others;
        }

        @Override
        protected Class<?> findClass(String className) throws ClassNotFoundException {
            try {
                return super.findClass(className);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader other : others) {
                    Class<?> found = other == this ? null : other.findOwnClass(className);
                    if (found != null) {
                        return found;
                    }
                }
                throw e;
            }
        }

        /** A class from this plug-in's own jar only (no parent, no other plug-in), or null. */
        private Class<?> findOwnClass(String className) {
            synchronized (getClassLoadingLock(className)) {
                Class<?> loaded = findLoadedClass(className);
                if (loaded != null) {
                    return loaded;
                }
                try {
                    return super.findClass(className);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        }
    }

    /** Enables a loaded plug-in (onEnable). An exception there is logged and leaves it disabled; so does disabling itself. */
    public void enablePlugin(Plugin plugin) {
        pluginManager.enablePlugin(plugin);
    }

    /** loadPlugin, then enablePlugin. Check isEnabled() on the result to see whether it stayed enabled. */
    public JavaPlugin startPlugin(Path jarOrFolder) {
        JavaPlugin plugin = loadPlugin(jarOrFolder);
        enablePlugin(plugin);
        return plugin;
    }

    // ---- players --------------------------------------------------------------------------

    /** A new online player (offline-mode UUID); fires PlayerJoinEvent and logs the join message. */
    public StandInPlayer join(String name) {
        StandInPlayer player;
        synchronized (players) {
            if (getPlayer(name) != null) {
                throw new IllegalStateException(name + " is already online");
            }
            player = new StandInPlayer(this, name);
            players.put(name, player);
        }
        log("UUID of player " + name + " is " + player.getUniqueId());
        // Only PlayerJoinEvent fires; the login events a Bukkit server fires before it do not.
        PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00a7e" + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) {
            console.sendMessage(event.getJoinMessage());
        }
        return player;
    }

    /** The online player quits: PlayerQuitEvent (still online during it), then removed. */
    public void quit(String name) {
        StandInPlayer player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        quit(player);
    }

    void quit(StandInPlayer player) {
        if (!player.isOnline()) {
            return;
        }
        PlayerQuitEvent event = new PlayerQuitEvent(player, "\u00a7e" + player.getName() + " left the game");
        pluginManager.callEvent(event);
        synchronized (players) {
            players.remove(player.getName(), player);
        }
        player.setOffline();
        if (event.getQuitMessage() != null) {
            console.sendMessage(event.getQuitMessage());
        }
    }

    /** Makes the name an operator (kept across quits and joins, online or not). */
    public void op(String name) {
        setOp(name, true);
        log("Made " + name + " a server operator");
    }

    void setOp(String name, boolean op) {
        if (op) {
            // Ops live in memory under the lower-cased name; Bukkit keys them by UUID in ops.json,
            // so nothing here outlives the server.
            ops.add(name.toLowerCase());
        } else {
            ops.remove(name.toLowerCase());
        }
    }

    boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    /** Ops hold every permission; others only registered permissions whose default is TRUE or NOT_OP. */
    boolean hasPermission(StandInPlayer player, String permission) {
        // Ops get every permission here; on Bukkit an op lacks registered permissions whose
        // default is FALSE or NOT_OP.
        if (player.isOp()) {
            return true;
        }
        Permission registered = pluginManager.getPermission(permission);
        return registered != null
                && (registered.getDefault() == PermissionDefault.TRUE || registered.getDefault() == PermissionDefault.NOT_OP);
    }

    // ---- commands, chat, hooks ------------------------------------------------------------

    /** Runs a command line as the console; a leading "/" is allowed. False for an unknown command. */
    public boolean command(String commandLine) {
        // Unlike a console command on Bukkit, this fires no ServerCommandEvent.
        return dispatchCommand(console, commandLine);
    }

    /** Runs a command line as the online player, as if typed in chat. */
    public boolean commandAs(String playerName, String commandLine) {
        // Unlike a command a player types on Bukkit, this fires no PlayerCommandPreprocessEvent.
        StandInPlayer player = requireOnline(playerName);
        log(player.getName() + " issued server command: /" + stripSlash(commandLine));
        return dispatchCommand(player, commandLine);
    }

    /**
     * Runs the command for the sender. An unknown command gets "Unknown command..." and false; an
     * exception in the command gets the sender "An internal error occurred..." and the console
     * the stack trace.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = stripSlash(commandLine);
        try {
            if (commandMap.dispatch(sender, line)) {
                return true;
            }
        } catch (Throwable e) {
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            log("ERROR: Unhandled exception executing command '" + line + "'");
            e.printStackTrace();
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /**
     * The completions the sender would be offered for a partly typed command line ("/" allowed;
     * end it with a space to complete a new, empty argument). A command that answers null, or
     * fails, gives an empty list.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        try {
            List<String> completions = commandMap.tabComplete(sender, stripSlash(commandLine));
            return completions == null ? new ArrayList<>() : new ArrayList<>(completions);
        } catch (Throwable e) {
            log("ERROR: Exception when " + sender.getName() + " attempted to tab complete " + commandLine);
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The player says the text: an AsyncPlayerChatEvent (format "&lt;%1$s&gt; %2$s" or setChatFormat's),
     * and unless cancelled String.format(format, displayName, message) goes to the console and the
     * recipients. Returns that line, or null when cancelled.
     */
    public String chat(String playerName, String text) {
        StandInPlayer player = requireOnline(playerName);
        Set<Player> recipients = new LinkedHashSet<>(getOnlinePlayers());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, text, recipients);
        event.setFormat(chatFormat);
        // The event is fired on the main thread although it is marked async, so listeners see
        // isPrimaryThread() true here but false on Bukkit, where it arrives on a chat thread.
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            log("Chat of " + player.getName() + " was cancelled");
            return null;
        }
        String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
        console.sendMessage(line);
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(line);
        }
        return line;
    }

    /** The chat format the server puts in each AsyncPlayerChatEvent (%1$s: display name, %2$s: message). */
    public void setChatFormat(String format) {
        this.chatFormat = format;
    }

    /** What PlaceholderAPI.setPlaceholders gives another plug-in for the online player. */
    public String papi(String playerName, String text) {
        return PlaceholderAPI.setPlaceholders(requireOnline(playerName), text);
    }

    /** The leaderboard registered with the AlonsoLeaderboards stand-in under this id, or null. */
    public LeaderboardExpansion leaderboard(String id) {
        LeaderboardsPlugin leaderboards = LeaderboardsPlugin.get();
        return leaderboards == null ? null : leaderboards.leaderboards().get(id);
    }

    // ---- time -----------------------------------------------------------------------------

    /** Runs one tick (the sync tasks due, the async ones handed to the pool). Main thread only. */
    public void tick() {
        if (!isPrimaryThread()) {
            throw new IllegalStateException("tick() must be called on the thread that created the server");
        }
        scheduler.tick();
    }

    /** Runs n ticks at once (no waiting between them). */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** Waits (up to 30 s, else IllegalStateException) until no async task is running or queued. */
    public void awaitAsync() {
        if (!scheduler.awaitAsync(30_000)) {
            throw new IllegalStateException("Async tasks still running after 30 s");
        }
    }

    /** Ticks run so far. */
    public long getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    /** Disables the plug-ins in reverse order, stops the pool, and frees Bukkit's server place. */
    public void shutdown() {
        if (shutDown) {
            return;
        }
        shutDown = true;
        log("Stopping the server");
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins[i]);
        }
        scheduler.shutdown(5_000);
        synchronized (players) {
            // Players are dropped without a PlayerQuitEvent; a stopping Bukkit server kicks them,
            // which fires it.
            for (StandInPlayer player : players.values()) {
                player.setOffline();
            }
            players.clear();
        }
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        try { // Bukkit.setServer only takes one server; let the next one in
            Field field = Bukkit.class.getDeclaredField("server");
            field.setAccessible(true);
            if (field.get(null) == this) {
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the rest -------------------------------------------------------------------------

    /** A server log line on standard output, "[StandIn] ...". */
    public void log(String message) {
        System.out.println("[StandIn] " + message);
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public StandInWorld getWorld() {
        return world;
    }

    public File getServerDir() {
        return serverDir;
    }

    private StandInPlayer requireOnline(String name) {
        StandInPlayer player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static String stripSlash(String commandLine) {
        return commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "StandIn (MC: 1.19.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.19.4-R0.1-SNAPSHOT";
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    /** The online players in join order (a copy). */
    @Override
    public List<StandInPlayer> getOnlinePlayers() {
        synchronized (players) {
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    @Override
    public StandInPlayer getPlayer(String name) {
        synchronized (players) {
            StandInPlayer exact = players.get(name);
            if (exact != null) {
                return exact;
            }
            // Only the full name matches (in any case); Bukkit's getPlayer also takes a prefix, so
            // "Ste" finds Steve there but gives null here.
            for (StandInPlayer player : players.values()) {
                if (player.getName().equalsIgnoreCase(name)) {
                    return player;
                }
            }
            return null;
        }
    }

    @Override
    public StandInConsole getConsoleSender() {
        return console;
    }
}
