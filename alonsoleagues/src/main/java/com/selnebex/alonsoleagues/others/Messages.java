/*
 * Loads the player-facing texts and display settings from the plugin's main config into public
 * fields, passing most of them through LocalUtils.colorize. Loading happens once in the
 * constructor and again on each reloadMessages call, which overwrites every field in place, so
 * other code reads the fields directly and sees new values after a reload. Besides plain lookups,
 * it joins a list into a multi-line kick reason, prebuilds an empty progress bar from the bar
 * settings, and turns rank titles set to "none" into null.
 */
package com.selnebex.alonsoleagues.others;

import com.selnebex.alonsoleagues.utils.AlonsoUtils;
import com.selnebex.alonsoleagues.utils.LocalUtils;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class Messages {
	
	/**
	 * Source of the config; the FileConfiguration is fetched again on every reload, not cached
	 * here.
	 */
	private AlonsoUtils.AlonsoPlugin plugin;
	
	/**
	 * Each of these is overwritten on every reload with the colorized value of its config key.
	 */
	public String noPermission,invalidTarget,invalidAmount,invalidLeague,reloaded,pleaseReconnect,pleaseReconnectOther,kickOnFailReason,targetNotRegistered,
	addPointsCannotZero,addPointsError,youReceivedPoints,youLostPoints,youAddedPointsToTarget,youRemovedPointsFromTarget,removePointsCannotZero,
	removePointsError,setPointsYouSetPoints,resetDataYouResetData,setLeagueSet;
	
	/**
	 * Multi-line texts; each list element is colorized separately through the List overload of
	 * colorize.
	 */
	public List<String> adminHelpList,userHelpList,statsOthers,statsOthersMax,statsSelf,statsSelfMax;
	
	/**
	 * Number of bar characters in a full progress bar; it defaults to 15 when the key is absent.
	 */
	public int progressBarAmount;
	public String progressBarCharacter,completeBarColor,remainingBarColor,progressFormat,progressMaxLevel,progressMaxLevelShort,progressMaxNextLevelColor,
	emptyProgressBar,rankUpTitle,rankUpSubtitle,rankDownTitle,rankDownSubtitle;
	
	public Messages(AlonsoUtils.AlonsoPlugin plugin) {
		this.plugin = plugin;
		// Loading here means the fields are already filled once construction returns.
		reloadMessages();
	}
	
	/**
	 * The order of steps matters: remainingBarColor, progressBarCharacter and progressBarAmount
	 * must be assigned before the empty bar is built from them further down.
	 */
	public void reloadMessages() {
		FileConfiguration config = plugin.getFiles().getConfig().get();
		noPermission = LocalUtils.colorize(config.getString("Messages.No-permission"));
		invalidTarget = LocalUtils.colorize(config.getString("Messages.Invalid-player"));
		invalidAmount = LocalUtils.colorize(config.getString("Messages.Invalid-amount"));
		invalidLeague = LocalUtils.colorize(config.getString("Messages.Invalid-league"));
		reloaded = LocalUtils.colorize(config.getString("Messages.Reloaded"));
		pleaseReconnect = LocalUtils.colorize(config.getString("Messages.Please-reconnect"));
		pleaseReconnectOther = LocalUtils.colorize(config.getString("Messages.Please-reconnect-other"));
		adminHelpList = LocalUtils.colorize(config.getStringList("Messages.Help.Admin"));
		userHelpList = LocalUtils.colorize(config.getStringList("Messages.Help.User"));
		// The config holds the reason as a list; joining with newlines gives one string, e.g.
		// ["a", "b"] becomes "a\nb", and it is colorized after the join.
		kickOnFailReason = LocalUtils.colorize(String.join("\n",config.getStringList("Options.Kick-on-fail.Reason")));
		
		targetNotRegistered = LocalUtils.colorize(config.getString("Messages.Target-not-registered"));
		
		addPointsCannotZero = LocalUtils.colorize(config.getString("Messages.Add-points.Cannot-add-zero"));
		addPointsError = LocalUtils.colorize(config.getString("Messages.Add-points.Error"));
		youReceivedPoints = LocalUtils.colorize(config.getString("Messages.You-received"));
		youLostPoints = LocalUtils.colorize(config.getString("Messages.You-lost"));
		youAddedPointsToTarget = LocalUtils.colorize(config.getString("Messages.You-added-to-target"));
		youRemovedPointsFromTarget = LocalUtils.colorize(config.getString("Messages.You-removed-from-target"));
		
		removePointsCannotZero = LocalUtils.colorize(config.getString("Messages.Remove-points.Cannot-remove-zero"));
		removePointsError = LocalUtils.colorize(config.getString("Messages.Remove-points.Error"));
		
		setPointsYouSetPoints = LocalUtils.colorize(config.getString("Messages.Set-points.You-set-points"));
		
		resetDataYouResetData = LocalUtils.colorize(config.getString("Messages.Reset.You-reset-data"));
		
		setLeagueSet = LocalUtils.colorize(config.getString("Messages.Set.Set-league"));
		
		this.statsSelf = LocalUtils.colorize(config.getStringList("Messages.Stats.Self"));
		this.statsSelfMax = LocalUtils.colorize(config.getStringList("Messages.Stats.Self-max-league"));
		this.statsOthers = LocalUtils.colorize(config.getStringList("Messages.Stats.Other"));
		this.statsOthersMax = LocalUtils.colorize(config.getStringList("Messages.Stats.Other-max-league"));
		
		progressBarAmount = config.getInt("Messages.Keys.Progress-bar.Amount",15);
		// When the key is absent, a default square character is used.
		progressBarCharacter = LocalUtils.colorize(config.getString("Messages.Keys.Progress-bar.Character","\u25a0"));
		completeBarColor = LocalUtils.colorize(config.getString("Messages.Keys.Progress-bar.Complete"));
		remainingBarColor = LocalUtils.colorize(config.getString("Messages.Keys.Progress-bar.Remaining"));
		progressFormat = LocalUtils.colorize(config.getString("Messages.Keys.Progress.Format"));
		progressMaxLevel = LocalUtils.colorize(config.getString("Messages.Keys.Progress.Max-league"));
		progressMaxLevelShort = LocalUtils.colorize(config.getString("Messages.Keys.Progress.Max-league-short"));
		progressMaxNextLevelColor = LocalUtils.colorize(config.getString("Messages.Keys.Progress.Max-next-league-color"));
		
		// Empty bar = remaining color, then progressBarAmount copies of the character; with amount
		// 15 that is the color followed by 15 characters, and with 0 or less only the color.
		StringBuilder builder = new StringBuilder();
		builder.append(remainingBarColor);
		for(int i = 0; i < progressBarAmount; i++) {
			builder.append(progressBarCharacter);
		}
		emptyProgressBar = builder.toString();
		
		// Titles go through loadNone instead of colorize directly, so callers must handle null.
		rankUpTitle = loadNone(config.getString("Messages.Rank-up.Title"));
		rankUpSubtitle = loadNone(config.getString("Messages.Rank-up.Subtitle"));
		rankDownTitle = loadNone(config.getString("Messages.Rank-down.Title"));
		rankDownSubtitle = loadNone(config.getString("Messages.Rank-down.Subtitle"));
	}
	
	/**
	 * Returns null when the value is missing or equals "none" in any letter case, e.g. "NONE";
	 * otherwise it returns the colorized text.
	 */
	private String loadNone(String string) {
		String finalString = null;
		if(string != null) {
			if(!string.equalsIgnoreCase("none")) {
				finalString = LocalUtils.colorize(string);
			}
		}
		return finalString;
	}
}
