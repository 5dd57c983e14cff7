/*
 * Main plugin class: on enable it adds missing config defaults, opens a MySQL or SQLite database,
 * and builds the league ladder from leagues.yml, using either fixed thresholds or a JavaScript
 * formula. It then registers the command, listeners, hooks, metrics and updater, and loads players
 * who are already online. reloadMessages fills four ordered maps keyed by league identifier and by
 * index. The progress helpers read those maps to turn a player's points into a bar, a percentage
 * or text measured against the next league. Player data lives in dataMap, which the listeners
 * share; a main-thread timer saves modified entries through savePlayerAsync, and a separate async
 * timer pings the database.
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

import java.math.BigDecimal;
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
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class AlonsoLeagues extends JavaPlugin implements AlonsoUtils.AlonsoPlugin
{
	/**
	 * Set in onEnable and returned by getInstance; it is null before the first enable.
	 */
	private static AlonsoLeagues instance;
	private AlonsoUtils.PluginUtils pluginUtils;
	private FileManager fileManager;
	
	/**
	 * Stays null unless Updates.Check-updates is true.
	 */
	private AlonsoUtils.Updater updater = null;
	
    public MainCommand mainCommand;
    public Messages messages;
    public Permissions permissions;
    /**
     * A value of 0 skips all metrics setup in onEnable.
     */
    private int bStatsID = 12345;
    /**
     * Passed unchanged to the updater as the resource to check.
     */
    private String resourceID = "YOUR_RESOURCE_ID";
	
    public Database.Data database;
	
	public ConnectionListener connectionListener;
	public ChatListener chatListener;
	public LeaderboardsManager leaderboardsManager;
	
    /**
     * Maps a league identifier to its position in the kept ladder; indexRanksMap is its exact
     * inverse, so the two must always be filled together.
     */
    private LinkedHashMap<String,Integer> ranksIndexMap;
    private LinkedHashMap<Integer,String> indexRanksMap;
    /**
     * Maps a league identifier to the points it requires; insertion order follows the file, and
     * thresholds strictly increase along it.
     */
    private LinkedHashMap<String,Integer> ranksPointsMap;
    /**
     * Holds the LeagueData for each loaded league; its first entry becomes noRankedLeagueData and
     * its size decides isRankedEnabled.
     */
    private LinkedHashMap<String,LeagueData> ranksLeagueDataMap;
    /**
     * Holds online players' data keyed by UUID; it is read and changed on the main thread,
     * including by the autosave timer.
     */
    private HashMap<UUID,PlayerData> dataMap;
	
	public boolean debugEnabled = true;
	public boolean alonsoLeaderboardHook,usingMySQL;
	
	/**
	 * Identifier of the last league accepted during loading, which is the league with the highest
	 * threshold; isMaxLeague compares against it.
	 */
	public String lastLeagueIdentifier;
	public LeagueData noRankedLeagueData;
	
	private BukkitTask autosaveTask = null;
	private boolean rankUpMessage,rankDownMessage;
	
	/**
	 * keepAliveInterval starts in minutes but holds ticks after reloadMessages, and that tick
	 * value is used as both delay and period of the keep-alive timer.
	 */
	public int keepAliveInterval = 30,leaderboardsInterval = 10,leaderboardsDelay = 2;
	
	public BukkitTask keepAliveTask = null;
	
	public boolean chatCompatibility = false;
	
	@Override
	public void onEnable()
	{
		AlonsoUtils.sendEnableText(this);
		AlonsoUtils.isSupported();
		
		instance = this;
		
		this.dataMap = new HashMap<>();
		
		this.pluginUtils = new AlonsoUtils.PluginUtils(this);
		this.fileManager = new FileManager(this);
		
		updateConfigurations();

		// Any Database.Type other than "mysql" (case-insensitive), including a missing key,
		// selects SQLite; the database must exist before reloadMessages schedules the keep-alive
		// ping.
		if(getFiles().getConfig().get().getString("Database.Type", "sqlite").equalsIgnoreCase("mysql")) {
			this.database = new Database().new MySQL(this);
			this.usingMySQL = true;
		} else {
			this.usingMySQL = false;
			this.database = new Database().new SQLite(this);
		}
		
        // Despite its name, this reads options, loads every league and starts the autosave and
        // keep-alive timers.
        reloadMessages();
        // Loading the leagues can disable the plugin; nothing more is started then.
        if(!isEnabled()) {
        	return;
        }
        
        // The command is created only after the leagues loaded, so it never runs against empty
        // maps.
        List<String> aliases = getFiles().getConfig().get().getStringList("Options.Aliases");
        
        this.mainCommand = new MainCommand(this, aliases);
        this.messages = new Messages(this);
        this.permissions = new Permissions(this);
        
        this.connectionListener = new ConnectionListener(this);
        this.chatListener = new ChatListener(this);
        
        // The hook is registered under the identifier alonsoleagues.
        if(pluginUtils.isPlaceholderApiSupported()) {
        	new PlaceholderAPIHook(this, "alonsoleagues");
        }
        
        this.leaderboardsManager = new LeaderboardsManager(this);
        
        // The four simple pies report the server type and whether each optional dependency is
        // present, as "Yes" or "No".
        if(bStatsID != 0) {
        	
        	Metrics metrics = new Metrics(this, bStatsID);
            metrics.addCustomChart(new Metrics.SimplePie("server_type", () -> LocalUtils.firstCase(AlonsoUtils.getServerType().toString())));
            metrics.addCustomChart(new Metrics.SimplePie("protocollib_hooked", () -> pluginUtils.isProtocolLibSupported() ? "Yes" : "No"));
            metrics.addCustomChart(new Metrics.SimplePie("placeholderapi_hooked", () -> pluginUtils.isPlaceholderApiSupported() ? "Yes" : "No"));
            metrics.addCustomChart(new Metrics.SimplePie("nbtapi_hooked", () -> pluginUtils.isNbtApiSupported() ? "Yes" : "No"));
            // This chart is added 1200 ticks (one minute) after enable. It maps each other loaded
            // plugin whose author list contains a fixed name to the value 1, and it excludes this
            // plugin by a case-insensitive name match.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                metrics.addCustomChart(new Metrics.AdvancedPie("plugins_from_exampledev", () -> {
                	Map<String, Integer> pluginsFromSelneBex = new HashMap<>();
                	for(Plugin registeredPlugin : getServer().getPluginManager().getPlugins()) {
                		if(registeredPlugin.getDescription().getAuthors().contains("ExampleDev")) {
                			if(!registeredPlugin.getName().equalsIgnoreCase(getDescription().getName()))
                				pluginsFromSelneBex.put(registeredPlugin.getName(), 1);
                		}
                	}
                	return pluginsFromSelneBex;
                }));
            }, 1200L);
        }
        
        // The notify flag, permission and message come from the same Updates section; the
        // permission and message default to null.
        if(getFiles().getConfig().get().getBoolean("Updates.Check-updates", true)) {
        	this.updater = new AlonsoUtils.Updater(this,
        			resourceID,
        			getFiles().getConfig().get().getBoolean("Updates.Notify-updates", true),
        			getFiles().getConfig().get().getString("Updates.Permission", null),
        			getFiles().getConfig().get().getString("Updates.Message", null));
        }
        
        // Covers players who are already online when the plugin enables, who get no join event.
        loadPlayers();
        
	}
	
	/**
	 * Delegates each online player to connectionListener, so it must run after the listener is
	 * created.
	 */
	private void loadPlayers() {
		for(Player player : getServer().getOnlinePlayers()) {
			this.connectionListener.loadPlayer(player);
		}
	}

	/**
	 * If league loading disabled the plugin during onEnable, dataMap is still empty, so the unset
	 * connectionListener is never used here.
	 */
	@Override
	public void onDisable()
	{
		// Only entries flagged as modified are written, through savePlayer rather than the async
		// variant that autosave uses.
		for(PlayerData playerData : this.dataMap.values()) {
			if(playerData.isModified()) {
				this.connectionListener.savePlayer(playerData);
			}
		}
		this.dataMap.clear();
		
		if(this.database != null)
			this.database.closeConnection(true);
		
		AlonsoUtils.sendDisableText();
	}
	
	@Override
	public AlonsoLeagues getMain() {
		return this;
	}
	
	/**
	 * Calling this again rebuilds every map from scratch, re-checks online players against the new
	 * thresholds and restarts both timers. Any code that keeps a map reference from the getters
	 * must fetch it again after a reload.
	 */
	public void reloadMessages() {
		chatCompatibility = pluginUtils.isPlaceholderApiSupported() && getFiles().getConfig().get().getBoolean("Options.Compatibility.Chat",false);
		this.ranksPointsMap = new LinkedHashMap<>();
		this.ranksLeagueDataMap = new LinkedHashMap<>();
		this.ranksIndexMap = new LinkedHashMap<>();
		this.indexRanksMap = new LinkedHashMap<>();
		
		// The leaderboard interval is clamped to at least 1 and the delay to at least 0.
		leaderboardsInterval = Math.max(1, getFiles().getConfig().get().getInt("Options.AlonsoLeaderboards.Interval", 10 ));
		leaderboardsDelay = Math.max(0, getFiles().getConfig().get().getInt("Options.AlonsoLeaderboards.Delay", 2 ));
		// Minutes are turned into ticks at 1200 ticks per minute: the default 30 gives 36000
		// ticks, and any value below 5 is raised to 5, giving 6000 ticks.
		keepAliveInterval = Math.max(5, getFiles().getConfig().get().getInt("Database.Keep-connection-interval", 30 ))*1200;
		
		debugEnabled = getFiles().getConfig().get().getBoolean("Options.Debug",true);
		rankUpMessage = getFiles().getConfig().get().getBoolean("Options.Titles.Up",true);
		rankDownMessage = getFiles().getConfig().get().getBoolean("Options.Titles.Down",true);
		// This needs both the plugin present and the option enabled; it defaults to true when the
		// plugin is present.
		alonsoLeaderboardHook = pluginUtils.isAlonsoLeaderboardsSupported() && getFiles().getConfig().get().getBoolean("Options.AlonsoLeaderboards.Enabled",true);
		
		// The first key is always taken as the base league with 0 points, whatever its
		// Points-required says, so key order in leagues.yml defines the ladder.
		List<String> ranksList = new ArrayList<>(getFiles().getLeagues().get().getConfigurationSection("Leagues").getKeys(false));
		
		if(getFiles().getConfig().get().getBoolean("Options.Leagues.Formula.Enabled",true)) {
			LocalUtils.logp("Formula enabled! Loading leagues..");
			ScriptEngineManager mgr = new ScriptEngineManager();
			// A null engine disables the plugin, and the return leaves all four maps empty.
			ScriptEngine engine = mgr.getEngineByName("JavaScript");
			// Java 15 and later ship no JavaScript engine.
			if(engine == null) {
				LocalUtils.logp("&cNo JavaScript engine found! Set 'Options.Leagues.Formula.Enabled' to false to load leagues from leagues.yml. Disabling..");
				getServer().getPluginManager().disablePlugin(this);
				return;
			}
			// With the default formula, INDEX 1 gives 25+125+850=1000 points and INDEX 2 gives
			// 100+250+850=1200.
			String formula = getFiles().getConfig().get().getString("Options.Leagues.Formula.Formula","25*(Math.pow(INDEX,2)) + (125*INDEX) + 850");
			try {
				// Tracks the last accepted threshold, so every kept league needs strictly more
				// points than the one before it.
				int lastRequired = 0;
				// Here i is the position in leagues.yml, which also counts skipped entries, so
				// each league stores the number of leagues kept before it as its index.
				for(int i = 0; i < ranksList.size(); i++) {
					// The first entry skips the formula and is stored with 0 points and index 0.
					if(i == 0) {
						String leagueIdentifier = ranksList.get(i);
						ConfigurationSection leagueSection = getFiles().getLeagues().get().getConfigurationSection("Leagues."+leagueIdentifier);
						String name = leagueSection.getString("Name", "No Ranked");
						String displayname = LocalUtils.colorize(leagueSection.getString("Displayname", "&8No Ranked"));
						String leagueTag = LocalUtils.colorize(leagueSection.getString("Tag", "&4Unknown-Tag"));
						
						if(debugEnabled) {
							LocalUtils.logp(AlonsoUtils.first+"League "+leagueIdentifier+" Points required:"+0);
						}
						
						ranksPointsMap.put(leagueIdentifier, 0);
						String leagueColor = LocalUtils.colorize(leagueSection.getString("Color", "&7"));
						LeagueData leagueData = new LeagueData(this,leagueIdentifier, name,displayname, leagueColor,leagueTag, 0,i);
						ranksLeagueDataMap.put(leagueIdentifier,leagueData);
						ranksIndexMap.put(leagueIdentifier,i);
						indexRanksMap.put(i,leagueIdentifier);
						lastLeagueIdentifier = leagueIdentifier;
					} else {
						// Every INDEX in the formula is replaced by the file position, the string
						// is evaluated, and the result is parsed through BigDecimal and truncated
						// to int, so a result of 1000.9 becomes 1000.
						int pointsRequired = new BigDecimal(engine.eval(formula.replace("INDEX", String.valueOf(i))).toString()).intValue();
						String leagueIdentifier = ranksList.get(i);
						// A skipped league gets no map entries, so later leagues are never
						// compared against it.
						if(pointsRequired <= 0) {
							LocalUtils.logp("League with identifier '"+leagueIdentifier+" 'requires 0 points or less. Skipping league..");
							continue;
						}
						
						if(pointsRequired<= lastRequired) {
							LocalUtils.logp("League with identifier '"+leagueIdentifier+"' requires less points that the league before. Skipping league..");
							continue;
						}
						
						lastRequired = pointsRequired;
						
						ConfigurationSection leagueSection = getFiles().getLeagues().get().getConfigurationSection("Leagues."+leagueIdentifier);
						String name = leagueSection.getString("Name", "Unknown League");
						String displayname = LocalUtils.colorize(leagueSection.getString("Displayname", "&4Unknown League"));
						String leagueTag = LocalUtils.colorize(leagueSection.getString("Tag", "&4Unknown-Tag"));
						
						if(debugEnabled) {
							LocalUtils.logp(AlonsoUtils.first+"League "+leagueIdentifier+" Points required:"+pointsRequired);
						}
						
						ranksPointsMap.put(leagueIdentifier, pointsRequired);
						String leagueColor = LocalUtils.colorize(leagueSection.getString("Color", "&7"));
						// The index counts leagues already kept. If file entry 2 is skipped, entry
						// 3 gets index 2 but was still evaluated with INDEX 3.
						int index = ranksIndexMap.size();
						LeagueData leagueData = new LeagueData(this,leagueIdentifier, name,displayname, leagueColor,leagueTag, pointsRequired,index);
						ranksLeagueDataMap.put(leagueIdentifier,leagueData);
						ranksIndexMap.put(leagueIdentifier,index);
						indexRanksMap.put(index,leagueIdentifier);
						lastLeagueIdentifier = leagueIdentifier;
					}
				}
			} catch (ScriptException e) {
				LocalUtils.log("&c===========================================================================================");
				LocalUtils.log("&c[AlonsoLeagues]"+" Error while loading leagues, the formula seems to be wrong.");
				LocalUtils.log("&c[AlonsoLeagues]"+" Plugin will NOT be loaded! Check the formula and restart the server!");
				LocalUtils.log("&c[AlonsoLeagues]"+" Error message: "+e.getMessage());
				LocalUtils.log("&c===========================================================================================");
				getServer().getPluginManager().disablePlugin(this);
				return;
			}
		} else {
			// In this branch thresholds come from each league's Points-required, defaulting to 0;
			// a league left at 0 is skipped unless it is the first entry.
			LocalUtils.logp("Formula disabled! Loading leagues from leagues.yml file..");
			
			int lastRequired = 0;
			int i = 0;
			// Here i advances only at the end of the loop body, and continue jumps past it, so i
			// counts kept leagues and the index stays contiguous with no gaps.
			for(String leagueIdentifier : ranksList) {
				ConfigurationSection leagueSection = getFiles().getLeagues().get().getConfigurationSection("Leagues."+leagueIdentifier);
				
				if(i == 0) {
					String name = leagueSection.getString("Name", "No Ranked");
					String displayname = LocalUtils.colorize(leagueSection.getString("Displayname", "&8No Ranked"));
					// The base league's tag defaults to an empty string here, unlike the formula
					// branch, which uses "&4Unknown-Tag".
					String leagueTag = LocalUtils.colorize(leagueSection.getString("Tag", ""));
					
					if(debugEnabled) {
						LocalUtils.logp(AlonsoUtils.first+"League "+leagueIdentifier+" Points required:"+0);
					}
					
					ranksPointsMap.put(leagueIdentifier, 0);
					String leagueColor = LocalUtils.colorize(leagueSection.getString("Color", "&7"));
					LeagueData leagueData = new LeagueData(this,leagueIdentifier, name,displayname, leagueColor,leagueTag, 0,i);
					ranksLeagueDataMap.put(leagueIdentifier,leagueData);
					ranksIndexMap.put(leagueIdentifier,i);
					indexRanksMap.put(i,leagueIdentifier);
					lastLeagueIdentifier = leagueIdentifier;
				} else {
				
					int pointsRequired = leagueSection.getInt("Points-required", 0);
					if(pointsRequired <= 0) {
						LocalUtils.logp("League with identifier '"+leagueIdentifier+" 'requires 0 points or less. Skipping league..");
						continue;
					}
					
					// Equal thresholds are also rejected: 1000 after 1000 is skipped.
					if(pointsRequired<= lastRequired) {
						LocalUtils.logp("League with identifier '"+leagueIdentifier+"' requires less points that the league before. Skipping league..");
						continue;
					}
					
					lastRequired = pointsRequired;
					
					String name = leagueSection.getString("Name", "Unknown League");
					String displayname = LocalUtils.colorize(leagueSection.getString("Displayname", "&4Unknown League"));
					String leagueTag = LocalUtils.colorize(leagueSection.getString("Tag", "&4Unknown-Tag"));
					
					if(debugEnabled) {
						LocalUtils.logp(AlonsoUtils.first+"League "+leagueIdentifier+" Points required:"+pointsRequired);
					}
					
					ranksPointsMap.put(leagueIdentifier, pointsRequired);
					String leagueColor = LocalUtils.colorize(leagueSection.getString("Color", "&7"));
					LeagueData leagueData = new LeagueData(this,leagueIdentifier, name,displayname, leagueColor,leagueTag, pointsRequired,i);
					ranksLeagueDataMap.put(leagueIdentifier,leagueData);
					ranksIndexMap.put(leagueIdentifier,i);
					indexRanksMap.put(i,leagueIdentifier);
					lastLeagueIdentifier = leagueIdentifier;
				
				}
				
				i++;
			}
		}
		
		// This is reached with empty maps only when leagues.yml has no entries under Leagues.
		if(ranksPointsMap.size() <= 0) {
			LocalUtils.logp("No leagues were found. Plugin doesn't have a purpose then! Disabling..");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		// This is the first league in file order, with 0 points; sendRankUp uses it as the
		// fallback for identifiers that are no longer loaded.
		noRankedLeagueData = ranksLeagueDataMap.entrySet().iterator().next().getValue();
		
		LocalUtils.logp("Successfully loaded "+ranksLeagueDataMap.size()+" leagues!");
		
        // Online players are re-placed against the new thresholds, which may move them up or down;
        // at enable the map is still empty.
        for(PlayerData playerData : dataMap.values()) {
        	playerData.updateLeague();
        }
        
        // Cancelling first stops a reload from stacking a second autosave timer.
        if(autosaveTask != null)
        	autosaveTask.cancel();
        
        int autoSaveInterval = getFiles().getConfig().get().getInt("Options.Auto-save.Interval", 10);
        // The timer runs on the main thread, where dataMap is changed; each save runs async.
        autosaveTask = new BukkitRunnable() {
			public void run() {
				if(debugEnabled)
					LocalUtils.logp("Saving data every "+autoSaveInterval+" minutes..");
				for(PlayerData playerData : dataMap.values()) {
					if(playerData.isModified()) {
						connectionListener.savePlayerAsync(playerData);
					}
				}
			}
        }.runTaskTimer(this, 6000L, autoSaveInterval*60*20L);
        
        if(keepAliveTask != null)
        	keepAliveTask.cancel();
        
        // The previous keep-alive timer is cancelled just above for the same reason as autosave;
        // this one runs off the main thread.
        keepAliveTask = new BukkitRunnable() {
			public void run() {
				if(debugEnabled)
					LocalUtils.logp("[DATABASE] Keeping connection alive..");
				// A trivial query keeps the connection in use; a failure is logged and printed,
				// and the timer keeps running.
				try(PreparedStatement statement = database.getConnection(false).prepareStatement("SELECT 1")) {
		    		statement.executeQuery();
		    	} catch (SQLException e) {
		    		if(debugEnabled)
		    			LocalUtils.loge("[DATABASE] Issue keeping connection alive..");
		    		e.printStackTrace();
		    	}
			}
        }.runTaskTimerAsynchronously(this, keepAliveInterval, keepAliveInterval);
	}
	
	/**
	 * Saves the same modified entries as the autosave timer, on demand.
	 */
	public void savePlayersData() {
		for(PlayerData playerData : dataMap.values()) {
			if(playerData.isModified()) {
				this.connectionListener.savePlayerAsync(playerData);
			}
		}
	}
	
	/**
	 * Reads from messages, so it only works once onEnable has created Messages.
	 */
	public String getEmptyProgressBar() {
		return messages.emptyProgressBar;
	}
	
	/**
	 * True when at least one league exists beyond the base league.
	 */
	public boolean isRankedEnabled() {
		return ranksLeagueDataMap.size()>=2;
	}
	
	public Database.Data getDatabase() {
		return database;
	}

	/**
	 * Returns the live map, which reloadMessages replaces and does not clear.
	 */
	public LinkedHashMap<String, Integer> getRanksPointsMap() {
		return ranksPointsMap;
	}
	
	public LinkedHashMap<String, LeagueData> getRanksLeagueDataMap() {
		return ranksLeagueDataMap;
	}
	
	public HashMap<UUID, PlayerData> getDataMap() {
		return dataMap;
	}
	
	/**
	 * Static access to the enabled plugin; it is null until onEnable runs.
	 */
	public static AlonsoLeagues getInstance() {
		return instance;
	}
	
	public LinkedHashMap<Integer, String> getIndexRanksMap() {
		return indexRanksMap;
	}
	
	private void updateConfigurations() {
		updateConfiguration(getFiles().getConfig());
	}
	
	/**
	 * Nothing is added or removed unless the config itself sets Updates.Auto-update-configuration
	 * to true.
	 */
	private void updateConfiguration(FileManager.Configuration config) {
		if(config.get().getBoolean("Updates.Auto-update-configuration",false)) {
			boolean updated = false;
			// The call is placed before "|| updated" so that short-circuiting never skips it;
			// reversing the operands would stop after the first change.
			updated = addConfig(config.get(),"Updates.Auto-update-configuration", true)||updated;
			updated = delConfig(config.get(),"Database.Connection-pool")||updated;
			updated = addConfig(config.get(),"Database.Keep-connection-interval",30)||updated;
			updated = addConfig(config.get(),"Messages.Keys.Progress.Max-league-short", "&c&lMAX")||updated;
			updated = addConfig(config.get(),"Messages.Keys.Progress.Max-next-league-color", "&c")||updated;
			updated = addConfig(getFiles().getConfig().get(), "Options.Aliases", Arrays.asList("aleagues","aleague","alonsoleague","league","leagues","liga","ligas"))||updated;
			updated = addConfig(getFiles().getConfig().get(), "Options.Compatibility.Chat", false)||updated;
			// The file is written only when at least one path was added or deleted.
			if(updated) {
				config.save();
			}
			LocalUtils.log(AlonsoUtils.second+"[Auto-update] §7Configuration "+config.getFileName()+" is up-to-date!");
		} else {
			LocalUtils.logp("Configuration auto-update is not enabled! Ignoring "+config.getFileName()+" changes..");
		}
	}
	
	/**
	 * Returns true only if the path existed and was removed by setting it to null.
	 */
	private boolean delConfig(FileConfiguration configuration, String path) {
		if(configuration.contains(path)) {
			configuration.set(path, null);
			LocalUtils.log(AlonsoUtils.second+"[Auto-update] §cDeleting configuration in path: "+AlonsoUtils.first+path);
			return true;
		}
		return false;
	}
	
	/**
	 * Existing values are never overwritten; only a missing path is set, and then the method
	 * returns true.
	 */
	private boolean addConfig(FileConfiguration configuration, String path, Object object) {
		if(!configuration.contains(path)) {
			configuration.set(path, object);
			LocalUtils.log(AlonsoUtils.second+"[Auto-update] §7Adding default configuration in path: "+AlonsoUtils.first+path);
			return true;
		}
		return false;
	}
	
	@Override
	public AlonsoUtils.PluginUtils getPluginUtils() {
		return this.pluginUtils;
	}

	@Override
	public FileManager getFiles()
	{
		return fileManager;
	}

	@Override
	public JavaPlugin getPlugin()
	{
		return this;
	}
	
	/**
	 * With a league loaded, this compares the player's league identifier with the highest loaded
	 * league; it expects a non-null playerData in that case.
	 */
	public boolean isMaxLeague(PlayerData playerData) {
		if(lastLeagueIdentifier == null) {
			return playerData == null;
		} else {
			return lastLeagueIdentifier.equals(playerData.getLeague());
		}
	}
	
	/**
	 * Produces exactly progressBarAmount characters. The last rank gets a full bar in the complete
	 * color; otherwise the bar is split between the league color and the remaining color, in
	 * proportion to progress toward the next threshold.
	 */
	public String getProgressBar(PlayerData playerData) {
		if(playerData.getLeagueData().isLastRank()) {
			StringBuilder sb = new StringBuilder();
			sb.append(messages.completeBarColor);
			for(int i = 0; i < messages.progressBarAmount; i++) sb.append(messages.progressBarCharacter);
			return sb.toString();
		} else {
			
			LeagueData nextLeagueData = getNextLeagueData(playerData.getLeague());
			int nextLeagueRequiredPoints = nextLeagueData.getPointsRequired();
			int currentLeagueRequiredPoints = playerData.getLeagueData().getPointsRequired();
			
			// With the current league at 1000 and the next at 1200, a player with 1150 points has
			// pointsInLevel 150 out of 200.
			int requiredPointsInLeague = nextLeagueRequiredPoints - currentLeagueRequiredPoints;
			int pointsInLevel = playerData.getPoints() - currentLeagueRequiredPoints;
			
			// With 10 bars, floor(150*10/200) gives 7 bars: 7 in the league color and 3 in the
			// remaining color.
			int bars = (int) Math.floor(pointsInLevel * (messages.progressBarAmount * 1.0)/requiredPointsInLeague);
			
			StringBuilder sb = new StringBuilder();
			// Zero bars are drawn in the remaining color alone, with no league-colored prefix.
			if(bars == 0) {
				sb.append(messages.remainingBarColor);
				for(int i = 0; i < messages.progressBarAmount; i++) sb.append(messages.progressBarCharacter);
			} else if(bars == messages.progressBarAmount) {
				sb.append(messages.completeBarColor);
				for(int i = 0; i < messages.progressBarAmount; i++) sb.append(messages.progressBarCharacter);
			} else {
			
				sb.append(playerData.getLeagueData().getLeagueColor());
				for(int i = 0; i < bars; i++) {
					sb.append(messages.progressBarCharacter);
				}
				
				sb.append(messages.remainingBarColor);
				for(int i = 0; i < messages.progressBarAmount - bars; i++) {
					sb.append(messages.progressBarCharacter);
				}
				
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * The same split as the bar, on a 0 to 100 scale: 150 of 200 gives floor(75.0), which is 75;
	 * the last rank always reports 100.
	 */
	public int getProgressPercentage(PlayerData playerData) {
		if(playerData.getLeagueData().isLastRank()) {
			return 100;
		} else {
			LeagueData nextLeagueData = getNextLeagueData(playerData.getLeague());
			int nextLeagueRequiredPoints = nextLeagueData.getPointsRequired();
			int currentLeagueRequiredPoints = playerData.getLeagueData().getPointsRequired();
			
			int requiredPointsInLeague = nextLeagueRequiredPoints - currentLeagueRequiredPoints;
			int pointsInLevel = playerData.getPoints() - currentLeagueRequiredPoints;
			
			return (int)Math.floor((pointsInLevel*100.0)/requiredPointsInLeague);
		}
	}
	
	/**
	 * Points earned above the current league's threshold: 1150 against 1000 gives 150.
	 */
	public int getPointsInCurrentLeague(PlayerData playerData) {
		int currentLeagueRequiredPoints = playerData.getLeagueData().getPointsRequired();
		return playerData.getPoints() - currentLeagueRequiredPoints;
	}
	
	/**
	 * Points still missing to reach the next threshold, for example 1200 minus 1150 gives 50; the
	 * last rank returns 0.
	 */
	public int getRequiredPointsToRankUp(PlayerData playerData) {
		if(playerData.getLeagueData().isLastRank()) {
			return 0;
		}
		LeagueData nextLeagueData = getNextLeagueData(playerData.getLeague());
		int nextLeagueRequiredPoints = nextLeagueData.getPointsRequired();
		return nextLeagueRequiredPoints - playerData.getPoints();
	}
	
	/**
	 * Looks up the index, adds 1 and maps back to an identifier. The league must be loaded,
	 * because a missing index would fail when unboxed, and the last league returns null, so
	 * callers check isLastRank first.
	 */
	public LeagueData getNextLeagueData(String league) {
		int currentIndex = ranksIndexMap.get(league);
		int newIndex = currentIndex+1;
		if(indexRanksMap.containsKey(newIndex)) {
			return ranksLeagueDataMap.get(indexRanksMap.get(newIndex));
		} else {
			return null;
		}
	}
	
	/**
	 * Fills progressFormat with raw numbers. For the last rank both placeholders get the points
	 * above its threshold: 1500 against 1200 gives 300 and 300. Otherwise they get points in the
	 * league and the league's span, for example 150 and 200.
	 */
	public String getProgress(PlayerData playerData) {
		if(playerData.getLeagueData().isLastRank()) {
			//No next league!
			int requiredPointsInLastLeague = playerData.getLeagueData().getPointsRequired();
			int extraPoints = playerData.getPoints() - requiredPointsInLastLeague;
			
			return messages.progressFormat.replace("{LEAGUE_POINTS}", String.valueOf(extraPoints)).replace("{REQUIRED_POINTS}", String.valueOf(extraPoints));
		} else {
			int currentLeagueRequiredPoints = playerData.getLeagueData().getPointsRequired();
			
			int pointsInCurrentLeague = playerData.getPoints() - currentLeagueRequiredPoints;
			int requiredPointsInNextLeague = getNextLeagueData(playerData.getLeague()).getPointsRequired();
			int requiredPointsInLeague = requiredPointsInNextLeague - currentLeagueRequiredPoints;
			return messages.progressFormat.replace("{LEAGUE_POINTS}", String.valueOf(pointsInCurrentLeague)).replace("{REQUIRED_POINTS}", String.valueOf(requiredPointsInLeague));
		}
	}
	
	/**
	 * Same values as getProgress, but each number passes through LocalUtils.numberFormat first.
	 */
	public String getProgressFormat(PlayerData playerData) {
		if(playerData.getLeagueData().isLastRank()) {
			//No next league!
			int requiredPointsInLastLeague = playerData.getLeagueData().getPointsRequired();
			int extraPoints = playerData.getPoints() - requiredPointsInLastLeague;
			
			return messages.progressFormat.replace("{LEAGUE_POINTS}", LocalUtils.numberFormat(extraPoints))
											.replace("{REQUIRED_POINTS}", LocalUtils.numberFormat(extraPoints));
		} else {
			int currentLeagueRequiredPoints = playerData.getLeagueData().getPointsRequired();
			
			int pointsInCurrentLeague = playerData.getPoints() - currentLeagueRequiredPoints;
			int requiredPointsInNextLeague = getNextLeagueData(playerData.getLeague()).getPointsRequired();
			int requiredPointsInLeague = requiredPointsInNextLeague - currentLeagueRequiredPoints;
			return messages.progressFormat.replace("{LEAGUE_POINTS}", LocalUtils.numberFormat(pointsInCurrentLeague))
											.replace("{REQUIRED_POINTS}", LocalUtils.numberFormat(requiredPointsInLeague));
		}
	}
	
	/**
	 * Returns the threshold of the player's current league, not the points still needed.
	 */
	public int getRequiredPointsInCurrentLeague(PlayerData playerData) {
		return playerData.getLeagueData().getPointsRequired();
	}
	
	/**
	 * A sound always plays, experience orb for rank up and anvil break for rank down; the title is
	 * sent only when the matching Titles option is enabled.
	 */
	public void sendRankUp(PlayerData playerData, boolean rankUp, String oldLeague, String newLeague) {
		if(rankUp) {
			playerData.getPlayer().playSound(playerData.getPlayer().getLocation(), Sounds.EXP_ORB.getSound(), 1F, 1F);
			if(rankUpMessage) {
				// An identifier that is no longer loaded falls back to the base league, so the
				// placeholders never read a missing LeagueData.
				LeagueData oldLeagueData = ranksLeagueDataMap.getOrDefault(oldLeague, noRankedLeagueData);
				LeagueData newLeagueData = ranksLeagueDataMap.getOrDefault(newLeague, noRankedLeagueData);
				LocalUtils.sendTitle(playerData.getPlayer(),
						replacePlaceholders(playerData.getPlayer(), messages.rankUpTitle, oldLeagueData, newLeagueData),
						replacePlaceholders(playerData.getPlayer(), messages.rankUpSubtitle, oldLeagueData, newLeagueData)
						,15,35,15);
			}
		}
		else {
			playerData.getPlayer().playSound(playerData.getPlayer().getLocation(), Sounds.ANVIL_BREAK.getSound(), 1F, 1F);
			if(rankDownMessage) {
				LeagueData oldLeagueData = ranksLeagueDataMap.getOrDefault(oldLeague, noRankedLeagueData);
				LeagueData newLeagueData = ranksLeagueDataMap.getOrDefault(newLeague, noRankedLeagueData);
				LocalUtils.sendTitle(playerData.getPlayer(),
						replacePlaceholders(playerData.getPlayer(), messages.rankDownTitle, oldLeagueData, newLeagueData),
						replacePlaceholders(playerData.getPlayer(), messages.rankDownSubtitle, oldLeagueData, newLeagueData)
						,15,35,15);
			}
		}
	}
	
	/**
	 * A null template becomes a single space; otherwise the plugin's own placeholders are replaced
	 * first, and only then PlaceholderAPI's when it is present.
	 */
	private String replacePlaceholders(Player player, String message, LeagueData oldLeagueData, LeagueData newLeagueData) {
		if(message == null)
			return " ";
		String finalMessage = message.replace("{PLAYER}", player.getName())
				.replace("{OLD_LEAGUE_NAME}", oldLeagueData.getLeagueName())
				.replace("{OLD_LEAGUE_DISPLAY}", oldLeagueData.getLeagueDisplayname())
				.replace("{OLD_LEAGUE_TAG}", oldLeagueData.getLeagueTag())
				.replace("{OLD_LEAGUE_COLOR}", oldLeagueData.getLeagueColor())
				.replace("{NEW_LEAGUE_NAME}", newLeagueData.getLeagueName())
				.replace("{NEW_LEAGUE_DISPLAY}", newLeagueData.getLeagueDisplayname())
				.replace("{NEW_LEAGUE_TAG}", newLeagueData.getLeagueTag())
				.replace("{NEW_LEAGUE_COLOR}", newLeagueData.getLeagueColor());
		// Running after the built-in replacements lets league text such as displaynames also
		// contain PlaceholderAPI placeholders, which get resolved here.
		if(pluginUtils.isPlaceholderApiSupported()) {
			finalMessage = PlaceholderAPI.setPlaceholders(player, finalMessage);
		}
		return finalMessage;
	}
}
