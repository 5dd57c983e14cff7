package com.selnebex.alonsoleagues.utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Console logging, colour codes and small text and number helpers shared by the plugin.
 */
public class LocalUtils {

    /**
     * Sends the line to the console with & colour codes turned into colours.
     */
    public static void log(String message) {
        Bukkit.getConsoleSender().sendMessage(colorize(message));
    }

    /**
     * Logs behind the plugin's prefix.
     */
    public static void logp(String message) {
        log(AlonsoUtils.PREFIX + message);
    }

    /**
     * Logs behind the given prefix instead of the plugin's.
     */
    public static void logp(String prefix, String message) {
        log("&7" + prefix + message);
    }

    /**
     * Logs an error line in red behind the plugin's prefix.
     */
    public static void loge(String message) {
        log("&c" + AlonsoUtils.PREFIXC + message);
    }

    /**
     * A null message comes back as null instead of throwing.
     */
    public static String colorize(String message) {
        return message == null ? null : ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Returns a new list in the same order, and a null entry stays null. A null list throws.
     */
    public static List<String> colorize(List<String> messages) {
        List<String> colorized = new ArrayList<>();
        for(String message : messages) colorized.add(colorize(message));
        return colorized;
    }

    /**
     * PAPER becomes Paper.
     */
    public static String firstCase(String text) {
        // An empty string is returned as is, because substring(0, 1) would throw on it. A null
        // string throws.
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    /**
     * The array must not be empty: nextInt needs a positive bound and throws
     * IllegalArgumentException on 0.
     */
    public static <T> T random(T[] values) {
        return values[ThreadLocalRandom.current().nextInt(values.length)];
    }

    /**
     * Groups digits, so 1234567 becomes 1,234,567.
     */
    public static String numberFormat(int number) {
        // Locale.US keeps the comma as separator whatever the server's locale, so -1234 becomes
        // -1,234.
        return NumberFormat.getIntegerInstance(Locale.US).format(number);
    }

    public static void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }

    /**
     * Only base-10 values inside the int range pass. "2147483648", "1.5", "" and null all give
     * false.
     */
    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch(NumberFormatException e) {
            return false;
        }
    }

    public static void send(CommandSender sender, String message) {
        sender.sendMessage(colorize(message));
    }

    /**
     * Returns quietly when at least one of the classes exists, and throws when none does.
     */
    public static void findClasses(String... classNames) throws ClassNotFoundException {
        for(String className : classNames) {
            try {
                // Class.forName also initialises the class it finds.
                Class.forName(className);
                return;
            } catch(ClassNotFoundException ignored) {}
        }
        // With no names at all the loop is skipped and this always throws.
        throw new ClassNotFoundException(String.join(", ", classNames));
    }
}
