/*
 * Fills PlaceholderAPI bracket placeholders into chat formats, for chat plugins that do not do
 * this themselves. reloadMessages registers or unregisters the chat handler to follow
 * plugin.chatCompatibility. The registered flag ensures the handler is added at most once. The
 * constructor itself only calls reloadMessages.
 */
package com.selnebex.alonsoleagues.listeners;

import com.selnebex.alonsoleagues.AlonsoLeagues;
import com.selnebex.alonsoleagues.utils.LocalUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    private AlonsoLeagues plugin;
    /**
     * Matches one brace-enclosed token with no braces inside it, e.g. {player_name} in
     * "{player_name}: %2$s"; replaced by PlaceholderAPI's own pattern while compatibility is on.
     */
    private Pattern bracketPlaceholderPattern = Pattern.compile("[{]([^{}]+)[}]");
    /**
     * Tracks whether this instance is currently registered, so repeated reloads neither register
     * it twice nor unregister it when it is not registered.
     */
    private boolean registered = false;

    public ChatListener(AlonsoLeagues plugin) {
        this.plugin = plugin;
        reloadMessages();
    }

    public void reloadMessages() {
        if (plugin.chatCompatibility) {
            bracketPlaceholderPattern = PlaceholderAPI.getBracketPlaceholderPattern();
            if (!registered) {
                LocalUtils.logp("Enabling compatibility with chat plugins that don't support PlaceholderAPI..");
                LocalUtils.logp("Make sure you only enable this if necessary and once only. (Not in all my plugins)");
                plugin.getServer().getPluginManager().registerEvents(this, plugin);
                registered = true;
            }
        } else {
            if (registered) {
                // Removes this listener from the chat event's handler list, which is the only
                // event it handles.
                AsyncPlayerChatEvent.getHandlerList().unregister(this);
                registered = false;
            }
        }

    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent e) {
        // find serves as a pre-check: a format without any bracket token is left untouched and
        // PlaceholderAPI is not called. HIGHEST runs after most other chat handlers, and cancelled
        // messages are skipped.
        Matcher matcher = bracketPlaceholderPattern.matcher(e.getFormat());
        if (matcher.find()) {
            e.setFormat(PlaceholderAPI.setBracketPlaceholders(e.getPlayer(), e.getFormat()));
        }
    }

}
