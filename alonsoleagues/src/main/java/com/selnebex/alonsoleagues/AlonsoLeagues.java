/*
 * Starts the leagues plugin on a Bukkit server. onEnable picks a database backend from config.yml
 * and updates the config files; reloadMessages then builds the ordered league tables from
 * leagues.yml or from a JavaScript formula, and only after that are commands, listeners and hooks
 * created. The league tables are four linked maps kept in step: identifier to index, index to
 * identifier, identifier to required points and identifier to LeagueData, all ordered from the
 * lowest league to the highest. Player data lives in dataMap keyed by UUID, and an autosave timer
 * and onDisable write its modified entries through the connection listener. The progress methods
 * read those tables to turn a player's total points into progress inside the current league, and
 * sendRankUp announces league changes.
 */
package com.selnebex.alonsoleagues;

import com.selnebex.alonsoleagues.commands.MainCommand;
import com.selnebex.alonsoleagues.hooks.PlaceholderAPIHook;
import com.selnebex.alonsoleagues.listeners.ChatListener;
import com.selnebex.alonsoleagues.listeners.ConnectionListener;
import com.selnebex.alonsoleagues.metrics.Metrics;
import com.selnebex.alonsoleagues.others.Database;
import com.selnebex.alonsoleagues.others.FileManager;
import com.selnebex.alonsoleagues.others.LeaderboardsManager;
import com.selnebex.alonsoleagues.others.LeagueData;
import com.selnebex.alonsoleagues.others.Messages;
import com.selnebex.alonsoleagues.others.Permissions;
import com.selnebex.alonsoleagues.others.PlayerData;
import com.selnebex.alonsoleagues.others.Sounds;
import com.selnebex.alonsoleagues.utils.AlonsoUtils;
import com.selnebex.alonsoleagues.utils.LocalUtils;
import com.selnebex.alonsoleagues.utils.ScriptEngineUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Plugin main class and the AlonsoUtils.AlonsoPlugin implementation; the listeners, managers and
 * hooks built in onEnable receive this instance as a constructor argument.
 */
public class AlonsoLeagues extends JavaPlugin implements AlonsoUtils.AlonsoPlugin {
    /**
     * Set early in onEnable, before any object that might call getInstance is created; null until
     * then.
     */
    private static AlonsoLeagues instance;
    private AlonsoUtils.PluginUtils pluginUtils;
    private FileManager fileManager;
    /**
     * Stays null when Updates.Check-updates is false.
     */
    private AlonsoUtils.Updater updater = null;
    /**
     * Created in onEnable only after reloadMessages succeeds, so these stay null if league loading
     * disables the plugin.
     */
    public MainCommand mainCommand;
    public Messages messages;
    public Permissions permissions;
    //bStats plugin id, 0 disables metrics
    private int bStatsID = 0;
    //resource id for the updater
    private String resourceID = "RESOURCE_ID";
    /**
     * One of three backends chosen from Database.Type in onEnable; onDisable checks it for null.
     */
    public Database.Data database;
    public ConnectionListener connectionListener;
    public ChatListener chatListener;
    /**
     * Null until the delayed task in onEnable creates it leaderboardLoadDelay seconds after
     * enabling, so readers must handle null.
     */
    public LeaderboardsManager leaderboardsManager = null;
    /**
     * League identifier to position, 0 for the first league; it is the inverse of indexRanksMap,
     * and the two are always filled together so getNextLeagueData can step from one to the other.
     */
    private LinkedHashMap<String,Integer> ranksIndexMap;
    private LinkedHashMap<Integer,String> indexRanksMap;
    /**
     * Identifier to total points needed for that league; the first league is 0 and each later
     * value is strictly greater than the one before, which reloadMessages enforces in both loading
     * modes.
     */
    private LinkedHashMap<String,Integer> ranksPointsMap;
    /**
     * Identifier to LeagueData in ascending order; its first entry becomes noRankedLeagueData and
     * its size decides isRankedEnabled.
     */
    private LinkedHashMap<String,LeagueData> ranksLeagueDataMap;
    /**
     * Loaded player data keyed by UUID; iterated by autosave, by reloadMessages and by onDisable.
     */
    private HashMap<UUID,PlayerData> dataMap = new HashMap<>();
    /**
     * Overwritten from Options.Debug in reloadMessages; the initial true only affects logging
     * before that.
     */
    public boolean debugEnabled = true;
    public boolean alonsoLeaderboardHook;
    /**
     * Identifier of the highest league kept while loading; isMaxLeague compares against it.
     */
    public String lastLeagueIdentifier;
    /**
     * First league of the ladder, used as the fallback when a title refers to a league that isn't
     * in the current tables.
     */
    public LeagueData noRankedLeagueData;
    /**
     * Kept so a repeated reloadMessages can cancel the previous timer before starting a new one,
     * instead of stacking timers.
     */
    private BukkitTask autosaveTask = null;

    /**
     * Read from Options.Titles.Up and Options.Titles.Down; when false the sound still plays but no
     * title is shown.
     */
    private boolean rankUpMessage, rankDownMessage;
    //status
    public int keepAliveInterval = 30, leaderboardsInterval = 10, leaderboardsDelay = 2;
    /**
     * Cancelled and replaced on each reloadMessages; null when no keep-alive runs.
     */
    public BukkitTask keepAliveTask = null;
    public boolean chatCompatibility = false;
    //options
    public Effect updateEffect;
    /**
     * Both false means SQLite; at most one is true, and both are set together with database in
     * onEnable.
     */
    public boolean hikariCPEnabled = false, mysqlEnabled = false;
    //delays
    public int loadDataDelay = 20, leaderboardLoadDelay = 30;

