/*
 * Holds one player's points and league, where the league is derived from points against the
 * plugin's ranks points map, plus a modified flag for pending changes. The short constructor
 * starts a player unranked at 0 points; the long one rebuilds a stored record, applies pending
 * points and recomputes the league, marking the record modified if name, points or league differ,
 * without firing events. Point and league mutators clamp points at zero and, when the league
 * changes, fire a PlayerLeagueChangeEvent and then call plugin.sendRankUp with the values read
 * back from that event. markUpdated clears the flag.
 */
package com.selnebex.alonsoleagues.others;

import com.selnebex.alonsoleagues.AlonsoLeagues;
import com.selnebex.alonsoleagues.api.events.PlayerLeagueChangeEvent;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerData {
	
	private AlonsoLeagues plugin;
	
	private String playername;
	@Getter private UUID uuid;
	@Getter private Player player;
	@Getter private int points;
	@Getter private String league;
	@Getter private LeagueData leagueData;
	/**
	 * Set by every mutator and by the long constructor; only markUpdated clears it.
	 */
	private boolean modified = false;
	/**
	 * New player: unranked, 0 points, no event, and not marked modified.
	 */
	public PlayerData(AlonsoLeagues plugin, Player player) {
		this.plugin = plugin;
		this.playername = player.getName();
		this.uuid = player.getUniqueId();
		this.player = player;
		
		this.leagueData = plugin.noRankedLeagueData;
		this.league = this.leagueData.getLeagueIdentifier();
		this.points = 0;
	}
	
	public PlayerData(AlonsoLeagues plugin, String playername, UUID uuid, Player player, int points, int pendingPoints, String lastLeague) {
		this.plugin = plugin;
		this.playername = playername;
		// The player must be non-null, since its name is read here.
		if(!this.playername.equals(player.getName())) { //Stored name differs from the current player name
			markModified();
		}
		this.uuid = uuid;
		this.player = player;
		this.points = points;
		
		// Pending points are applied once and clamped, e.g. 10 stored with -15 pending gives 0.
		if(pendingPoints != 0) {
			this.points = Math.max(0, points+pendingPoints);
			markModified();
		}
		
		String calculatedLeague = calculateNewLeague(this.points);
		
		if(!lastLeague.equals(calculatedLeague)) {
			this.league = calculatedLeague;
			this.leagueData = plugin.getRanksLeagueDataMap().get(calculatedLeague);
			markModified();
		} else {
			this.league = lastLeague;
			this.leagueData = plugin.getRanksLeagueDataMap().get(this.league);
		}
	}
	
	/**
	 * Walks the ranks points map in iteration order, keeping the last league whose threshold is
	 * reached and stopping at the first one that is not, so the map must iterate in ascending
	 * threshold order. Example: A=0, B=100, C=250 with 180 points gives B.
	 */
	private String calculateNewLeague(int points) {
		points = Math.max(0, points);
		String possibleLeague = plugin.noRankedLeagueData.getLeagueIdentifier();
		for(Map.Entry<String, Integer> entry : plugin.getRanksPointsMap().entrySet()) {
			if(points >= entry.getValue()) {
				possibleLeague = entry.getKey();
			} else {
				break;
			}
		}
		
		return possibleLeague;
	}
	
	private void calculateAndUpdateNewLeague(int points) {
		// Kept so that rank-up is judged by whether the point total grew.
		int oldPoints = this.points;
		this.points = Math.max(0, points);
		String newLeague = calculateNewLeague(this.points);
		if(!this.league.equals(newLeague)) {
			String oldLeague = this.league;
			this.league = newLeague;
			this.leagueData = plugin.getRanksLeagueDataMap().get(this.league);
			PlayerLeagueChangeEvent playerLeagueChangeEvent = new PlayerLeagueChangeEvent(this.player,oldLeague,newLeague,this.points>oldPoints);
			Bukkit.getPluginManager().callEvent(playerLeagueChangeEvent);
			plugin.sendRankUp(this, playerLeagueChangeEvent.isRankUp(), playerLeagueChangeEvent.getOldLeague(), playerLeagueChangeEvent.getNewLeague());
		}
		// Marked modified even when the league did not change.
		markModified();
	}
	
	/**
	 * Recomputes the league for the unchanged points; since points are the same, rank-up is judged
	 * by comparing the two leagues' thresholds instead.
	 */
	public void updateLeague() {
		this.points = Math.max(0, this.points);
		String newLeague = calculateNewLeague(this.points);
		if(!this.league.equals(newLeague)) {
			String oldLeague = this.league;
			this.league = newLeague;
			this.leagueData = plugin.getRanksLeagueDataMap().get(this.league);
			// Both the old and the new league must be keys in the ranks points map, as the Integer
			// is unboxed.
			int oldPointsRequired = plugin.getRanksPointsMap().get(oldLeague);
			int newPointsRequired = plugin.getRanksPointsMap().get(newLeague);
			PlayerLeagueChangeEvent playerLeagueChangeEvent = new PlayerLeagueChangeEvent(this.player,oldLeague,newLeague,newPointsRequired>oldPointsRequired);
			Bukkit.getPluginManager().callEvent(playerLeagueChangeEvent);
			plugin.sendRankUp(this, playerLeagueChangeEvent.isRankUp(), playerLeagueChangeEvent.getOldLeague(), playerLeagueChangeEvent.getNewLeague());
			markModified();
		}
	}
	
	/**
	 * Null resets to unranked with 0 points. A non-null league must be a key in the ranks league
	 * data map and sets points to its threshold; otherwise nothing changes and false is returned.
	 */
	public boolean setLeague(@Nullable String newLeague) {
		if(newLeague == null) {
			LeagueData newLeagueData = plugin.noRankedLeagueData;
			if(!this.league.equals(newLeagueData.getLeagueIdentifier())) { //Only if previous league is different call event
				PlayerLeagueChangeEvent playerLeagueChangeEvent = new PlayerLeagueChangeEvent(this.player,this.league,null,false);
				Bukkit.getPluginManager().callEvent(playerLeagueChangeEvent);
				plugin.sendRankUp(this, playerLeagueChangeEvent.isRankUp(), playerLeagueChangeEvent.getOldLeague(), playerLeagueChangeEvent.getNewLeague());
			}
			
			this.points = 0;
			this.league = newLeagueData.getLeagueIdentifier();
			this.leagueData = newLeagueData;
			markModified();
			return true;
		} else {
			if(plugin.getRanksLeagueDataMap().containsKey(newLeague)) { //Only if is valid league
				LeagueData newLeagueData = plugin.getRanksLeagueDataMap().get(newLeague); 
				// Rank-up means the new threshold is above the old points, e.g. 300 points set to
				// a league needing 100 counts as a rank-down.
				int oldPoints = this.points,newPoints = newLeagueData.getPointsRequired();
				String oldLeague = this.league;
				this.points = newPoints;
				this.league = newLeague;
				this.leagueData = newLeagueData;
				if(!newLeagueData.getLeagueIdentifier().equals(oldLeague)) { //Only if previous league is different call event
					PlayerLeagueChangeEvent playerLeagueChangeEvent = new PlayerLeagueChangeEvent(this.player,oldLeague,newLeague,newPoints>oldPoints);
					Bukkit.getPluginManager().callEvent(playerLeagueChangeEvent);
					plugin.sendRankUp(this, playerLeagueChangeEvent.isRankUp(), playerLeagueChangeEvent.getOldLeague(), playerLeagueChangeEvent.getNewLeague());
				}
				markModified();
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * A negative amount lowers the total; the result is clamped, e.g. 40 plus -60 gives 0. Returns
	 * the new total.
	 */
	public int addPoints(int points) {
		calculateAndUpdateNewLeague(Math.max(0,this.points+points));
		return this.points;
	}
	
	public int removePoints(int points) {
		markModified();
		calculateAndUpdateNewLeague(Math.max(0,this.points-points));
		return this.points;
	}
	
	/**
	 * When the clamped value equals the current points, the league is not recomputed, but the
	 * record is still marked modified.
	 */
	public void setPoints(int points) {
		markModified();
		points = Math.max(0, points);
		if(this.points != points) {
			calculateAndUpdateNewLeague(points);
		}
	}
	
	public void markModified() {
		this.modified = true;
	}
	
	public void markUpdated() {
		this.modified = false;
	}
	
	public boolean isModified() {
		return this.modified;
	}
	
	/**
	 * Unlike setLeague(null), this fires no event and calls no rank message.
	 */
	public void resetData() {
		this.points = 0;
		LeagueData leagueData = plugin.noRankedLeagueData;
		this.league = leagueData.getLeagueIdentifier();
		this.leagueData = leagueData;
		markModified(); //Marked even if nothing changed
	}
}
