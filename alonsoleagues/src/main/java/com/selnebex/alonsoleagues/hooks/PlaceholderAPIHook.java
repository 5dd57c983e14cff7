/*
 * Serves a player's league standing, points and progress through PlaceholderAPI. The constructor
 * registers the expansion at once, so the plugin's data map, rank maps and messages must be ready
 * before any placeholder is resolved. Each request compares params without regard to case against
 * a fixed set of keys. For most keys it looks up the player's PlayerData by UUID in the plugin's
 * data map. A player without data gets noRankedLeagueData values or zero strings. Keys that are
 * not recognised, and any request without a player, return null.
 */
package com.selnebex.alonsoleagues.hooks;

import com.selnebex.alonsoleagues.AlonsoLeagues;
import com.selnebex.alonsoleagues.others.PlayerData;
import com.selnebex.alonsoleagues.utils.LocalUtils;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PlaceholderAPIHook extends PlaceholderExpansion {
	/**
	 * Every lookup goes through this reference: the per-player data map, the two rank maps, the
	 * configured messages and the progress helpers.
	 */
	private AlonsoLeagues plugin;
	/**
	 * Returned by getIdentifier, so PlaceholderAPI uses it as the prefix: with identifier
	 * "alonsoleagues", %alonsoleagues_points% arrives here as params "points".
	 */
	private String identifier;

	/**
	 * Both fields are assigned before loadPlaceholders runs, so the identifier and version that
	 * the expansion reports exist when it registers.
	 */
	public PlaceholderAPIHook(AlonsoLeagues plugin, String identifier) {
		this.plugin = plugin;
		this.identifier = identifier;
		LocalUtils.logp("PlaceholderAPI found! Hooking..");
		loadPlaceholders();
	}

	@Override
	public String onPlaceholderRequest(Player p, String params) {
		// This check runs before every key, so even keys that need no player data, such as version
		// or empty_progress_bar, return null without a player.
		if (p == null) {
			return null;
		}

		if (params.equalsIgnoreCase("this_is_not_an_easter_egg")) {
			return ChatColor.GOLD + "You found an easter egg!";
		}

		if (params.equalsIgnoreCase("developer")) {
			return "ExampleDev";
		}

		if (params.equalsIgnoreCase("version")) {
			// This gives the same value that getVersion reports.
			return plugin.getDescription().getVersion();
		}

		if (params.equalsIgnoreCase("league")) {
			// A null PlayerData means no data is held for this UUID. The league keys then answer
			// with the unranked noRankedLeagueData.
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			return playerData == null ? plugin.noRankedLeagueData.getLeagueName() : playerData.getLeagueData().getLeagueName();
		}
		
		if (params.equalsIgnoreCase("league_identifier")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			return playerData == null ? plugin.noRankedLeagueData.getLeagueIdentifier() : playerData.getLeagueData().getLeagueIdentifier();
		}
		
		if (params.equalsIgnoreCase("league_display")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			return playerData == null ? plugin.noRankedLeagueData.getLeagueDisplayname() : playerData.getLeagueData().getLeagueDisplayname();
		}
		
		if (params.equalsIgnoreCase("league_tag")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			return playerData == null ? plugin.noRankedLeagueData.getLeagueTag() : playerData.getLeagueData().getLeagueTag();
		}

		// The last-rank check comes first, so the top league never looks up a following index.
		// Example: a player at index 2 looks up 3 in the index map, gets an identifier and reads
		// that league's name from the ranks map. If either map lacks its entry, the unranked name
		// is returned, the same as for a player with no data.
		if (params.equalsIgnoreCase("next_league")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			if (playerData != null) {
				if (playerData.getLeagueData().isLastRank()) {
					return plugin.messages.progressMaxLevelShort;
				}
				int nextIndex = playerData.getLeagueData().getIndex() + 1;
				if (plugin.getIndexRanksMap().containsKey(nextIndex)) {
					String nextLeagueIdentifier = plugin.getIndexRanksMap().get(nextIndex);
					if (plugin.getRanksLeagueDataMap().containsKey(nextLeagueIdentifier)) {
						return plugin.getRanksLeagueDataMap().get(nextLeagueIdentifier).getLeagueName();
					}
				}
			}
			return plugin.noRankedLeagueData.getLeagueName();
		}
		
		if (params.equalsIgnoreCase("next_league_identifier")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			if (playerData != null) {
				if (playerData.getLeagueData().isLastRank()) {
					return plugin.messages.progressMaxLevelShort;
				}
				// Unlike the other next_league keys, this one returns the identifier straight from
				// the index map and does not check that the ranks map holds it.
				int nextIndex = playerData.getLeagueData().getIndex() + 1;
				if (plugin.getIndexRanksMap().containsKey(nextIndex)) {
					return plugin.getIndexRanksMap().get(nextIndex);
				}
			}
			return plugin.noRankedLeagueData.getLeagueIdentifier();
		}
		
		if (params.equalsIgnoreCase("next_league_display")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			if (playerData != null) {
				if (playerData.getLeagueData().isLastRank()) {
					return plugin.messages.progressMaxLevelShort;
				}
				int nextIndex = playerData.getLeagueData().getIndex() + 1;
				if (plugin.getIndexRanksMap().containsKey(nextIndex)) {
					String nextLeagueIdentifier = plugin.getIndexRanksMap().get(nextIndex);
					if (plugin.getRanksLeagueDataMap().containsKey(nextLeagueIdentifier)) {
						return plugin.getRanksLeagueDataMap().get(nextLeagueIdentifier).getLeagueDisplayname();
					}
				}
			}
			return plugin.noRankedLeagueData.getLeagueDisplayname();
		}
		
		if (params.equalsIgnoreCase("next_league_tag")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			if (playerData != null) {
				if (playerData.getLeagueData().isLastRank()) {
					return plugin.messages.progressMaxLevelShort;
				}
				int nextIndex = playerData.getLeagueData().getIndex() + 1;
				if (plugin.getIndexRanksMap().containsKey(nextIndex)) {
					String nextLeagueIdentifier = plugin.getIndexRanksMap().get(nextIndex);
					if (plugin.getRanksLeagueDataMap().containsKey(nextLeagueIdentifier)) {
						return plugin.getRanksLeagueDataMap().get(nextLeagueIdentifier).getLeagueTag();
					}
				}
			}
			return plugin.noRankedLeagueData.getLeagueTag();
		}
		
		if (params.equalsIgnoreCase("points")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			// Raw keys use String.valueOf. The matching _format keys pass the same number through
			// LocalUtils.numberFormat.
			return playerData == null ? "0" : String.valueOf(playerData.getPoints());
		}

		if (params.equalsIgnoreCase("points_format")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			return playerData == null ? "0" : LocalUtils.numberFormat(playerData.getPoints());
		}

		if (params.equalsIgnoreCase("progress_bar")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			return playerData == null ? plugin.getEmptyProgressBar() : plugin.getProgressBar(playerData);
		}
		
		if (params.equalsIgnoreCase("progress_bar_format")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			// This differs from progress_bar only at the last rank, where it shows the
			// progressMaxLevel message in place of the bar.
			return playerData == null ? plugin.getEmptyProgressBar() : playerData.getLeagueData().isLastRank() ? plugin.messages.progressMaxLevel : plugin.getProgressBar(playerData);
		}
 
		if (params.equalsIgnoreCase("progress")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			// Without data, the configured template is filled with "0" for both the current and
			// the required points.
			return playerData == null ? plugin.messages.progressFormat.replace("{LEAGUE_POINTS}", "0").replace("{REQUIRED_POINTS}", "0") : plugin.getProgress(playerData);
		}

		if (params.equalsIgnoreCase("progress_format")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			// This matches progress but uses getProgressFormat in place of getProgress when data
			// exists.
			return playerData == null ? plugin.messages.progressFormat.replace("{LEAGUE_POINTS}", "0").replace("{REQUIRED_POINTS}", "0") : plugin.getProgressFormat(playerData);
		}

		if (params.equalsIgnoreCase("progress_stripped")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			// The stripped keys return the same text as progress and progress_format, with colour
			// codes removed by ChatColor.stripColor.
			return ChatColor.stripColor(playerData == null ? plugin.messages.progressFormat.replace("{LEAGUE_POINTS}", "0").replace("{REQUIRED_POINTS}", "0") : plugin.getProgress(playerData));
		}

		if (params.equalsIgnoreCase("progress_stripped_format")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			return ChatColor.stripColor(playerData == null ? plugin.messages.progressFormat.replace("{LEAGUE_POINTS}", "0").replace("{REQUIRED_POINTS}", "0") : plugin.getProgressFormat(playerData));
		}
		
		if (params.equalsIgnoreCase("progress_percent")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			return playerData == null ? "0" : String.valueOf(plugin.getProgressPercentage(playerData));
		}
		
		if (params.equalsIgnoreCase("progress_percent_format")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			// Without data this gives "0%", while progress_percent gives plain "0".
			return playerData == null ? "0%" : plugin.getProgressPercentage(playerData) + "%";
		}
		
		if (params.equalsIgnoreCase("points_to_rank_up")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			// The number comes from plugin.getRequiredPointsToRankUp. Without data it is "0", and
			// the _format key applies numberFormat to the same value.
			return playerData == null ? "0" : String.valueOf(plugin.getRequiredPointsToRankUp(playerData));
		}
		
		if (params.equalsIgnoreCase("points_to_rank_up_format")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			return playerData == null ? "0" : LocalUtils.numberFormat(plugin.getRequiredPointsToRankUp(playerData));
		}
		
		if (params.equalsIgnoreCase("empty_progress_bar")) {
			// No player data is read here, but the early null check still means a player is
			// required.
			return plugin.getEmptyProgressBar();
		}
		
		if (params.equalsIgnoreCase("points_in_current_league")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			// The value comes from getPointsInCurrentLeague, with "0" when there is no data. The
			// _format variant below only adds numberFormat.
			return playerData == null ? "0" : String.valueOf(plugin.getPointsInCurrentLeague(playerData));
		}
		
		if (params.equalsIgnoreCase("points_in_current_league_format")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			return playerData == null ? "0" : LocalUtils.numberFormat(plugin.getPointsInCurrentLeague(playerData));
		}
		
		if (params.equalsIgnoreCase("required_points_in_current_league")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			// The value comes from getRequiredPointsInCurrentLeague, with the same "0" fallback
			// and a numberFormat variant.
			return playerData == null ? "0" : String.valueOf(plugin.getRequiredPointsInCurrentLeague(playerData));
		}
		
		if (params.equalsIgnoreCase("required_points_in_current_league_format")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			return playerData == null ? "0" : LocalUtils.numberFormat(plugin.getRequiredPointsInCurrentLeague(playerData));
		}
		
		if (params.equalsIgnoreCase("league_color")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			// This uses the same fallback as the other league keys: without data it returns the
			// unranked league's colour.
			return playerData == null ? plugin.noRankedLeagueData.getLeagueColor() : playerData.getLeagueData().getLeagueColor();
		}
		
		// This follows the same path as next_league, but at the last rank it returns
		// progressMaxNextLevelColor rather than progressMaxLevelShort.
		if (params.equalsIgnoreCase("next_league_color")) {
			PlayerData playerData = plugin.getDataMap().get(p.getUniqueId());
			if (playerData != null) {
				if (playerData.getLeagueData().isLastRank()) {
					return plugin.messages.progressMaxNextLevelColor;
				}
				int nextIndex = playerData.getLeagueData().getIndex() + 1;
				if (plugin.getIndexRanksMap().containsKey(nextIndex)) {
					String nextLeagueIdentifier = plugin.getIndexRanksMap().get(nextIndex);
					if (plugin.getRanksLeagueDataMap().containsKey(nextLeagueIdentifier)) {
						return plugin.getRanksLeagueDataMap().get(nextLeagueIdentifier).getLeagueColor();
					}
				}
			}
			return plugin.noRankedLeagueData.getLeagueColor();
		}

		// Leaderboard ranking placeholders are not resolved yet
		if (params.startsWith("ranking_leagues_1")) {
			// This key is matched by a case-sensitive prefix, unlike the others, so
			// ranking_leagues_10 also lands here. The reply depends only on the plugin's
			// alonsoLeaderboardHook flag.
			if (plugin.alonsoLeaderboardHook) {
				return "&cInvalid AlonsoLeaderboards";

			} else {
				return "§cAlonsoLeaderboards is not installed.";
			}
		} return null;
	}
	
	/**
	 * Registration with PlaceholderAPI happens only through this call from the constructor.
	 */
	private void loadPlaceholders() {
		register();
	}
	
	@Override
	public String getIdentifier() {
		// This is the prefix described at the identifier field.
		return identifier;
	}

	@Override
	public String getAuthor() {
		// This returns a fixed author string that does not depend on the plugin description.
		return "ExampleDev";
	}

	@Override
	public String getVersion() {
		// This reads the plugin description each time it is called, so it follows the plugin's
		// declared version.
		return plugin.getDescription().getVersion();
	}

	@Override
	public boolean persist() {
		// Returning true keeps the expansion registered when PlaceholderAPI reloads its
		// expansions.
		return true;
	}
}