    /**
     * The order of steps matters: fileManager must exist before updateConfigurations and the
     * Database.Type lookup, pluginUtils before reloadMessages, which checks PlaceholderAPI and
     * leaderboard support, and the league tables must be built before the listeners, hooks and
     * loadPlayers use them.
     */
    @Override
    public void onEnable() {
        AlonsoUtils.sendEnableText(this);
        AlonsoUtils.isSupported();
        instance = this;
        pluginUtils = new AlonsoUtils.PluginUtils(this);
        fileManager = new FileManager(this);
        updateConfigurations();
        // Matched case-insensitively: mysql or hikaricp selects the HikariCP backend, iwantmysql
        // the plain MySQL one, and anything else falls back to SQLite. For example, 'MySQL'
        // selects HikariCP, while 'H2' logs the list of valid types and falls back to SQLite.
        String databaseType = getFiles().getConfig().get().getString("Database.Type","sqlite");
        if(databaseType.equalsIgnoreCase("mysql") || databaseType.equalsIgnoreCase("hikaricp")) {
            // HikariCP, MySQL and SQLite are inner classes of Database, so each one needs an
            // enclosing Database instance created on the spot.
            database = new Database().new HikariCP(this);
            hikariCPEnabled = true;
            mysqlEnabled = false;
        }else if(databaseType.equalsIgnoreCase("iwantmysql")) {
            database = new Database().new MySQL(this);
            hikariCPEnabled = false;
            mysqlEnabled = true;
        }else {
            if(!databaseType.equalsIgnoreCase("sqlite")) {
                LocalUtils.logp("Database type in config.yml can only be:");
                LocalUtils.logp("SQLite => Uses SQLite to save data locally.");
                LocalUtils.logp("MySQL or HikariCP => Uses an external database (RECOMMENDED FOR SERVERS)");
                LocalUtils.logp("IWantMySQL => Uses MySQL ignoring if HikariCP is available.");
                LocalUtils.logp("If using IWantMySQL you accept that connection might be SLOWER than HikariCP.");
                LocalUtils.logp("You entered '"+databaseType+"', as it's not valid plugin will use SQLite by default..");
            }
            database = new Database().new SQLite(this);
            hikariCPEnabled = false;
            mysqlEnabled = false;
        }
        // Builds the league tables; on a bad leagues.yml, a bad formula or a missing JavaScript
        // engine it disables the plugin and returns early, which the isEnabled check below
        // detects.
        reloadMessages();
        //plugin may have been disabled while loading, don't continue then
        if(!isEnabled()) {
            return;
        }
        // A missing Options.Aliases gives an empty list, so the command then has no extra aliases.
        List<String> aliases = getFiles().getConfig().get().getStringList("Options.Aliases");
        mainCommand = new MainCommand(this, aliases);
        messages = new Messages(this);
        permissions = new Permissions(this);
        connectionListener = new ConnectionListener(this);
        chatListener = new ChatListener(this);
        // Registered only when PlaceholderAPI is present, under the identifier alonsoleagues.
        if (pluginUtils.isPlaceholderApiSupported()) new PlaceholderAPIHook(this, "alonsoleagues");
        // At 20 ticks per second the default 30 seconds becomes 600 ticks.
        Bukkit.getScheduler().runTaskLater(this, () -> leaderboardsManager = new LeaderboardsManager(this), leaderboardLoadDelay *20L);
        // A bStats id of 0 skips all metrics setup.
        if(bStatsID != 0) {
            Metrics metrics = new Metrics(this, bStatsID);
            metrics.addCustomChart(new Metrics.SimplePie("server_type", () -> LocalUtils.firstCase(AlonsoUtils.serverType.name())));
            metrics.addCustomChart(new Metrics.SimplePie("protocollib_hooked", () -> pluginUtils.isProtocolLibSupported() ? "Yes" : "No"));
            metrics.addCustomChart(new Metrics.SimplePie("placeholderapi_hooked", () -> pluginUtils.isPlaceholderApiSupported() ? "Yes" : "No"));
            metrics.addCustomChart(new Metrics.SimplePie("nbtapi_hooked", () -> pluginUtils.isNbtApiSupported() ? "Yes" : "No"));
            // This chart is added 1200 ticks (one minute at 20 ticks per second) after enable; its
            // callback maps each other plugin whose author list contains a fixed name to the value
            // 1, and leaves this plugin out by name.
            Bukkit.getScheduler().runTaskLater(this, () -> metrics.addCustomChart(new Metrics.AdvancedPie("plugins_from_exampledev", () -> {
                Map<String, Integer> pluginsFromSelneBex = new HashMap<>();
                for(Plugin registeredPlugin : getServer().getPluginManager().getPlugins()) {
                    if(registeredPlugin.getDescription().getAuthors().contains("ExampleDev") && !registeredPlugin.getName().equalsIgnoreCase(getDescription().getName()))
                        pluginsFromSelneBex.put(registeredPlugin.getName(), 1);
                }
                return pluginsFromSelneBex;
            })), 20*60);
        }
        // Update checks default to on; the notify flag, permission and message come from the
        // Updates section, and null is passed when the permission or message is missing.
        if(getFiles().getConfig().get().getBoolean("Updates.Check-updates", true)) {
            updater = new AlonsoUtils.Updater(this, resourceID, getFiles().getConfig().get().getBoolean("Updates.Notify-updates", true),
                    getFiles().getConfig().get().getString("Updates.Permission", null),
                    getFiles().getConfig().get().getString("Updates.Message", null));
        }
        // Runs last because loading players needs connectionListener and the league tables.
        loadPlayers();
    }

    /**
     * Calls loadPlayer for each player already online when the plugin enables, since no join event
     * fires for them.
     */
    private void loadPlayers() {
        for(Player online:getServer().getOnlinePlayers()) connectionListener.loadPlayer(online);
    }

    /**
     * Writes each modified player synchronously over one connection and then closes the database;
     * dataMap is cleared whether or not saving succeeded.
     */
    @Override
    public void onDisable() {
        //save players
        if(!dataMap.isEmpty()) {
            // With HikariCP the connection is scoped to the try-with-resources block and closed
            // after the loop; in the other branch it stays open until closeConnection runs at the
            // end.
            if(hikariCPEnabled) {
                try(Connection connection = database.getConnection(false)) {
                    for(PlayerData playerData : dataMap.values()) {
                        if(playerData.isModified()) connectionListener.savePlayerSyncWithConnection(playerData, connection);
                    }
                }catch(Throwable ex) {
                    LocalUtils.loge("&cCouldn't save players in database: "+ex.getMessage());
                }
            }else {
                try {
                    Connection connection = database.getConnection(false);
                    for(PlayerData playerData : dataMap.values()) {
                        if(playerData.isModified()) connectionListener.savePlayerSyncWithConnection(playerData, connection);
                    }
                }catch(Throwable ex) {
                    LocalUtils.loge("&cCouldn't save players in database: "+ex.getMessage());
                }
            }
        }
        dataMap.clear();
        // The null check covers an onEnable that failed before any backend was created.
        if(database != null) database.closeConnection(true);
        AlonsoUtils.sendDisableText();
    }

    @Override
    public AlonsoLeagues getMain() {
        return this;
    }

