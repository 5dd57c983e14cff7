// Stand-in for a Bukkit server's console (implements org.bukkit.command.ConsoleCommandSender), written for this project's tests and local runs.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

/** Prints each message to standard output without colour codes and keeps the raw text (with §) in lines(). */
public class StandInConsole implements ConsoleCommandSender {
    private final List<String> lines = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        synchronized (lines) {
            lines.add(message);
        }
        System.out.println(ChatColor.stripColor(message));
    }

    /** Every message sent to the console so far, raw (with § codes), one entry a sendMessage call. */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    public void clearLines() {
        synchronized (lines) {
            lines.clear();
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        // Always true here, though Bukkit's console lacks permissions whose default is FALSE.
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
