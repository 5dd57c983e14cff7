/*
 * Reads the admin and stats-others permission node names from the config, falling back to built-in
 * defaults, and can register a permission node with Bukkit's plugin manager.
 */
package com.selnebex.alonsoleagues.others;

import com.selnebex.alonsoleagues.utils.AlonsoUtils;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class Permissions {
	
	private AlonsoUtils.AlonsoPlugin plugin;
	
	/**
	 * Replaced on every reloadMessages call.
	 */
	public String adminPermission,statsOthersPermission;
	
	public Permissions(AlonsoUtils.AlonsoPlugin plugin) {
		this.plugin = plugin;
		reloadMessages();
	}
	
	public void reloadMessages() {
		FileConfiguration config = plugin.getFiles().getConfig().get();
		// The second argument is the default used when the key is absent.
		adminPermission = config.getString("Permissions.Admin","alonsoleagues.admin");
		statsOthersPermission = config.getString("Permissions.Stats-others","alonsoleagues.stats.others");
	}
	
    /**
     * Bukkit throws IllegalArgumentException when a permission of that name already exists, so
     * registering the same node again is silently ignored.
     */
    public void addPermission(String permission,PermissionDefault permissionDefault) {
    	try {
    		Bukkit.getServer().getPluginManager().addPermission(new Permission(permission,permissionDefault));
    	} catch(IllegalArgumentException ex) {
    		//This is already registered
    	}
    }
}