    /**
     * Rereads config.yml options and rebuilds all four league maps, so it can run again after
     * enable. New map objects replace the old ones rather than being cleared, so maps handed out
     * earlier by the getters keep their old contents.
     */
    public void reloadMessages() {
        debugEnabled = getFiles().getConfig().get().getBoolean("Options.Debug", true);
        // Negative values are clamped to 0, while leaderboardsInterval below is clamped to at
        // least 1.
        loadDataDelay = Math.max(0, getFiles().getConfig().get().getInt("Options.Data-delay", 20));
        leaderboardLoadDelay = Math.max(0, getFiles().getConfig().get().getInt("Options.AlonsoLeaderboards.Load-delay", 30));
        // Chat compatibility needs both PlaceholderAPI and the config flag.
        chatCompatibility = pluginUtils.isPlaceholderApiSupported() && getFiles().getConfig().get().getBoolean("Options.Compatibility.Chat", false);
        ranksPointsMap = new LinkedHashMap<>();
        ranksLeagueDataMap = new LinkedHashMap<>();
        ranksIndexMap = new LinkedHashMap<>();
        indexRanksMap = new LinkedHashMap<>();
        leaderboardsInterval = Math.max(1, getFiles().getConfig().get().getInt("Options.AlonsoLeaderboards.Interval", 10));
        leaderboardsDelay = Math.max(0, getFiles().getConfig().get().getInt("Options.AlonsoLeaderboards.Delay", 2));
        // Minutes from config, at least 5, converted to ticks by 20*60: the default 30 gives 36000
        // ticks, and any value below 5 gives 6000.
        keepAliveInterval = Math.max(5, getFiles().getConfig().get().getInt("Database.Keep-connection-interval", 30))*(20*60);
        // Effect.valueOf throws for an unknown name, so the effect falls back to
        // MOBSPAWNER_FLAMES. If even that constant can't be loaded on this server, a random effect
        // is picked. Catching Throwable also covers linkage errors, not only
        // IllegalArgumentException.
        try {
            updateEffect = Effect.valueOf(getFiles().getConfig().get().getString("Options.AlonsoLeaderboards.Effect", "MOBSPAWNER_FLAMES"));
        }catch(Throwable e1) {
            try {
                updateEffect = Effect.MOBSPAWNER_FLAMES;
            }catch(Throwable e2) {
                updateEffect = LocalUtils.random(Effect.values());
            }
        }
        rankUpMessage = getFiles().getConfig().get().getBoolean("Options.Titles.Up", true);
        rankDownMessage = getFiles().getConfig().get().getBoolean("Options.Titles.Down", true);
        // The leaderboard hook needs the leaderboards plugin to be present and
        // Options.AlonsoLeaderboards.Enabled, which defaults to true.
        alonsoLeaderboardHook = pluginUtils.isAlonsoLeaderboardsSupported() && getFiles().getConfig().get().getBoolean("Options.AlonsoLeaderboards.Enabled", true);

        // Top-level keys under Leagues in file order; this order defines the ladder, and the first
        // key is the 0-point base league.
        List<String> ranksList = new ArrayList<>(getFiles().getLeagues().get().getConfigurationSection("Leagues").getKeys(false));
        boolean formulaEnabled = getFiles().getConfig().get().getBoolean("Options.Leagues.Formula.Enabled", true);
        // File mode: thresholds come from Points-required in leagues.yml. Both modes store the
        // first league at 0 points whatever the file says.
        if(!formulaEnabled) {
            boolean disablePlugin = false;
            LocalUtils.logp("Formula disabled! Loading leagues from leagues.yml file..");
            // lastRequired holds the previous kept threshold. i counts only kept leagues, because
            // the skip path continues before i++ runs, so indices stay without gaps.
            int lastRequired = 0, i = 0;
            for(String leagueIdentifier : ranksList) {
                ConfigurationSection leagueSection = getFiles().getLeagues().get().getConfigurationSection("Leagues."+leagueIdentifier);
                // The first league ignores Points-required and is stored at 0 points and index 0;
                // its tag defaults to empty rather than to an error tag.
                if(i == 0) {
                    String name = leagueSection.getString("Name", "No Ranked");
                    String displayname = LocalUtils.colorize(leagueSection.getString("Displayname", "&8No Ranked"));
                    String leagueTag = LocalUtils.colorize(leagueSection.getString("Tag", ""));
                    if(debugEnabled) LocalUtils.logp(AlonsoUtils.first+"League "+leagueIdentifier+" Points required:"+0);
                    ranksPointsMap.put(leagueIdentifier, 0);
                    String leagueColor = LocalUtils.colorize(leagueSection.getString("Color", "&7"));
                    LeagueData leagueData = new LeagueData(this,leagueIdentifier,name,displayname,leagueColor,leagueTag,0,i);
                    ranksLeagueDataMap.put(leagueIdentifier, leagueData);
                    ranksIndexMap.put(leagueIdentifier, i);
                    indexRanksMap.put(i, leagueIdentifier);
                    lastLeagueIdentifier = leagueIdentifier;
                }else {
                    int pointsRequired = leagueSection.getInt("Points-required", 0);
                    // Zero or negative thresholds after the first league are skipped with a log
                    // line rather than treated as fatal.
                    if(pointsRequired <= 0) {
                        LocalUtils.logp("League with identifier '"+leagueIdentifier+" 'requires 0 points or less. Skipping league..");
                        continue;
                    }
                    // Thresholds must strictly increase: 1000 followed by 1000, or 1200 followed
                    // by 1100, disables the plugin and stops the loop. disablePlugin runs
                    // immediately, and the flag makes reloadMessages return after the loop without
                    // doing the rest.
                    if(pointsRequired <= lastRequired) {
                        LocalUtils.log("&c===========================================================================================");
                        LocalUtils.log("&c[AlonsoLeagues] Error while loading leagues, leagues.yml seems to be wrong.");
                        LocalUtils.log("&c[AlonsoLeagues] Points for league "+leagueIdentifier+" seems to be less or equal than previous league!");
                        LocalUtils.log("&c[AlonsoLeagues] This is not allowed! Make sure higher leagues require more points!");
                        LocalUtils.log("&c[AlonsoLeagues] If you don't want to use a file, you can use \"Formula\".");
                        LocalUtils.log("&c[AlonsoLeagues] Some systems don't support this due to Operative system.");
                        LocalUtils.log("&c[AlonsoLeagues] Disabling plugin..");
                        LocalUtils.log("&c===========================================================================================");
                        getServer().getPluginManager().disablePlugin(this);
                        disablePlugin = true;
                        break;
                    }
                    lastRequired = pointsRequired;
                    String name = leagueSection.getString("Name", "Unknown League");
                    String displayname = LocalUtils.colorize(leagueSection.getString("Displayname", "&4Unknown League"));
                    String leagueTag = LocalUtils.colorize(leagueSection.getString("Tag", "&4Unknown-Tag"));
                    if(debugEnabled) LocalUtils.logp(AlonsoUtils.first+"League "+leagueIdentifier+" Points required:"+pointsRequired);
                    ranksPointsMap.put(leagueIdentifier, pointsRequired);
                    String leagueColor = LocalUtils.colorize(leagueSection.getString("Color", "&7"));
                    LeagueData leagueData = new LeagueData(this,leagueIdentifier,name,displayname,leagueColor,leagueTag,pointsRequired,i);
                    ranksLeagueDataMap.put(leagueIdentifier, leagueData);
                    ranksIndexMap.put(leagueIdentifier, i);
                    indexRanksMap.put(i, leagueIdentifier);
                    // Reassigned for each kept league, so after the loop it names the highest one;
                    // skipped leagues never update it.
                    lastLeagueIdentifier = leagueIdentifier;
                }
                i++;
            }
            // Returns before the no-league check and the autosave and keep-alive setup, since the
            // plugin is already disabled.
            if(disablePlugin) return;
        }else {
            // formula ranks loading
            LocalUtils.logp("Formula for experience is enabled! Loading..");
            // Formula mode: each threshold comes from evaluating the configured JavaScript
            // expression with INDEX set to the league position, while leagues.yml still supplies
            // names, colours and tags. A null engine from ScriptEngineUtils disables the plugin.
            int lastRequired = 0, i = 0;
            //get engine
            ScriptEngine engine = ScriptEngineUtils.getScriptEngine("[AlonsoLeagues] ", debugEnabled, true, Arrays.asList(
                    "&cBackup alternatives failed to start. Your system doesn't have requirements",
                    "&cto run JavaScript expressions which is required for this plugin.",
                    "&cAs first alternative, you can try installing the plugin called MomoJS. MomoJS",
                    "&cwill add javascript engine again to your server and make this plugin work.",
                    "&cDownload latest version here: https://dev.example/MomoJS",
                    "&cAs second alternative, you can try installing the plugin called JSEngine. JSEngine",
                    "&cis a wrapper for Nashron JavaScript engine that allows plugins to access",
                    "&cJavaScript engine even if the system doesn't have it. This is",
                    "&cjust an alternative and might not work in all cases. Download the plugin",
                    "&cdirectly from this link: https://dev.example/JSEngine",
                    "&cOnce downloaded, copy to plugin folder and restart your server.",
                    "&cIf you still want to use the plugin without JSEngine you will have to edit",
                    "&cleagues.yml file and disable Experience formula option in config.yml file.",
                    "&cleaguess.yml file was added as option to be compatible with all systems.",
                    "&cPlugin will be disabled.. This is not an error from AlonsoLeagues.",
                    "&cIt's your system that is not ready to work with JavaScript engine.",
                    "&cSet 'Options.Leagues.Formula.Enabled' to false and restart your server.",
                    "&cOnce done that you will be able to use leagues.yml to create leagues."));
            //cancel plugin if the script could not execute (javascript not available)
            if(engine == null) {
                // Without a JavaScript engine no threshold can be computed, so loading stops here.
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
            // With the default formula, INDEX 1 gives 25+125+850 = 1000, INDEX 2 gives 100+250+850
            // = 1200 and INDEX 3 gives 225+375+850 = 1450.
            String formula = getFiles().getConfig().get().getString("Options.Leagues.Formula.Formula", "25*(Math.pow(INDEX,2)) + (125*INDEX) + 850");
            // return points required based on formula on config.yml
            boolean exceeds = false;
            // Holds the identifier being evaluated so the error message can name it when
            // thresholds stop increasing.
            String lastLeague = "default";
            try {
                for (i = 0; i < ranksList.size(); i++) {
                    // The first league is handled as in file mode: 0 points at index 0, and the
                    // formula is not evaluated.
                    if(i == 0) {
                        // FIRST LEAGUE IS A SPECIAL CASE!
                        String leagueIdentifier = ranksList.get(i);
                        ConfigurationSection leagueSection = getFiles().getLeagues().get().getConfigurationSection("Leagues."+leagueIdentifier);
                        String name = leagueSection.getString("Name", "No Ranked");
                        String displayname = LocalUtils.colorize(leagueSection.getString("Displayname", "&8No Ranked"));
                        String leagueTag = LocalUtils.colorize(leagueSection.getString("Tag", "&4Unknown-Tag"));
                        if(debugEnabled) LocalUtils.logp(AlonsoUtils.first+"League "+leagueIdentifier+" Points required:"+0);
                        ranksPointsMap.put(leagueIdentifier, 0);
                        String leagueColor = LocalUtils.colorize(leagueSection.getString("Color", "&7"));
                        LeagueData leagueData = new LeagueData(this,leagueIdentifier,name,displayname,leagueColor,leagueTag,0,i);
                        ranksLeagueDataMap.put(leagueIdentifier, leagueData);
                        ranksIndexMap.put(leagueIdentifier, i);
                        indexRanksMap.put(i, leagueIdentifier);
                        lastLeagueIdentifier = leagueIdentifier;
                    }else {
                        // OTHER LEAGUES NORMAL CASES
                        String leagueIdentifier = ranksList.get(i);
                        lastLeague = leagueIdentifier;
                        // INDEX is replaced as plain text by the loop position i, which also
                        // counts skipped leagues. The engine result goes through its string form
                        // into BigDecimal, so 1200 and 1200.0 both become 1200, and intValue keeps
                        // only the low 32 bits of larger values, so an oversized result can come
                        // out negative or smaller.
                        int pointsRequired = new BigDecimal(engine.eval(formula.replace("INDEX", String.valueOf(i))).toString()).intValue();
                        // A zero or negative result skips the league, as in file mode.
                        if(pointsRequired <= 0) {
                            LocalUtils.logp("League with identifier '"+leagueIdentifier+" 'requires 0 points or less. Skipping league..");
                            continue;
                        }
                        // A result that doesn't increase sets exceeds and leaves the loop; the
                        // message and the disable happen after the try block.
                        if(pointsRequired <= lastRequired) {
                            exceeds = true;
                            break;
                        }
                        lastRequired = pointsRequired;
                        ConfigurationSection leagueSection = getFiles().getLeagues().get().getConfigurationSection("Leagues."+leagueIdentifier);
                        String name = leagueSection.getString("Name", "Unknown League");
                        String displayname = LocalUtils.colorize(leagueSection.getString("Displayname", "&4Unknown League"));
                        String leagueTag = LocalUtils.colorize(leagueSection.getString("Tag", "&4Unknown-Tag"));
                        if(debugEnabled) LocalUtils.logp(AlonsoUtils.first+"League "+leagueIdentifier+" Points required:"+pointsRequired);
                        ranksPointsMap.put(leagueIdentifier, pointsRequired);
                        String leagueColor = LocalUtils.colorize(leagueSection.getString("Color", "&7"));
                        // i also counts skipped leagues, so the stored index is the number of
                        // leagues kept so far, which keeps the indices without a gap.
                        int index = ranksIndexMap.size();
                        LeagueData leagueData = new LeagueData(this,leagueIdentifier,name,displayname,leagueColor,leagueTag,pointsRequired,index);
                        ranksLeagueDataMap.put(leagueIdentifier, leagueData);
                        ranksIndexMap.put(leagueIdentifier, index);
                        indexRanksMap.put(index, leagueIdentifier);
                        lastLeagueIdentifier = leagueIdentifier;
                    }
                }
            } catch (ScriptException e) {
                LocalUtils.log("&c===========================================================================================");
                LocalUtils.log("&c[AlonsoLeagues] Error while loading leagues, the formula seems to be wrong.");
                LocalUtils.log("&c[AlonsoLeagues] Plugin will NOT be loaded! Check the formula and restart the server!");
                LocalUtils.log("&c[AlonsoLeagues] This error is not from AlonsoLeagues, you modified the formula");
                LocalUtils.log("&c[AlonsoLeagues] and made a mistake in the process. Make sure your have javascript");
                LocalUtils.log("&c[AlonsoLeagues] knowledge before modifying this value.");
                LocalUtils.log("&c[AlonsoLeagues] Error message: "+e.getMessage());
                LocalUtils.log("&c===========================================================================================");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
            // Reached when a later league's threshold isn't above the previous one; lastLeague
            // names that league in the message.
            if(exceeds) {
                LocalUtils.log("&c===========================================================================================");
                LocalUtils.log("&c[AlonsoLeagues] Error while loading leagues with the formula! Required points for league");
                LocalUtils.log("&c[AlonsoLeagues] " + lastLeague +" is lower than experience required for previous league!");
                LocalUtils.log("&c[AlonsoLeagues] This is not allowed! Make sure higher leagues require more points!");
                LocalUtils.log("&c[AlonsoLeagues] Maximum value for numbers is 2,147,483,647 which means values higher than");
                LocalUtils.log("&c[AlonsoLeagues] that will fail and be taken as NEGATIVE. Make sure your formula doesn't");
                LocalUtils.log("&c[AlonsoLeagues] create values higher than this for leagues.");
                LocalUtils.log("&c[AlonsoLeagues] Edit formula or decrease amount of leagues generated! This is not");
                LocalUtils.log("&c[AlonsoLeagues] an issue from AlonsoLeagues. It's a java limitation for numbers.");
                LocalUtils.log("&c[AlonsoLeagues] For security reasons, the plugin will be disabled!");
                LocalUtils.log("&c===========================================================================================");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
        }
        // An empty Leagues section leaves every map empty, and the plugin disables itself here.
        if(ranksPointsMap.size() <= 0) {
            LocalUtils.logp("No leagues were found. Plugin doesn't have a purpose then! Disabling..");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // LinkedHashMap iterates in insertion order, so this is the first league of the ladder;
        // the size check above guarantees it exists.
        noRankedLeagueData = ranksLeagueDataMap.entrySet().iterator().next().getValue();
        LocalUtils.logp("Successfully loaded "+ranksLeagueDataMap.size()+" leagues!");
        //update league of loaded players
        for(PlayerData playerData : dataMap.values()) playerData.updateLeague();
        //start autosave task
        if(autosaveTask != null) autosaveTask.cancel();
        // The interval is in minutes. The first run comes after 20*5*60 = 6000 ticks (five
        // minutes), and the period is autoSaveInterval*1200 ticks, so the default 10 gives 12000.
        // A value of 0 disables autosave. The timer runs on the main thread, where dataMap is
        // changed, and each save runs async.
        int autoSaveInterval = getFiles().getConfig().get().getInt("Options.Auto-save.Interval", 10);
        if(autoSaveInterval != 0)
            autosaveTask = new BukkitRunnable() {
                @Override
                public void run() {
                    // Each run queues an async save only for entries flagged modified.
                    if(debugEnabled) LocalUtils.logp("Saving data every "+autoSaveInterval+" seconds..");
                    for(PlayerData playerData : dataMap.values()) {
                        if(playerData.isModified()) connectionListener.savePlayerAsync(playerData);
                    }
                }
            }.runTaskTimer(this, 20*5*60, autoSaveInterval*60*20L);
        else autosaveTask = null;
        //start keep alive task
        if(keepAliveTask != null) keepAliveTask.cancel();
        // After the clamp in this method keepAliveInterval is at least 6000 ticks, so in practice
        // only the plain MySQL backend decides whether the task runs. It runs on an async timer
        // whose first run and period both equal the interval.
        if(keepAliveInterval != 0 && mysqlEnabled) {
            keepAliveTask = new BukkitRunnable() {
                @Override
                public void run() {
                    if(debugEnabled) LocalUtils.logp("[DATABASE] Keeping connection alive..");
                    // SELECT 1 is a minimal query that exercises the connection; failures are
                    // logged and the timer keeps running.
                    try(PreparedStatement statement = database.getConnection(false).prepareStatement("SELECT 1")) {
                        statement.executeQuery();
                    } catch (SQLException e) {
                        if(debugEnabled) LocalUtils.loge("[DATABASE] Issue keeping connection alive..");
                        e.printStackTrace();
                    }
                }
            }.runTaskTimerAsynchronously(this, keepAliveInterval, keepAliveInterval);
        }else keepAliveTask = null;
    }

    /**
     * Queues an async save for each modified player, the same work one autosave run does.
     */
    public void savePlayersData() {
        for(PlayerData playerData : dataMap.values()) {
            if(playerData.isModified()) connectionListener.savePlayerAsync(playerData);
        }
    }

    public String getEmptyProgressBar() {
        return messages.emptyProgressBar;
    }

    //Main Ranked methods
    public boolean isRankedEnabled() {
        // At least two leagues are needed: with only the 0-point base league there is nothing to
        // rank up into.
        return ranksLeagueDataMap.size()>=2;
    }

    //Getters
    public Database.Data getDatabase() {
        return database;
    }
    /**
     * The getters return the live maps, not copies; a later reloadMessages replaces them with new
     * objects.
     */
    public LinkedHashMap<String, Integer> getRanksPointsMap() {
        return ranksPointsMap;
    }
    public LinkedHashMap<String, LeagueData> getRanksLeagueDataMap() {
        return ranksLeagueDataMap;
    }
    /**
     * This is the same map that autosave, reloadMessages and onDisable iterate, so changes made
     * through it are seen by all of them.
     */
    public HashMap<UUID, PlayerData> getDataMap() {
        return dataMap;
    }

    //Static getter
    /**
     * Obtains instance of AlonsoLeagues.
     * By accessing main class you can obtain different objects from the plugin.
     * @return AlonsoLeagues instance
     */
    public static AlonsoLeagues getInstance() {
        return instance;
    }

    //League identifier for each index [0,1,2,3,4...]
    public LinkedHashMap<Integer, String> getIndexRanksMap() {
        return indexRanksMap;
    }

    //Updates configurations
    private void updateConfigurations() {
        // Main config.yml
        updateConfiguration(getFiles().getConfig());
    }

    //Header of config file
    private final String HEADER =
            "        _   _                  _                                     Our plugins: https://dev.example/plugins\n" +
            "       /_\\ | |___ _ _  ___ ___| |   ___ __ _ __ _ _  _ ___ ___       Support server: https://dev.example/discord\n" +
            "      / _ \\| / _ \\ \' \\(_-</ _ \\ |__/ -_) _` / _` | || / -_|_-<       Youtube: https://dev.example/play\n" +
            "     /_/ \\_\\_\\___/_||_/__/\\___/____\\___\\__,_\\__, |\\_,_\\___/__/       Test server: play.dev.example\n" +
            "                           by ExampleDev    |___/                    Twitch: https://dev.example/twitch\n" +
            "      Considering donating? https://dev.example/donate          Want even more features? Consider purchasing Pro version on https://dev.example/AlonsoLeaguesPro (Coming soon..)\n" +
            " ======================================================================================================================================\n" +
            " |              Downloaded this jar in a server setup? Tell the author he is NOT allowed to upload someone else work!                 |\n" +
            " |   Update to latest version as soon as possible. Support WON'T be given when using old versions. Specially from downloaded setups.  |\n" +
            " | Remember: Support is only provided for .jar files downloaded DIRECTLY from spigotmc.org! Other files will be considered as invalid |\n" +
            " |        as they are NOT the same .jar file the developer (me) uploaded and I cannot guarantee that the file is safe or not.         |\n" +
            " |                   If you have issues with setup configs. Tell the setup author to update his config file.                          |\n" +
            " |                       Download original plugin directly from https://dev.example/AlonsoLeagues                                     |\n" +
            " ======================================================================================================================================";

    /**
     * Works in two independent parts. leagues.yml gets its Warning list rewritten whenever it
     * differs, and config.yml gets missing keys added and obsolete ones removed. Both parts are
     * gated on Updates.Auto-update-configuration in config.yml, and each file is saved only when
     * something changed.
     */
    private void updateConfiguration(FileManager.Configuration config) {
        if(getFiles().getConfig().get().getBoolean("Updates.Auto-update-configuration", true)) {
            boolean updated = false;
            List<String> leagueConfigWarning = Arrays.asList(
                "READ, THIS IS IMPORTANT! REMEMBER:",
                "1) This file is ALWAYS USED for leagues names, displayname, color and tags.",
                "2) Points-required from this file is ONLY used if 'Options.Leagues.Formula.Enabled' is set to false.",
                "3) If you modify formula expression make sure you KNOW JAVASCRIPT. Support won't be given to create formulas",
                "   as it was added as an option only for owners or configurators that knows how to use it.",
                "4) First league MUST be always 0.",
                "5) Points required is total. NOT PER LEAGUE.",
                "   It means that for league bronze-4, 1200 total points are required. Not just in league bronze-5 to rank up.",
                "REMEMBER THAT LIMIT FOR INTEGERS IS: 2,147,483,647 (Also, don't use commas)",
                "If your required points are higher than that the PLUGIN WILL DISABLE!",
                "Do NOT modify this text as it's going to be replaced if so. This is to warn owners about this.");
            // Compared as whole lists, so any edit to the warning, including reordering, triggers
            // a rewrite.
            if(!getFiles().getLeagues().get().getStringList("Warning").equals(leagueConfigWarning)) {
                getFiles().getLeagues().get().set("Warning", leagueConfigWarning);
                updated = true;
            }
            // Each call is written as addConfig(...) || updated so the add always runs; with the
            // operands swapped, short-circuit evaluation would skip every addition after the first
            // change.
            updated = addConfig(getFiles().getLeagues().get(), "Warning", leagueConfigWarning) || updated;
            if(updated) getFiles().getLeagues().save();
        }
        if(config.get().getBoolean("Updates.Auto-update-configuration", true)) {
            boolean updated = false;

            //ADDITIONS:
            updated = addConfig(config.get(), "Updates.Auto-update-configuration", true) || updated;
            // delConfig reports a change only when the path actually existed.
            updated = delConfig(config.get(), "Database.Connection-pool") || updated;
            updated = addConfig(config.get(), "Database.Keep-connection-interval", 30) || updated;
            updated = addConfig(config.get(), "Messages.Keys.Progress.Max-league-short", "&c&lMAX") || updated;
            updated = addConfig(config.get(), "Messages.Keys.Progress.Max-next-league-color", "&c") || updated;
            updated = addConfig(config.get(), "Options.Aliases", Arrays.asList("aleagues", "aleague", "alonsoleague", "league", "leagues", "liga", "ligas")) || updated;
            // When called from updateConfigurations, config is getFiles().getConfig(), so these
            // lines and the ones above edit the same configuration.
            updated = addConfig(getFiles().getConfig().get(), "Options.Compatibility.Chat", false) || updated;
            updated = addConfig(getFiles().getConfig().get(), "Database.Additional-url", "?useSSL=false") || updated;
            updated = addConfig(getFiles().getConfig().get(), "Options.AlonsoLeaderboards.Effect", "MOBSPAWNER_FLAMES") || updated;
            updated = addConfig(getFiles().getConfig().get(), "Database.HikariCP.Warning", Arrays.asList(
                    "========================================================================================",
                    "You don't need to edit this text, it's ONLY displayed in config so you can read it.",
                    "========================================================================================",
                    "HikariCP is experimental. Remember that only modify the following IF YOU KNOW HOW IT WORKS.",
                    "You will not get support for HikariCP configurations as 1) I'm not a HikariCP advanced user",
                    "and 2) Customization depends on the owner and his knowledge level.",
                    "Related to Source-properties, if you KNOW and want to add custom properties follow the format:",
                    "Source-properties:",
                    "  thePropertySelected1: 'theValue1'",
                    "  thePropertySelected2: 'theValue2'",
                    "[!] Remember to modify data only if you know what you are doing.",
                    "Available source properties can be found here: https://dev.example/HikariCP-sp",
                    "Available source class names can be found here: https://dev.example/HikariCP-cn")) || updated;
            updated = addConfig(getFiles().getConfig().get(), "Database.HikariCP.Custom-source-class-name", "default") || updated;
            // Defaults for Source-properties are added only when the section is missing entirely,
            // so a section an owner already filled in is not extended with useSSL or requireSSL.
            if(!getFiles().getConfig().get().contains("Database.HikariCP.Source-properties")) {
                updated = addConfig(getFiles().getConfig().get(), "Database.HikariCP.Source-properties.useSSL", "false") || updated;
                updated = addConfig(getFiles().getConfig().get(), "Database.HikariCP.Source-properties.requireSSL", "false") || updated;
            }
            updated = addConfig(getFiles().getConfig().get(), "Database.HikariCP.Max-pool-size", 3) || updated;
            updated = addConfig(getFiles().getConfig().get(), "Options.Data-delay", 20) || updated;
            updated = addConfig(getFiles().getConfig().get(), "Options.AlonsoLeaderboards.Load-delay", 30) || updated;
            // The header is set only together with a save, so an up-to-date file is left
            // untouched.
            if(updated) {
                config.get().options().header(HEADER);
                config.save();
            }
            // Logged whether or not anything was added.
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] \u00a77Configuration "+config.getFileName()+" is up-to-date!");
        }else LocalUtils.logp("Configuration auto-update is not enabled! Ignoring "+config.getFileName()+" changes..");
    }

    //Utils:
    /**
     * This method deletes the path if it's contained.
     * @return true if configuration changed
     */
    private boolean delConfig(FileConfiguration configuration, String path) {
        if(configuration.contains(path)) {
            // In a Bukkit configuration, setting a path to null removes it.
            configuration.set(path, null);
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] \u00a7cDeleting configuration in path: "+AlonsoUtils.first+path);
            return true;
        }
        return false;
    }

    /**
     * This method adds the path with the given value if it's missing.
     * @return true if configuration changed
     */
    private boolean addConfig(FileConfiguration configuration, String path, Object object) {
        // Existing values, even ones that differ from the default, are never overwritten.
        if(!configuration.contains(path)) {
            configuration.set(path, object);
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] \u00a77Adding default configuration in path: "+AlonsoUtils.first+path);
            return true;
        }
        return false;
    }

    //PluginUtils override
    @Override
    public AlonsoUtils.PluginUtils getPluginUtils() {
        return pluginUtils;
    }

    @Override
    public FileManager getFiles() {
        return fileManager;
    }

    @Override
    public JavaPlugin getPlugin() {
        return this;
    }

    //others
    public boolean isMaxLeague(PlayerData playerData) {
        // With no league loaded, only a null player counts as max; otherwise a player is at max
        // when their league identifier equals the highest loaded one.
        if(lastLeagueIdentifier == null) {
            return (playerData == null);
        }
        return lastLeagueIdentifier.equals(playerData.getLeague());
    }

    /**
     * The bar covers only the span between the current league's threshold and the next one's.
     * Example: current 1000, next 1200, player at 1150, 10 characters: 150*10/200 = 7.5 floors to
     * 7, giving 7 characters in the complete colour and then 3 in the remaining colour. A player
     * in the last league always gets a full bar.
     */
    public String getProgressBar(PlayerData playerData) {
        if(playerData.getLeagueData().isLastRank()) {
            // An empty completeBarColor means the league's own colour is used for filled
            // characters.
            StringBuilder sb = new StringBuilder().append(messages.completeBarColor.isEmpty() ? playerData.getLeagueData().getLeagueColor() : messages.completeBarColor);
            for(int i = 0; i < messages.progressBarAmount; i++) sb.append(messages.progressBarCharacter);
            return sb.toString();
        }
        LeagueData nextLeagueData = getNextLeagueData(playerData.getLeague());
        int nextLeagueRequiredPoints = nextLeagueData.getPointsRequired();
        int currentLeagueRequiredPoints = playerData.getLeagueData().getPointsRequired();
        int requiredPointsInLeague = nextLeagueRequiredPoints - currentLeagueRequiredPoints;
        int pointsInLevel = playerData.getPoints() - currentLeagueRequiredPoints;
        int bars = (int) Math.floor((pointsInLevel * (messages.progressBarAmount * 1D)) / requiredPointsInLeague);
        StringBuilder sb = new StringBuilder();
        // A bar count of 0 or of the full amount uses a single colour; a player exactly on a
        // threshold has 0 points in the level and gets an all-remaining bar.
        if(bars == 0) {
            sb.append(messages.remainingBarColor);
            for(int i = 0; i < messages.progressBarAmount; i++) sb.append(messages.progressBarCharacter);
        }else if (bars == messages.progressBarAmount) {
            sb.append(messages.completeBarColor.isEmpty() ? playerData.getLeagueData().getLeagueColor() : messages.completeBarColor);
            for(int i = 0; i < messages.progressBarAmount; i++) sb.append(messages.progressBarCharacter);
        }else {
            sb.append(messages.completeBarColor.isEmpty() ? playerData.getLeagueData().getLeagueColor() : messages.completeBarColor);
            for(int i = 0; i < bars; i++) sb.append(messages.progressBarCharacter);
            sb.append(messages.remainingBarColor);
            for(int i = 0; i < (messages.progressBarAmount-bars); i++) sb.append(messages.progressBarCharacter);
        }
        return sb.toString();
    }

    /**
     * Uses the same span as the bar: 150 of 200 points gives floor(150*100/200) = 75, and the last
     * league reports 100.
     */
    public int getProgressPercentage(PlayerData playerData) {
        if(playerData.getLeagueData().isLastRank()) return 100;
        LeagueData nextLeagueData = getNextLeagueData(playerData.getLeague());
        int nextLeagueRequiredPoints = nextLeagueData.getPointsRequired();
        int currentLeagueRequiredPoints = playerData.getLeagueData().getPointsRequired();
        int requiredPointsInLeague = nextLeagueRequiredPoints - currentLeagueRequiredPoints;
        int pointsInLevel = playerData.getPoints() - currentLeagueRequiredPoints;
        return (int) Math.floor((pointsInLevel * 100D) / requiredPointsInLeague);
    }

    /**
     * Points above the current threshold: a player with 1150 points in a 1000-point league gets
     * 150. In the last league this is the surplus beyond its threshold.
     */
    public int getPointsInCurrentLeague(PlayerData playerData) {
        int currentLeagueRequiredPoints = playerData.getLeagueData().getPointsRequired();
        return playerData.getPoints() - currentLeagueRequiredPoints;
    }

    /**
     * Distance to the next threshold, for example 1200 - 1150 = 50; 0 for the last league.
     */
    public int getRequiredPointsToRankUp(PlayerData playerData) {
        if(playerData.getLeagueData().isLastRank()) return 0;
        LeagueData nextLeagueData = getNextLeagueData(playerData.getLeague());
        int nextLeagueRequiredPoints = nextLeagueData.getPointsRequired();
        return nextLeagueRequiredPoints - playerData.getPoints();
    }

    /**
     * Steps one position up through the two index maps and returns null for the highest league.
     * league must be a loaded identifier, because the result of ranksIndexMap.get is unboxed into
     * an int.
     */
    public LeagueData getNextLeagueData(String league) {
        int currentIndex = ranksIndexMap.get(league);
        int newIndex = currentIndex + 1;
        if(indexRanksMap.containsKey(newIndex)) {
            return ranksLeagueDataMap.get(indexRanksMap.get(newIndex));
        }
        return null;
    }

    /**
     * Fills progressFormat with the points inside the league and the size of the span to the next
     * league: thresholds 1000 and 1200 with 1150 points give 150 and 200. In the last league both
     * placeholders get the surplus, so a 5000 threshold with 5300 points reads 300 twice.
     */
    public String getProgress(PlayerData playerData) {
       if(playerData.getLeagueData().isLastRank()) {
           int requiredPointsInLastLeague = playerData.getLeagueData().getPointsRequired();
           int extraPoints = playerData.getPoints() - requiredPointsInLastLeague;
           return messages.progressFormat.replace("{LEAGUE_POINTS}", String.valueOf(extraPoints)).replace("{REQUIRED_POINTS}", String.valueOf(extraPoints));
       }
       int currentLeagueRequiredPoints = playerData.getLeagueData().getPointsRequired();
       int pointsInCurrentLeague = playerData.getPoints() - currentLeagueRequiredPoints;
       int requiredPointsInNextLeague = getNextLeagueData(playerData.getLeague()).getPointsRequired();
       int requiredPointsInLeague = requiredPointsInNextLeague - currentLeagueRequiredPoints;
       return messages.progressFormat.replace("{LEAGUE_POINTS}", String.valueOf(pointsInCurrentLeague)).replace("{REQUIRED_POINTS}", String.valueOf(requiredPointsInLeague));
    }

    /**
     * Computes the same numbers as getProgress, but passes each through LocalUtils.numberFormat
     * before inserting it.
     */
    public String getProgressFormat(PlayerData playerData) {
        if(playerData.getLeagueData().isLastRank()) {
            int requiredPointsInLastLeague = playerData.getLeagueData().getPointsRequired();
            int extraPoints = playerData.getPoints() - requiredPointsInLastLeague;
            return messages.progressFormat.replace("{LEAGUE_POINTS}", LocalUtils.numberFormat(extraPoints)).replace("{REQUIRED_POINTS}", LocalUtils.numberFormat(extraPoints));
        }
        int currentLeagueRequiredPoints = playerData.getLeagueData().getPointsRequired();
        int pointsInCurrentLeague = playerData.getPoints() - currentLeagueRequiredPoints;
        int requiredPointsInNextLeague = getNextLeagueData(playerData.getLeague()).getPointsRequired();
        int requiredPointsInLeague = requiredPointsInNextLeague - currentLeagueRequiredPoints;
        return messages.progressFormat.replace("{LEAGUE_POINTS}", LocalUtils.numberFormat(pointsInCurrentLeague)).replace("{REQUIRED_POINTS}", LocalUtils.numberFormat(requiredPointsInLeague));
    }

    /**
     * The total threshold of the player's current league, not the points earned inside it.
     */
    public int getRequiredPointsInCurrentLeague(PlayerData playerData) {
        return playerData.getLeagueData().getPointsRequired();
    }

    /**
     * Plays a sound on every league change and shows a title only when the matching Options.Titles
     * flag is on; rankUp picks which sound, flag and messages apply. Old or new identifiers
     * missing from the current tables fall back to the first league, so a league removed from
     * leagues.yml still renders.
     */
    public void sendRankUp(PlayerData playerData, boolean rankUp, String oldLeague, String newLeague) {
        if(rankUp) {
            playerData.getPlayer().playSound(playerData.getPlayer().getLocation(), Sounds.EXP_ORB.getSound(), 1, 1);
            if(rankUpMessage) {
                LeagueData oldLeagueData = ranksLeagueDataMap.getOrDefault(oldLeague, noRankedLeagueData);
                LeagueData newLeagueData = ranksLeagueDataMap.getOrDefault(newLeague, noRankedLeagueData);
                LocalUtils.sendTitle(playerData.getPlayer(), replacePlaceholders(playerData.getPlayer(), messages.rankUpTitle, oldLeagueData, newLeagueData), replacePlaceholders(playerData.getPlayer(), messages.rankUpSubtitle, oldLeagueData, newLeagueData), 15, 35, 15);
            }
        }else {
            playerData.getPlayer().playSound(playerData.getPlayer().getLocation(), Sounds.ANVIL_BREAK.getSound(), 1, 1);
            if(rankDownMessage) {
                LeagueData oldLeagueData = ranksLeagueDataMap.getOrDefault(oldLeague, noRankedLeagueData);
                LeagueData newLeagueData = ranksLeagueDataMap.getOrDefault(newLeague, noRankedLeagueData);
                LocalUtils.sendTitle(playerData.getPlayer(), replacePlaceholders(playerData.getPlayer(), messages.rankDownTitle, oldLeagueData, newLeagueData), replacePlaceholders(playerData.getPlayer(), messages.rankDownSubtitle, oldLeagueData, newLeagueData), 15, 35, 15);
            }
        }
    }

    /**
     * A null message becomes a single space. The built-in placeholders are replaced first and
     * PlaceholderAPI runs afterwards when installed, so it sees the already substituted league
     * values.
     */
    private String replacePlaceholders(Player player, String message, LeagueData oldLeagueData, LeagueData newLeagueData) {
        if(message == null) return " ";
        String finalMessage = message.replace("{PLAYER}", player.getName()).replace("{OLD_LEAGUE_NAME}", oldLeagueData.getLeagueName()).
                replace("{OLD_LEAGUE_DISPLAY}", oldLeagueData.getLeagueDisplayname()).replace("{OLD_LEAGUE_TAG}", oldLeagueData.getLeagueTag()).
                replace("{OLD_LEAGUE_COLOR}", oldLeagueData.getLeagueColor()).replace("{NEW_LEAGUE_NAME}", newLeagueData.getLeagueName()).
                replace("{NEW_LEAGUE_DISPLAY}", newLeagueData.getLeagueDisplayname()).replace("{NEW_LEAGUE_TAG}", newLeagueData.getLeagueTag()).
                replace("{NEW_LEAGUE_COLOR}", newLeagueData.getLeagueColor());
        if(pluginUtils.isPlaceholderApiSupported()) {
            finalMessage = PlaceholderAPI.setPlaceholders(player, finalMessage);
        }
        return finalMessage;
    }
}
