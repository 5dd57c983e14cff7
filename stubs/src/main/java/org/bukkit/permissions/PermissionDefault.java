// Stand-in for the Bukkit API (org.bukkit.permissions.PermissionDefault), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.permissions;

/** Who holds a registered permission without being given it: everyone, no one, ops, or non-ops. */
public enum PermissionDefault {
    TRUE,
    FALSE,
    OP,
    NOT_OP
}
