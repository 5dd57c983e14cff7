/*
 * Loads, registers and saves each player's league data in a SQL table in step with join and quit
 * events. On join a load runs off the main thread, either at once or after a configured delay
 * tracked in loadingProcess. A found row becomes a PlayerData that is put in the plugin's data map
 * on the main thread, and a missing row is inserted as a new player. On quit a pending load is
 * cancelled and modified data is saved asynchronously at NORMAL priority, and the map entry is
 * dropped later at MONITOR priority. Most database methods have a HikariCP branch that closes its
 * connection and a branch that leaves the connection from getDatabase open.
 */
package com.selnebex.alonsoleagues.listeners;

import com.selnebex.alonsoleagues.AlonsoLeagues;
import com.selnebex.alonsoleagues.api.events.PlayerRegisterEvent;
import com.selnebex.alonsoleagues.others.PlayerData;
import com.selnebex.alonsoleagues.utils.LocalUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

public class ConnectionListener implements Listener {
    private AlonsoLeagues plugin;
    private boolean kickOnFail;
    /**
     * Delayed load tasks not yet run, keyed by player UUID, so a rejoin or a quit can cancel a
     * pending load. The delayed task removes its own entry off the main thread, so the map is
     * concurrent.
     */
    private ConcurrentHashMap<UUID,BukkitTask> loadingProcess = new ConcurrentHashMap<UUID, BukkitTask>();
    
    /**
     * Registering here means that building the object is enough to receive join and quit events.
     * kickOnFail is read once, so reloadMessages must be called again to pick up a changed config.
     */
    public ConnectionListener(AlonsoLeagues plugin) {
    	this.plugin = plugin;
    	plugin.getServer().getPluginManager().registerEvents(this, plugin);
    	reloadMessages();
    }
    
    public void reloadMessages() {
    	// The default is true when the key is absent, so a failed load kicks the player unless the
    	// config turns this off.
    	kickOnFail = plugin.getFiles().getConfig().get().getBoolean("Messages.Kick-on-fail.Enabled",true);
    }
    
    /**
     * MONITOR runs after the lower priorities, so other listeners have handled the join before the
     * load starts.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent e) {
    	// A delay of 0 hands the load to an async task right away. Any other value waits that many
    	// server ticks, so 40 is two seconds at 20 ticks per second.
    	if(plugin.loadDataDelay == 0) {
    		if(e.getPlayer().isOnline()) loadPlayer(e.getPlayer());
    	}else {
    		// A rejoin before the earlier delayed load has run cancels that task first, so the old
    		// task cannot load the player a second time.
    		if(loadingProcess.containsKey(e.getPlayer().getUniqueId())) {
    			loadingProcess.remove(e.getPlayer().getUniqueId()).cancel();
	    	}
	    	// The task already runs off the main thread, so it calls loadPlayerSync directly. The
	    	// isOnline check skips the query when the player left during the delay.
	    	loadingProcess.put(e.getPlayer().getUniqueId(),Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
	    		if(e.getPlayer().isOnline()) loadPlayerSync(e.getPlayer());
	    		// The finished task removes its own entry, so the map holds only loads that have
	    		// not run yet.
	    		loadingProcess.remove(e.getPlayer().getUniqueId());
			}, plugin.loadDataDelay));
    	}
    }
    
    /**
     * NORMAL runs before onQuitLater's MONITOR, so the data map still holds this player's entry
     * here.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onQuit(PlayerQuitEvent e) {
    	// Cancelling a delayed load that has not run stops it from querying for a player who is
    	// gone.
    	if(loadingProcess.containsKey(e.getPlayer().getUniqueId())) {
			loadingProcess.remove(e.getPlayer().getUniqueId()).cancel();
    	}
    	if(plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
    		PlayerData data = plugin.getDataMap().get(e.getPlayer().getUniqueId());
    		// Unmodified data is not written. The save runs asynchronously and works on this
    		// PlayerData object, so removing the map entry afterwards does not affect it.
    		if(data.isModified()) {
    			savePlayer(data);
    		}
    	}
    }

    /**
     * Removal happens at MONITOR, after every lower priority, so other quit listeners can still
     * read the player's data.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuitLater(PlayerQuitEvent e) {
    	plugin.getDataMap().remove(e.getPlayer().getUniqueId());
    }
    
    /**
     * Queries the player's row by UUID on the calling thread, so callers run it off the main
     * thread, as loadPlayer and the delayed join task do. A found row becomes PlayerData, no row
     * leads to registerPlayer, and an SQLException may kick the player and is logged.
     */
    public void loadPlayerSync(Player p) {
    	// With HikariCP, try-with-resources closes the connection and statement after each call.
    	// The other branch repeats the same steps, closing only the statement, so the single
    	// connection stays open.
    	if(plugin.hikariCPEnabled) {
	    	try(Connection connection = plugin.getDatabase().getConnection(false); PreparedStatement statement = connection.prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" WHERE uuid=?")) {
	    		statement.setString(1,p.getUniqueId().toString());
	    		ResultSet results = statement.executeQuery();
	    		if(results.next()) {
	    			String playername = results.getString("playername");
	    			int points = results.getInt("points");
	    			int pendingPoints = results.getInt("pending_points");
	    			String lastLeague = results.getString("last_league");
	    			// A null last_league is replaced by the identifier of
	    			// plugin.noRankedLeagueData before the PlayerData is built.
	    			PlayerData data = new PlayerData(plugin,playername,p.getUniqueId(),p,points,pendingPoints,(lastLeague == null ? plugin.noRankedLeagueData.getLeagueIdentifier() : lastLeague));
	    			// The update runs only for non-zero pending points, on the same connection and
	    			// before the data is published. If it throws, control goes to the catch below
	    			// and the player is never put in the map.
	    			if(pendingPoints != 0) clearPendingPoints(connection, p);
	    			putLoadedData(p, data);
	    			if(plugin.debugEnabled) LocalUtils.logp("&aSuccessfully loaded player '"+p.getName()+"' from database!");
	    		} else {
	    			registerPlayer(p);
	    		}
	    	} catch (SQLException e) {
	    		// {PLAYER} and {UUID} are replaced first, then PlaceholderAPI placeholders when it
	    		// is supported. The kick is scheduled with runTask because this method runs off
	    		// the main thread.
	    		if(kickOnFail) {
	    			String reason = plugin.getPluginUtils().isPlaceholderApiSupported() ? PlaceholderAPI.setPlaceholders(p,plugin.messages.kickOnFailReason.replace("{PLAYER}",p.getName()).replace("{UUID}",p.getUniqueId().toString())) : plugin.messages.kickOnFailReason.replace("{PLAYER}",p.getName()).replace("{UUID}",p.getUniqueId().toString());
	    			Bukkit.getScheduler().runTask(plugin, () -> p.kickPlayer(reason));
	    		}
	    		// In debug mode the full stack trace is printed. Otherwise a single line carries
	    		// the exception message.
	    		if(plugin.debugEnabled) {
	    			LocalUtils.loge("Couldn't register player '"+p.getName()+"' from database!");
	    			LocalUtils.loge("You are reading the following stacktrace because debug mode is enabled!");
	    			e.printStackTrace();
	    		}else LocalUtils.loge("&cCouldn't load player '"+p.getName()+"' from database: "+e.getMessage());
	    	}
    	}else {
    		try(PreparedStatement statement = plugin.getDatabase().getConnection(false).prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" WHERE uuid=?")) {
	    		statement.setString(1,p.getUniqueId().toString());
	    		ResultSet results = statement.executeQuery();
	    		if(results.next()) {
	    			String playername = results.getString("playername");
	    			int points = results.getInt("points");
	    			int pendingPoints = results.getInt("pending_points");
	    			String lastLeague = results.getString("last_league");
	    			PlayerData data = new PlayerData(plugin,playername,p.getUniqueId(),p,points,pendingPoints,(lastLeague == null ? plugin.noRankedLeagueData.getLeagueIdentifier() : lastLeague));
	    			// A separate getConnection(false) call supplies the connection here.
	    			// clearPendingPoints closes only its own statement, not that connection.
	    			if(pendingPoints != 0) clearPendingPoints(plugin.getDatabase().getConnection(false), p);
	    			putLoadedData(p, data);
	    			if(plugin.debugEnabled) LocalUtils.logp("&aSuccessfully loaded player '"+p.getName()+"' from database!");
	    		} else {
	    			registerPlayer(p);
	    		}
    		} catch(SQLException e) {
    			// The failure handling is the same as in the HikariCP branch. No PlayerData is
    			// published when the query fails.
    			if(kickOnFail) {
	    			String reason = plugin.getPluginUtils().isPlaceholderApiSupported() ? PlaceholderAPI.setPlaceholders(p,plugin.messages.kickOnFailReason.replace("{PLAYER}",p.getName()).replace("{UUID}",p.getUniqueId().toString())) : plugin.messages.kickOnFailReason.replace("{PLAYER}",p.getName()).replace("{UUID}",p.getUniqueId().toString());
	    			Bukkit.getScheduler().runTask(plugin, () -> p.kickPlayer(reason));
	    		}
	    		if(plugin.debugEnabled) {
	    			LocalUtils.loge("Couldn't register player '"+p.getName()+"' from database!");
	    			LocalUtils.loge("You are reading the following stacktrace because debug mode is enabled!");
	    			e.printStackTrace();
	    		}else LocalUtils.loge("&cCouldn't load player '"+p.getName()+"' from database: "+e.getMessage());
	    	}
    	}
    }
    
    /**
     * Loaded pending points are already in the player's points, so the stored ones go back to 0
     * and count only once.
     */
    private void clearPendingPoints(Connection connection, Player p) throws SQLException {
    	// Exceptions are thrown, not logged, so the loading method's catch block handles a failed
    	// update.
    	try(PreparedStatement statement = connection.prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET pending_points=? WHERE uuid=?")) {
    		statement.setInt(1, 0);
    		statement.setString(2, p.getUniqueId().toString());
    		statement.executeUpdate();
    	}
    }

    /**
     * The map entry is added on the main thread, where quits happen, and only while the player is
     * still online, so a player who left during the load leaves no entry behind. Their changed
     * data, such as applied pending points, is saved instead.
     */
    private void putLoadedData(Player p, PlayerData data) {
    	// Both the isOnline check and the map write run on the main thread, the same thread that
    	// fires quit events.
    	Bukkit.getScheduler().runTask(plugin, () -> {
    		if(p.isOnline()) plugin.getDataMap().put(p.getUniqueId(), data);
    		else if(data.isModified()) savePlayer(data);
    	});
    }

	/**
	 * Runs loadPlayerSync in an async task so the main thread does not wait on the query. onJoin
	 * uses it when the delay is 0.
	 */
	public void loadPlayer(Player p) {
    	Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> loadPlayerSync(p));
    }
    
    /**
     * Inserts a row with only the player's name and UUID, publishes a new PlayerData(plugin, p),
     * and then fires PlayerRegisterEvent on the main thread. It runs on the caller's thread, which
     * is async when it is called from loadPlayerSync.
     */
    private void registerPlayer(Player p) {
    	if(plugin.hikariCPEnabled) {
	    	try(Connection connection = plugin.getDatabase().getConnection(false); PreparedStatement statement = connection.prepareStatement("INSERT INTO "+plugin.getDatabase().getTable()+" (playername,uuid) VALUES (?,?)")) {
	    		statement.setString(1, p.getName());
	    		statement.setString(2, p.getUniqueId().toString());
	    		statement.execute();
	    		// The data is published only after execute returns without throwing. A failed
	    		// insert therefore leaves no entry in the map.
	    		putLoadedData(p, new PlayerData(plugin,p));
	    		if(plugin.debugEnabled) LocalUtils.logp("&aSuccessfully registered player '"+p.getName()+"' in database!");
	    		// The event is built on this thread but called through runTask, because the
	    		// listeners of an event called by the plugin manager run on the thread that calls
	    		// it.
	    		final PlayerRegisterEvent playerRegisterEvent = new PlayerRegisterEvent(p);
	    		Bukkit.getScheduler().runTask(plugin, () -> plugin.getServer().getPluginManager().callEvent(playerRegisterEvent));
		    } catch (SQLException e) {
		    	// A failed insert is handled like a failed load: an optional kick on the main
		    	// thread, then a log entry.
		    	if(kickOnFail) {
		    		String reason = plugin.getPluginUtils().isPlaceholderApiSupported() ? PlaceholderAPI.setPlaceholders(p,plugin.messages.kickOnFailReason.replace("{PLAYER}",p.getName()).replace("{UUID}",p.getUniqueId().toString())) : plugin.messages.kickOnFailReason.replace("{PLAYER}",p.getName()).replace("{UUID}",p.getUniqueId().toString());
	    			Bukkit.getScheduler().runTask(plugin, () -> p.kickPlayer(reason));
		    	}
		    	if(plugin.debugEnabled) {
		    		LocalUtils.loge("Couldn't register player '"+p.getName()+"' in database!");
		    		LocalUtils.loge("You are reading the following stacktrace because debug mode is enabled!");
		    		e.printStackTrace();
		    	}else LocalUtils.loge("&cCouldn't register player '"+p.getName()+"' in database: "+e.getMessage());
		    }
    	}else {
    		try(PreparedStatement statement = plugin.getDatabase().getConnection(false).prepareStatement("INSERT INTO "+plugin.getDatabase().getTable()+" (playername,uuid) VALUES (?,?)")) {
	    		statement.setString(1, p.getName());
	    		statement.setString(2, p.getUniqueId().toString());
	    		// The steps follow the HikariCP branch, but only the statement is closed here.
	    		statement.execute();
	    		putLoadedData(p, new PlayerData(plugin,p));
	    		if(plugin.debugEnabled) LocalUtils.logp("&aSuccessfully registered player '"+p.getName()+"' in database!");
	    		final PlayerRegisterEvent playerRegisterEvent = new PlayerRegisterEvent(p);
	    		Bukkit.getScheduler().runTask(plugin, () -> {
	    			plugin.getServer().getPluginManager().callEvent(playerRegisterEvent);
	    		});
    		} catch (SQLException e) {
    			if(kickOnFail) {
    				String reason = plugin.getPluginUtils().isPlaceholderApiSupported() ? PlaceholderAPI.setPlaceholders(p,plugin.messages.kickOnFailReason.replace("{PLAYER}",p.getName()).replace("{UUID}",p.getUniqueId().toString())) : plugin.messages.kickOnFailReason.replace("{PLAYER}",p.getName()).replace("{UUID}",p.getUniqueId().toString());
	    			Bukkit.getScheduler().runTask(plugin, () -> p.kickPlayer(reason));
		    	}
		    	if(plugin.debugEnabled) {
		    		LocalUtils.loge("Couldn't register player '"+p.getName()+"' in database!");
		    		LocalUtils.loge("You are reading the following stacktrace because debug mode is enabled!");
		    		e.printStackTrace();
		    	}else LocalUtils.loge("&cCouldn't register player '"+p.getName()+"' in database: "+e.getMessage());
    		}
    	}
    }
    
    /**
     * Writes points and pending_points as 0 while keeping the name and league from data. It runs
     * synchronously on the caller's thread and does not change the PlayerData object's own points.
     * It is the only save that writes pending_points.
     */
    public void saveResetPlayer(PlayerData data) {
    	if(plugin.hikariCPEnabled) {
    		try(Connection connection = plugin.getDatabase().getConnection(false); PreparedStatement statement = connection.prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET playername=?,points=?,last_league=?,pending_points=? WHERE uuid=?")) {
    			statement.setString(1, data.getPlayer().getName());
    			statement.setInt(2, 0);
    			statement.setString(3, data.getLeague());
    			statement.setInt(4, 0);
    			statement.setString(5, data.getPlayer().getUniqueId().toString());
    			statement.executeUpdate();
    			// markUpdated is reached only when executeUpdate returned without throwing, so a
    			// failed reset never calls it.
    			data.markUpdated();
    			LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
    		} catch (SQLException e) {
    			if(plugin.debugEnabled) {
    				LocalUtils.loge("Couldn't save player '"+data.getPlayer().getName()+"' in database!");
    				LocalUtils.loge("You are reading the following stacktrace because debug mode is enabled!");
    				e.printStackTrace();
    			}else LocalUtils.loge("&cCouldn't save player '"+data.getPlayer().getName()+"' in database: "+e.getMessage());
    		}
    	}else {
    		try(PreparedStatement statement = plugin.getDatabase().getConnection(false).prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET playername=?,points=?,last_league=?,pending_points=? WHERE uuid=?")) {
    			statement.setString(1, data.getPlayer().getName());
				statement.setInt(2, 0);
				statement.setString(3, data.getLeague());
				statement.setInt(4, 0);
				statement.setString(5, data.getPlayer().getUniqueId().toString());
				statement.executeUpdate();
				data.markUpdated();
				LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
    		} catch(SQLException e) {
    			if(plugin.debugEnabled) {
    				LocalUtils.loge("Couldn't save player '"+data.getPlayer().getName()+"' in database!");
    				LocalUtils.loge("You are reading the following stacktrace because debug mode is enabled!");
    				e.printStackTrace();
    			}else LocalUtils.loge("&cCouldn't save player '"+data.getPlayer().getName()+"' in database: "+e.getMessage());
    		}
    	}
    }
    
    /**
     * Async wrapper around savePlayerSync. onQuit and putLoadedData use it, so a quit never waits
     * on the database.
     */
    public void savePlayer(PlayerData data) {
    	Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> savePlayerSync(data));
    }
    
    /**
     * Writes name, points and league by UUID on the caller's thread and leaves pending_points as
     * stored. A UUID with no row updates zero rows without raising an error.
     */
    public void savePlayerSync(PlayerData data) {
    	if(plugin.hikariCPEnabled) {
    		try(Connection connection = plugin.getDatabase().getConnection(false); PreparedStatement statement = connection.prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET playername=?,points=?,last_league=? WHERE uuid=?")) {
    			statement.setString(1, data.getPlayer().getName());
    			statement.setInt(2, data.getPoints());
    			statement.setString(3, data.getLeague());
    			statement.setString(4, data.getPlayer().getUniqueId().toString());
    			statement.executeUpdate();
    			// Like the reset, markUpdated follows a successful executeUpdate only.
    			data.markUpdated();
    			LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
    		} catch (SQLException e) {
    			if(plugin.debugEnabled) {
    				LocalUtils.loge("Couldn't save player '"+data.getPlayer().getName()+"' in database!");
    				LocalUtils.loge("You are reading the following stacktrace because debug mode is enabled!");
    				e.printStackTrace();
    			}else LocalUtils.loge("&cCouldn't save player '"+data.getPlayer().getName()+"' in database: "+e.getMessage());
    		}
    	}else {
    		try(PreparedStatement statement = plugin.getDatabase().getConnection(false).prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET playername=?,points=?,last_league=? WHERE uuid=?")) {
    			statement.setString(1, data.getPlayer().getName());
				statement.setInt(2, data.getPoints());
				statement.setString(3, data.getLeague());
				statement.setString(4, data.getPlayer().getUniqueId().toString());
				statement.executeUpdate();
				data.markUpdated();
				LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
    		} catch(SQLException e) {
    			if(plugin.debugEnabled) {
    				LocalUtils.loge("Couldn't save player '"+data.getPlayer().getName()+"' in database!");
    				LocalUtils.loge("You are reading the following stacktrace because debug mode is enabled!");
    				e.printStackTrace();
    			}else LocalUtils.loge("&cCouldn't save player '"+data.getPlayer().getName()+"' in database: "+e.getMessage());
    		}
    	}
    }
    
    /**
     * Uses a connection supplied by the caller and closes only the statement, so the connection
     * stays open for the caller. Any Throwable is caught and logged, so no failure reaches the
     * caller.
     */
    public void savePlayerSyncWithConnection(PlayerData data, Connection connection) {
    	try(PreparedStatement statement = connection.prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET playername=?,points=?,last_league=? WHERE uuid=?")) {
	    	statement.setString(1, data.getPlayer().getName());
	    	statement.setInt(2, data.getPoints());
	    	statement.setString(3, data.getLeague());
	    	statement.setString(4, data.getPlayer().getUniqueId().toString());
	    	statement.executeUpdate();
	    	data.markUpdated();
	    	LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
    	} catch(Throwable e) {
    		if(plugin.debugEnabled) {
    			LocalUtils.loge("Couldn't save player '"+data.getPlayer().getName()+"' in database!");
    			LocalUtils.loge("You are reading the following stacktrace because debug mode is enabled!");
				e.printStackTrace();
    		}else LocalUtils.loge("&cCouldn't save player '"+data.getPlayer().getName()+"' in database: "+e.getMessage());
    	}
    }
    
    /**
     * Performs the same update as savePlayerSync, but the method schedules its own async task
     * instead of going through savePlayer. The data object is read when the task runs, not when it
     * is scheduled.
     */
    public void savePlayerAsync(PlayerData data) {
    	Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
    		if(plugin.hikariCPEnabled) {
    			try(Connection connection = plugin.getDatabase().getConnection(false); PreparedStatement statement = connection.prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET playername=?,points=?,last_league=? WHERE uuid=?")) {
	    			statement.setString(1, data.getPlayer().getName());
	    			statement.setInt(2, data.getPoints());
	    			statement.setString(3, data.getLeague());
	    			statement.setString(4, data.getPlayer().getUniqueId().toString());
	    			statement.executeUpdate();
	    			data.markUpdated();
	    			LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
	    		} catch (SQLException e) {
	    			if(plugin.debugEnabled) {
	    				LocalUtils.loge("Couldn't save player '"+data.getPlayer().getName()+"' in database!");
	    				LocalUtils.loge("You are reading the following stacktrace because debug mode is enabled!");
	    				e.printStackTrace();
	    			}else LocalUtils.loge("&cCouldn't save player '"+data.getPlayer().getName()+"' in database: "+e.getMessage());
	    		}
    		}else {
	    		try(PreparedStatement statement = plugin.getDatabase().getConnection(false).prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET playername=?,points=?,last_league=? WHERE uuid=?")) {
	    			statement.setString(1, data.getPlayer().getName());
					statement.setInt(2, data.getPoints());
					statement.setString(3, data.getLeague());
					statement.setString(4, data.getPlayer().getUniqueId().toString());
					statement.executeUpdate();
					data.markUpdated();
					LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
	    		} catch(SQLException e) {
	    			if(plugin.debugEnabled) {
	    				LocalUtils.loge("Couldn't save player '"+data.getPlayer().getName()+"' in database!");
	    				LocalUtils.loge("You are reading the following stacktrace because debug mode is enabled!");
	    				e.printStackTrace();
	    			}else LocalUtils.loge("&cCouldn't save player '"+data.getPlayer().getName()+"' in database: "+e.getMessage());
	    		}
    		}
    	});
    }
}
