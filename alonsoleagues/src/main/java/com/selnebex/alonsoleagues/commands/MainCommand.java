/*
 * Handles the /alonsoleagues command and its tab completion, dispatching on the first argument to
 * admin subcommands that change a player's points, league or saved data, to a stats view, to a
 * reload of files and messages, and otherwise to a help listing. Online targets are changed
 * through the PlayerData in the plugin's data map, which the connection listener fills on a miss.
 * Offline targets of the four point commands are changed by rewriting the pending_points column of
 * the player table instead. The admin permission is tested inside each else-if condition, so a
 * sender without it falls through to the help text rather than getting an error. Messages come
 * from the plugin's messages holder, with brace placeholders replaced on each call.
 */
package com.selnebex.alonsoleagues.commands;

import com.selnebex.alonsoleagues.AlonsoLeagues;
import com.selnebex.alonsoleagues.others.LeagueData;
import com.selnebex.alonsoleagues.others.PlayerData;
import com.selnebex.alonsoleagues.others.Sounds;
import com.selnebex.alonsoleagues.utils.AlonsoUtils;
import com.selnebex.alonsoleagues.utils.LocalUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Registered as alonsoleagues with the given aliases. onCommand and onTabComplete both branch on
 * the lowercased or case-insensitive first argument, and both read the same admin permission from
 * the plugin's permissions holder.
 */
public class MainCommand extends AbstractCommand {

    /**
     * Gives access to the data map, the database, the league maps, the message and permission
     * holders, and the listeners used by every subcommand.
     */
    private AlonsoLeagues plugin;
    /**
     * Suggested as first arguments to admins. onTabComplete also tests membership against the
     * lowercased first argument, which is why every entry here is lowercase.
     */
    private List<String> adminList = Arrays.asList("stats","addpoints","addrandompoints",
            "removepoints","removerandompoints","setpoints","setleague","resetdata","reload");
    /**
     * The only first-argument suggestion offered to senders without the admin permission.
     */
    private List<String> userList = Collections.singletonList("stats");
    /**
     * Returned where no suggestion applies. Unlike returning null, which Bukkit fills with player
     * names, an empty list shows nothing.
     */
    private List<String> emptyList = Collections.emptyList();

    /**
     * When true, non-op senders may only target themselves, and non-op players may not reload. It
     * is false as set here, so every testServer check passes straight through.
     */
    private boolean testServer = false;
    /**
     * The {PLAYER} token is replaced with the sender's name before the text is sent through
     * LocalUtils.send.
     */
    private String testError = "&cHey {PLAYER}! For security reasons, you can only use commands to modify your player in this test server!";
    private String testReloadError = "&cHey {PLAYER}! For security reasons, this command is disabled in this test server!";

    /**
     * The usage and description strings go to the superclass together with the command name and
     * aliases.
     */
    public MainCommand(AlonsoLeagues plugin, List<String> aliases) {
        super("alonsoleagues","/alonsoleagues","AlonsoLeagues main command.",aliases);
        this.plugin = plugin;
        // Runs after plugin is assigned, so the field is already set by the time the registered
        // command can be dispatched.
        register();
    }

    /**
     * Moves to the first row whose uuid or name is the typed identifier itself. The name lookup
     * uses LIKE, where an underscore or percent sign in a name also matches other names.
     */
    private boolean nextMatch(ResultSet resultSet, String identifier) throws SQLException {
        // Rows that LIKE admitted only through a wildcard are skipped. For example, typing a_b
        // also returns a row named axb, which fails both equality tests, so the loop moves on. On
        // a match the cursor stays on that row, and callers read its columns without another
        // next().
        while(resultSet.next()) {
            if(identifier.equalsIgnoreCase(resultSet.getString("uuid")) || identifier.equalsIgnoreCase(resultSet.getString("playername"))) return true;
        }
        // Reached when the rows run out, which includes a query that returned no rows at all.
        return false;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // With no arguments at all, control goes straight to the help listing.
        if(args.length>=1) {
            if(args[0].equalsIgnoreCase("addpoints") && sender.hasPermission(plugin.permissions.adminPermission)) {
                if(args.length>=3) {
                    // Only the literal word true, in any case, hides output or the target's
                    // notification. Any other word, such as yes, leaves them shown, and a missing
                    // argument counts as false.
                    boolean hideOutput = args.length>=4 && args[3].equalsIgnoreCase("true");
                    boolean hideNotification = args.length>=5 && args[4].equalsIgnoreCase("true");

                    // isInteger guards parseInt so that non-numeric text gets a message instead of
                    // a NumberFormatException. This message and the zero message below are sent
                    // even when output is hidden.
                    if(!LocalUtils.isInteger(args[2])) {
                        sender.sendMessage(plugin.messages.invalidAmount);
                        return true;
                    }

                    int points = Integer.parseInt(args[2]);
                    // Zero is refused because the sign of points picks between the added and
                    // removed wording further down, and zero would change nothing.
                    if(points==0) {
                        sender.sendMessage(plugin.messages.addPointsCannotZero);
                        return true;
                    }

                    String targetName = args[1];
                    // Compares the name as typed, before any player lookup, so an offline name is
                    // checked the same way as an online one.
                    if(testServer && !targetName.equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        return true;
                    }

                    // A null result, meaning no online player, sends the command to the database
                    // path below. An online player is changed in memory.
                    Player target = Bukkit.getPlayer(args[1]);
                    if(target==null) {
                        try {
                            String possibleIdentifier = args[1];
                            // An offline target is matched either by UUID string or by a
                            // case-insensitive name. Only the first row that matches is used, and the
                            // change goes into pending_points instead of the live PlayerData. The
                            // offline player is not notified, so hideNotification has no effect on
                            // this path.
                            Connection connection = plugin.getDatabase().getConnection(false);
                            // The same typed text is bound twice: once as an exact uuid and once
                            // as a LIKE pattern on the name. nextMatch then narrows the rows to an
                            // exact uuid or name.
                            PreparedStatement checkStatement = connection.prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" WHERE uuid=? OR playername COLLATE UTF8_GENERAL_CI LIKE ?");
                            checkStatement.setString(1,possibleIdentifier);
                            checkStatement.setString(2,possibleIdentifier);
                            ResultSet resultSet = checkStatement.executeQuery();

                            if(nextMatch(resultSet,possibleIdentifier)) {
                                // Read from the row nextMatch stopped on. The stored name is used
                                // in the reply, so the sender sees the recorded spelling rather
                                // than the typed one.
                                String uuidString = resultSet.getString("uuid");
                                String lastPlayername = resultSet.getString("playername");

                                int pendingPoints = resultSet.getInt("pending_points");
                                // The new total is computed here and written back as a value, not
                                // as an SQL increment. For example, pending 10 with addpoints -4
                                // stores 6.
                                int newPendingPoints = pendingPoints+points;

                                // Keyed by the uuid just read, so only the matched player's row
                                // changes, even when the lookup was by name.
                                PreparedStatement updateStatement = connection.prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET pending_points=? WHERE uuid=?");
                                updateStatement.setInt(1,newPendingPoints);
                                updateStatement.setString(2,uuidString);
                                updateStatement.executeUpdate();
                                updateStatement.close();

                                // Negative points are reported as a removal of their absolute
                                // value. For example, -4 reads as 4 points removed.
                                if(!hideOutput) {
                                    int pointsAbs = Math.abs(points);
                                    if(points>0) {
                                        sender.sendMessage(plugin.messages.youAddedPointsToTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",lastPlayername));
                                    }else {
                                        sender.sendMessage(plugin.messages.youRemovedPointsFromTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",lastPlayername));
                                    }
                                }
                            }else {
                                // Covers both an empty result and rows that LIKE admitted but
                                // nextMatch rejected.
                                if(!hideOutput)
                                    sender.sendMessage(plugin.messages.targetNotRegistered);
                            }
                            checkStatement.close();
                            // A pooled connection goes back to the pool; the single SQLite or MySQL one stays open.
                            if(plugin.hikariCPEnabled) connection.close();
                        } catch (SQLException ex) {
                            // Any SQL failure is reduced to a single error message, which is also
                            // suppressed when output is hidden.
                            if(!hideOutput)
                                sender.sendMessage(plugin.messages.addPointsError);
                        }
                        return true;
                    }

                    // On a miss the listener is asked to load the player, and the map is checked
                    // again. If the entry is still absent right after loadPlayer returns, both the
                    // target and the sender are told to reconnect and nothing changes.
                    if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                        plugin.connectionListener.loadPlayer(target);
                        if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                            target.sendMessage(plugin.messages.pleaseReconnect);
                            if(!hideOutput)
                                sender.sendMessage(plugin.messages.pleaseReconnectOther);
                            return true;
                        }
                    }

                    PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
                    // The signed amount is passed as-is, so a negative amount goes through
                    // addPoints as well.
                    playerData.addPoints(points);
                    int pointsAbs = Math.abs(points);
                    // The sign picks both messages. The target's line can be hidden by
                    // hideNotification and the sender's by hideOutput, independently of each
                    // other.
                    if(points>0) {
                        if(!hideNotification)
                            target.sendMessage(plugin.messages.youReceivedPoints.replace("{POINTS}",String.valueOf(Math.abs(points))));
                        if(!hideOutput)
                            sender.sendMessage(plugin.messages.youAddedPointsToTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",target.getName()));
                    }else {
                        if(!hideNotification)
                            target.sendMessage(plugin.messages.youLostPoints.replace("{POINTS}",String.valueOf(Math.abs(points))));
                        if(!hideOutput)
                            sender.sendMessage(plugin.messages.youRemovedPointsFromTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",target.getName()));
                    }
                    return true;
                }else {
                    // Shown when the player or the amount is missing. The trailing flags are
                    // optional.
                    LocalUtils.send(sender,"&cUse: /alonsoleagues addpoints <player> <points> <output> <hide-notification>");
                    return true;
                }
            }else if(args[0].equalsIgnoreCase("addrandompoints") && sender.hasPermission(plugin.permissions.adminPermission)) {
                if(args.length>=4) {
                    boolean hideOutput = args.length>=5 && args[4].equalsIgnoreCase("true");
                    boolean hideNotification = args.length>=6 && args[5].equalsIgnoreCase("true");

                    if(LocalUtils.isInteger(args[2]) && LocalUtils.isInteger(args[3])) {
                        int minPoints = Integer.parseInt(args[2]);
                        // If max is below min, max is raised to min, so the range collapses to a
                        // single value. For example, min 5 and max 3 always give 5.
                        int maxPoints = Math.max(minPoints, Integer.parseInt(args[3]));

                        // nextInt(n) returns 0 to n-1, so adding min gives min to max inclusive.
                        // For example, min -3 and max 2 give nextInt(6) plus -3, which is -3 to 2.
                        int points = ThreadLocalRandom.current().nextInt(maxPoints-minPoints+1)+minPoints;
                        if(points==0) {
                            // A range that includes zero can draw it. The draw is then dropped
                            // with a message, not drawn again.
                            if(!hideOutput)
                                sender.sendMessage(plugin.messages.addPointsCannotZero);
                            return true;
                        }

                        String targetName = args[1];
                        if(testServer && !targetName.equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                            LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                            return true;
                        }

                        Player target = Bukkit.getPlayer(args[1]);
                        if(target==null) {
                            try {
                                String possibleIdentifier = args[1];
                                Connection connection = plugin.getDatabase().getConnection(false);
                                PreparedStatement checkStatement = connection.prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" WHERE uuid=? OR playername COLLATE UTF8_GENERAL_CI LIKE ?");
                                checkStatement.setString(1,possibleIdentifier);
                                checkStatement.setString(2,possibleIdentifier);
                                ResultSet resultSet = checkStatement.executeQuery();

                                if(nextMatch(resultSet,possibleIdentifier)) {
                                    String uuidString = resultSet.getString("uuid");
                                    String lastPlayername = resultSet.getString("playername");

                                    int pendingPoints = resultSet.getInt("pending_points");
                                    int newPendingPoints = pendingPoints+points;

                                    PreparedStatement updateStatement = connection.prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET pending_points=? WHERE uuid=?");
                                    updateStatement.setInt(1,newPendingPoints);
                                    updateStatement.setString(2,uuidString);
                                    updateStatement.executeUpdate();
                                    updateStatement.close();

                                    if(!hideOutput) {
                                        int pointsAbs = Math.abs(points);
                                        if(points>0) {
                                            sender.sendMessage(plugin.messages.youAddedPointsToTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",lastPlayername));
                                        }else {
                                            sender.sendMessage(plugin.messages.youRemovedPointsFromTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",lastPlayername));
                                        }
                                    }
                                }else {
                                    if(!hideOutput)
                                        sender.sendMessage(plugin.messages.targetNotRegistered);
                                }
                                checkStatement.close();
                                // A pooled connection goes back to the pool; the single SQLite or MySQL one stays open.
                                if(plugin.hikariCPEnabled) connection.close();
                            } catch (SQLException ex) {
                                if(!hideOutput)
                                    sender.sendMessage(plugin.messages.addPointsError);
                            }
                            return true;
                        }

                        if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                            plugin.connectionListener.loadPlayer(target);
                            if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                                target.sendMessage(plugin.messages.pleaseReconnect);
                                if(!hideOutput)
                                    sender.sendMessage(plugin.messages.pleaseReconnectOther);
                                return true;
                            }
                        }

                        PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
                        playerData.addPoints(points);
                        int pointsAbs = Math.abs(points);
                        if(points>0) {
                            if(!hideNotification)
                                target.sendMessage(plugin.messages.youReceivedPoints.replace("{POINTS}",String.valueOf(Math.abs(points))));
                            if(!hideOutput)
                                sender.sendMessage(plugin.messages.youAddedPointsToTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",target.getName()));
                        }else {
                            if(!hideNotification)
                                target.sendMessage(plugin.messages.youLostPoints.replace("{POINTS}",String.valueOf(Math.abs(points))));
                            if(!hideOutput)
                                sender.sendMessage(plugin.messages.youRemovedPointsFromTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",target.getName()));
                        }
                        return true;
                    }else {
                        // Reached when either bound is not an integer.
                        sender.sendMessage(plugin.messages.invalidAmount);
                        return true;
                    }
                }else {
                    LocalUtils.send(sender,"&cUse: /alonsoleagues addrandompoints <player> <min> <max> <hide-output> <hide-notification>");
                    return true;
                }
            }else if(args[0].equalsIgnoreCase("removerandompoints") && sender.hasPermission(plugin.permissions.adminPermission)) {
                if(args.length>=4) {
                    boolean hideOutput = args.length>=5 && args[4].equalsIgnoreCase("true");
                    boolean hideNotification = args.length>=6 && args[5].equalsIgnoreCase("true");

                    if(LocalUtils.isInteger(args[2]) && LocalUtils.isInteger(args[3])) {
                        int minPoints = Integer.parseInt(args[2]);
                        int maxPoints = Math.max(minPoints, Integer.parseInt(args[3]));

                        // Same inclusive draw as in addrandompoints. For example, min 1 and max 4
                        // give nextInt(4) plus 1, which is 1 to 4.
                        int points = ThreadLocalRandom.current().nextInt(maxPoints-minPoints+1)+minPoints;
                        if(points==0) {
                            if(!hideOutput)
                                sender.sendMessage(plugin.messages.removePointsCannotZero);
                            return true;
                        }

                        String targetName = args[1];
                        if(testServer && !targetName.equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                            LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                            return true;
                        }

                        Player target = Bukkit.getPlayer(args[1]);
                        if(target==null) {
                            try {
                                String possibleIdentifier = args[1];
                                Connection connection = plugin.getDatabase().getConnection(false);
                                PreparedStatement checkStatement = connection.prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" WHERE uuid=? OR playername COLLATE UTF8_GENERAL_CI LIKE ?");
                                checkStatement.setString(1,possibleIdentifier);
                                checkStatement.setString(2,possibleIdentifier);
                                ResultSet resultSet = checkStatement.executeQuery();

                                if(nextMatch(resultSet,possibleIdentifier)) {
                                    String uuidString = resultSet.getString("uuid");
                                    String lastPlayername = resultSet.getString("playername");

                                    int pendingPoints = resultSet.getInt("pending_points");
                                    // Subtracted rather than added. For example, pending 10 with a
                                    // draw of 3 stores 7, and a draw of -2 stores 12.
                                    int newPendingPoints = pendingPoints-points;

                                    PreparedStatement updateStatement = connection.prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET pending_points=? WHERE uuid=?");
                                    updateStatement.setInt(1,newPendingPoints);
                                    updateStatement.setString(2,uuidString);
                                    updateStatement.executeUpdate();
                                    updateStatement.close();

                                    if(!hideOutput) {
                                        int pointsAbs = Math.abs(points);
                                        // The message sense is the reverse of addrandompoints: a
                                        // positive draw is reported as removed, and a negative one
                                        // as added.
                                        if(points>0) {
                                            sender.sendMessage(plugin.messages.youRemovedPointsFromTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",lastPlayername));
                                        }else {
                                            sender.sendMessage(plugin.messages.youAddedPointsToTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",lastPlayername));
                                        }
                                    }
                                }else {
                                    if(!hideOutput)
                                        sender.sendMessage(plugin.messages.targetNotRegistered);
                                }
                                checkStatement.close();
                                // A pooled connection goes back to the pool; the single SQLite or MySQL one stays open.
                                if(plugin.hikariCPEnabled) connection.close();
                            } catch (SQLException ex) {
                                if(!hideOutput)
                                    sender.sendMessage(plugin.messages.removePointsError);
                            }
                            return true;
                        }

                        if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                            plugin.connectionListener.loadPlayer(target);
                            if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                                target.sendMessage(plugin.messages.pleaseReconnect);
                                if(!hideOutput)
                                    sender.sendMessage(plugin.messages.pleaseReconnectOther);
                                return true;
                            }
                        }

                        PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
                        // The signed draw goes to removePoints, and the messages below treat a
                        // negative draw as points received.
                        playerData.removePoints(points);
                        int pointsAbs = Math.abs(points);
                        if(points>0) {
                            if(!hideNotification)
                                target.sendMessage(plugin.messages.youLostPoints.replace("{POINTS}",String.valueOf(Math.abs(points))));
                            if(!hideOutput)
                                sender.sendMessage(plugin.messages.youRemovedPointsFromTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",target.getName()));
                        }else {
                            if(!hideNotification)
                                target.sendMessage(plugin.messages.youReceivedPoints.replace("{POINTS}",String.valueOf(Math.abs(points))));
                            if(!hideOutput)
                                sender.sendMessage(plugin.messages.youAddedPointsToTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",target.getName()));
                        }
                        return true;
                    }else {
                        sender.sendMessage(plugin.messages.invalidAmount);
                        return true;
                    }
                }else {
                    LocalUtils.send(sender,"&cUse: /alonsoleagues removerandompoints <player> <min> <max> <hide-output> <hide-notification>");
                    return true;
                }
            }else if(args[0].equalsIgnoreCase("removepoints") && sender.hasPermission(plugin.permissions.adminPermission)) {
                if(args.length>=3) {
                    boolean hideOutput = args.length>=4 && args[3].equalsIgnoreCase("true");
                    boolean hideNotification = args.length>=5 && args[4].equalsIgnoreCase("true");

                    if(!LocalUtils.isInteger(args[2])) {
                        sender.sendMessage(plugin.messages.invalidAmount);
                        return true;
                    }

                    int points = Integer.parseInt(args[2]);
                    // Unlike addpoints, this zero message respects hideOutput.
                    if(points==0) {
                        if(!hideOutput)
                            sender.sendMessage(plugin.messages.removePointsCannotZero);
                        return true;
                    }

                    String targetName = args[1];
                    if(testServer && !targetName.equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        return true;
                    }

                    Player target = Bukkit.getPlayer(args[1]);
                    if(target==null) {
                        try {
                            String possibleIdentifier = args[1];
                            Connection connection = plugin.getDatabase().getConnection(false);
                            PreparedStatement checkStatement = connection.prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" WHERE uuid=? OR playername COLLATE UTF8_GENERAL_CI LIKE ?");
                            checkStatement.setString(1,possibleIdentifier);
                            checkStatement.setString(2,possibleIdentifier);
                            ResultSet resultSet = checkStatement.executeQuery();

                            if(nextMatch(resultSet,possibleIdentifier)) {
                                String uuidString = resultSet.getString("uuid");
                                String lastPlayername = resultSet.getString("playername");

                                int pendingPoints = resultSet.getInt("pending_points");
                                // For example, pending 10 with removepoints 4 stores 6, and
                                // removepoints -4 stores 14.
                                int newPendingPoints = pendingPoints-points;

                                PreparedStatement updateStatement = connection.prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET pending_points=? WHERE uuid=?");
                                updateStatement.setInt(1,newPendingPoints);
                                updateStatement.setString(2,uuidString);
                                updateStatement.executeUpdate();
                                updateStatement.close();

                                if(!hideOutput) {
                                    int pointsAbs = Math.abs(points);
                                    // This test is written as points<0, the reverse of the other
                                    // branches, so the added and removed wordings are also swapped
                                    // relative to addpoints.
                                    if(points<0) {
                                        sender.sendMessage(plugin.messages.youAddedPointsToTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",lastPlayername));
                                    }else {
                                        sender.sendMessage(plugin.messages.youRemovedPointsFromTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",lastPlayername));
                                    }
                                }
                            }else {
                                if(!hideOutput)
                                    sender.sendMessage(plugin.messages.targetNotRegistered);
                            }
                            checkStatement.close();
                            // A pooled connection goes back to the pool; the single SQLite or MySQL one stays open.
                            if(plugin.hikariCPEnabled) connection.close();
                        } catch (SQLException ex) {
                            if(!hideOutput)
                                sender.sendMessage(plugin.messages.removePointsError);
                        }
                        return true;
                    }

                    if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                        plugin.connectionListener.loadPlayer(target);
                        if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                            target.sendMessage(plugin.messages.pleaseReconnect);
                            if(!hideOutput)
                                sender.sendMessage(plugin.messages.pleaseReconnectOther);
                            return true;
                        }
                    }

                    PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
                    playerData.removePoints(points);
                    int pointsAbs = Math.abs(points);
                    // A negative amount is announced as received, and a positive one as lost. Both
                    // use the absolute value.
                    if(points<0) {
                        if(!hideNotification)
                            target.sendMessage(plugin.messages.youReceivedPoints.replace("{POINTS}",String.valueOf(Math.abs(points))));
                        if(!hideOutput)
                            sender.sendMessage(plugin.messages.youAddedPointsToTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",target.getName()));
                    }else {
                        if(!hideNotification)
                            target.sendMessage(plugin.messages.youLostPoints.replace("{POINTS}",String.valueOf(Math.abs(points))));
                        if(!hideOutput)
                            sender.sendMessage(plugin.messages.youRemovedPointsFromTarget.replace("{POINTS}",String.valueOf(pointsAbs)).replace("{TARGET}",target.getName()));
                    }
                    return true;
                }else {
                    LocalUtils.send(sender,"&cUse: /alonsoleagues removepoints <player> <points> <hide-output> <hide-notification>");
                    return true;
                }
            }else if(args[0].equalsIgnoreCase("setpoints") && sender.hasPermission(plugin.permissions.adminPermission)) {
                if(args.length>=3) {
                    boolean hideOutput = args.length>=4 && args[3].equalsIgnoreCase("true");
                    boolean hideNotification = args.length>=5 && args[4].equalsIgnoreCase("true");

                    if(!LocalUtils.isInteger(args[2])) {
                        sender.sendMessage(plugin.messages.invalidAmount);
                        return true;
                    }

                    int points = Integer.parseInt(args[2]);
                    // A target total of zero is refused here with the removal message, so this
                    // command cannot set a player to exactly zero.
                    if(points==0) {
                        if(!hideOutput)
                            sender.sendMessage(plugin.messages.removePointsCannotZero);
                        return true;
                    }

                    // Unlike the point-adding commands, a name with no online player ends the
                    // command here.
                    Player target = Bukkit.getPlayer(args[1]);
                    if(target==null) {
                        if(!hideOutput)
                            sender.sendMessage(plugin.messages.invalidTarget);
                        return true;
                    }

                    // Uses the resolved player's name rather than the typed text.
                    if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        return true;
                    }

                    if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                        plugin.connectionListener.loadPlayer(target);
                        if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                            target.sendMessage(plugin.messages.pleaseReconnect);
                            if(!hideOutput)
                                sender.sendMessage(plugin.messages.pleaseReconnectOther);
                            return true;
                        }
                    }

                    PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
                    // The notification reports the difference from the current total. For example,
                    // setting 100 on a player with 120 gives -20, so the player is told they lost
                    // 20. Equal totals report 0 received.
                    int modifiedPoints = points - playerData.getPoints();
                    if(modifiedPoints>=0) {
                        if(!hideNotification)
                            target.sendMessage(plugin.messages.youReceivedPoints.replace("{POINTS}",String.valueOf(Math.abs(modifiedPoints))));
                    }else {
                        if(!hideNotification)
                            target.sendMessage(plugin.messages.youLostPoints.replace("{POINTS}",String.valueOf(Math.abs(modifiedPoints))));
                    }
                    // Applied after the notification, which is why the difference above had to be
                    // computed from the old total first.
                    playerData.setPoints(points);

                    // The sender's reply reads the total back from playerData after the set rather
                    // than echoing the argument.
                    if(!hideOutput)
                        sender.sendMessage(plugin.messages.setPointsYouSetPoints.replace("{TARGET}",target.getName()).replace("{POINTS}",String.valueOf(playerData.getPoints())));
                    return true;
                }else {
                    LocalUtils.send(sender,"&cUse: /alonsoleagues setpoints <player> <points> <hide-output> <hide-notification>");
                    return true;
                }
            }else if(args[0].equalsIgnoreCase("resetdata") && sender.hasPermission(plugin.permissions.adminPermission)) {
                // Any Player sender is refused, so only non-player senders such as the console
                // reach the reset.
                if(sender instanceof Player) {
                    LocalUtils.send(sender,"&cOnly console can reset player data!");
                    return true;
                }

                if(args.length>=2) {
                    Player target = Bukkit.getPlayer(args[1]);
                    if(target==null) {
                        sender.sendMessage(plugin.messages.invalidTarget);
                        return true;
                    }

                    if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        return true;
                    }

                    if(args.length>=3) {
                        // The check is a case-sensitive equals, so Steve followed by steve is
                        // refused even though the lookup would have found the player.
                        if(!args[1].equals(args[2])) {
                            LocalUtils.send(sender,"&cNames don't match. You must repeat the same name!");
                            return true;
                        }
                    }else {
                        LocalUtils.send(sender,"&cTo prevent wrong usage you must repeat the name of the target. Use /alonsoleagues resetdata <player> <player>");
                        return true;
                    }

                    if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                        plugin.connectionListener.loadPlayer(target);
                        if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                            target.sendMessage(plugin.messages.pleaseReconnect);
                            sender.sendMessage(plugin.messages.pleaseReconnectOther);
                            return true;
                        }
                    }

                    PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
                    // The data is reset in memory first, then handed to saveResetPlayer, so the
                    // saved record carries the reset values.
                    playerData.resetData();
                    plugin.connectionListener.saveResetPlayer(playerData);

                    // The flag is read from the fourth argument, after the repeated name, and is
                    // only looked at once the reset has already happened.
                    boolean hideOutput = args.length>=4 && args[3].equalsIgnoreCase("true");
                    if(!hideOutput)
                        sender.sendMessage(plugin.messages.resetDataYouResetData.replace("{TARGET}",target.getName()));
                    return true;
                }else {
                    LocalUtils.send(sender,"&cUse: /alonsoleagues resetdata <player>");
                    return true;
                }
            }else if(args[0].equalsIgnoreCase("setleague") && sender.hasPermission(plugin.permissions.adminPermission)) {
                if(args.length>=2) {
                    Player target = Bukkit.getPlayer(args[1]);
                    if(target==null) {
                        sender.sendMessage(plugin.messages.invalidTarget);
                        return true;
                    }

                    if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        return true;
                    }

                    if(args.length>=3) {
                        String leagueIdentifier = args[2];
                        // The word null, in any case, selects the no-ranked league's identifier,
                        // so a player can be put back into that league by name.
                        if(leagueIdentifier.equalsIgnoreCase("null")) {
                            leagueIdentifier = plugin.noRankedLeagueData.getLeagueIdentifier();
                        }
                        // The lookup is exact and case-sensitive on the map key. The tab list
                        // offers keys from getRanksPointsMap instead.
                        if(!plugin.getRanksLeagueDataMap().containsKey(leagueIdentifier)) {
                            sender.sendMessage(plugin.messages.invalidLeague);
                            return true;
                        }

                        boolean hideOutput = args.length>=4 && args[3].equalsIgnoreCase("true");

                        if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                            plugin.connectionListener.loadPlayer(target);
                            if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                                target.sendMessage(plugin.messages.pleaseReconnect);
                                if(!hideOutput)
                                    sender.sendMessage(plugin.messages.pleaseReconnectOther);
                                return true;
                            }
                        }

                        PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
                        LeagueData leagueData = plugin.getRanksLeagueDataMap().get(leagueIdentifier);

                        // Only the league identifier changes here. The player's points are left as
                        // they are.
                        playerData.setLeague(leagueIdentifier);
                        plugin.connectionListener.savePlayer(playerData);
                        if(!hideOutput)
                            sender.sendMessage(plugin.messages.setLeagueSet.replace("{LEAGUE}",leagueData.getLeagueName()).replace("{TARGET}",target.getName()));
                        return true;
                    }
                }

                // Reached both without a player argument and when a valid online player is given
                // but no league follows.
                LocalUtils.send(sender,"&cUse: /alonsoleagues setleague <player> <league-identifier> <hide-output>");
                return true;
            }else if(args[0].equalsIgnoreCase("stats")) {
                Player target;
                boolean isSelf = false;
                // Without the permission, a typed name is ignored and the sender's own stats are
                // shown, or the console gets the hint below.
                if(args.length>=2 && (plugin.permissions.statsOthersPermission == null ||
                        sender.hasPermission(plugin.permissions.statsOthersPermission))) {
                    target = Bukkit.getPlayer(args[1]);
                    if(target==null) {
                        sender.sendMessage(plugin.messages.invalidTarget);
                        return true;
                    }
                    // Naming yourself still counts as self, so you get the self message and sound.
                    if(sender instanceof Player) {
                        isSelf = ((Player)sender).getUniqueId().equals(target.getUniqueId());
                    }
                }else {
                    if(sender instanceof Player) {
                        target = (Player) sender;
                        isSelf = true;
                    }else {
                        LocalUtils.send(sender,"&cConsole doesn't have stats.. Try /alonsoleagues stats <player>");
                        return true;
                    }
                }

                // The same load-on-miss step as the other subcommands, but the reconnect reply
                // here has no hide flag.
                if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                    plugin.connectionListener.loadPlayer(target);
                    if(!plugin.getDataMap().containsKey(target.getUniqueId())) {
                        target.sendMessage(plugin.messages.pleaseReconnect);
                        sender.sendMessage(plugin.messages.pleaseReconnectOther);
                        return true;
                    }
                }

                PlayerData playerData = plugin.getDataMap().get(target.getUniqueId());
                // At the last rank there is no next league, so the max templates leave out the
                // progress, next-league and required-point values.
                if(isSelf) {
                    if(playerData.getLeagueData().isLastRank()) {
                        // Message lists are joined with newlines, so a single sendMessage call
                        // delivers the whole multi-line block.
                        String toSend = String.join("\n",plugin.messages.statsSelfMax);
                        // PlaceholderAPI tokens are resolved for the target before the command's
                        // own brace tokens, and only when PlaceholderAPI support is reported
                        // present.
                        if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
                            toSend = PlaceholderAPI.setPlaceholders(target,toSend);
                        }

                        int points = playerData.getPoints();
                        LeagueData leagueData = playerData.getLeagueData();

                        sender.sendMessage(toSend
                                .replace("{COLOR}",leagueData.getLeagueColor())
                                .replace("{PLAYER}",target.getName())
                                .replace("{LEAGUE}",leagueData.getLeagueName())
                                .replace("{TOTAL_POINTS}",String.valueOf(points)));
                    }else {
                        String toSend = String.join("\n",plugin.messages.statsSelf);
                        if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
                            toSend = PlaceholderAPI.setPlaceholders(target,toSend);
                        }

                        // Each value comes from a plugin helper that takes the player's data, so
                        // the command does no league math of its own.
                        String progressBar = plugin.getProgressBar(playerData);
                        int percent = plugin.getProgressPercentage(playerData);
                        int leaguePoints = plugin.getPointsInCurrentLeague(playerData);
                        int totalPoints = playerData.getPoints();
                        int requiredPoints = plugin.getRequiredPointsToRankUp(playerData);

                        LeagueData leagueData = playerData.getLeagueData();
                        LeagueData nextLeagueData = plugin.getNextLeagueData(playerData.getLeague());

                        sender.sendMessage(toSend
                                .replace("{COLOR}",leagueData.getLeagueColor())
                                .replace("{PLAYER}",target.getName())
                                .replace("{LEAGUE}",leagueData.getLeagueName())
                                .replace("{NEXT_LEAGUE}",nextLeagueData.getLeagueName())
                                .replace("{PROGRESS}",progressBar)
                                .replace("{PERCENT}",String.valueOf(percent))
                                .replace("{LEAGUE_POINTS}",String.valueOf(leaguePoints))
                                .replace("{TOTAL_POINTS}",String.valueOf(totalPoints))
                                .replace("{REQUIRED_POINTS}",String.valueOf(requiredPoints)));
                    }
                    // The cast is sound because isSelf is only set to true when the sender is a
                    // Player.
                    Player player = (Player)sender;
                    player.playSound(player.getLocation(),Sounds.NOTE_PLING.getSound(),1,1);
                }else {
                    if(playerData.getLeagueData().isLastRank()) {
                        String toSend = String.join("\n",plugin.messages.statsOthersMax);
                        if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
                            toSend = PlaceholderAPI.setPlaceholders(target,toSend);
                        }

                        int points = playerData.getPoints();
                        // The league shown is the one stored under lastLeagueIdentifier, not the
                        // target's own league data, with noRankedLeagueData as the fallback if
                        // that key is absent.
                        LeagueData leagueData = plugin.getRanksLeagueDataMap().getOrDefault(plugin.lastLeagueIdentifier,plugin.noRankedLeagueData);

                        sender.sendMessage(toSend
                                .replace("{COLOR}",leagueData.getLeagueColor())
                                .replace("{PLAYER}",target.getName())
                                .replace("{LEAGUE}",leagueData.getLeagueName())
                                .replace("{TOTAL_POINTS}",String.valueOf(points)));
                    }else {
                        String toSend = String.join("\n",plugin.messages.statsOthers);
                        if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
                            toSend = PlaceholderAPI.setPlaceholders(target,toSend);
                        }

                        String progressBar = plugin.getProgressBar(playerData);
                        int percent = plugin.getProgressPercentage(playerData);
                        int leaguePoints = plugin.getPointsInCurrentLeague(playerData);
                        int totalPoints = playerData.getPoints();
                        int requiredPoints = plugin.getRequiredPointsToRankUp(playerData);

                        LeagueData leagueData = playerData.getLeagueData();
                        LeagueData nextLeagueData = plugin.getNextLeagueData(playerData.getLeague());

                        sender.sendMessage(toSend
                                .replace("{COLOR}",leagueData.getLeagueColor())
                                .replace("{PLAYER}",target.getName())
                                .replace("{LEAGUE}",leagueData.getLeagueName())
                                .replace("{NEXT_LEAGUE}",nextLeagueData.getLeagueName())
                                .replace("{PROGRESS}",progressBar)
                                .replace("{PERCENT}",String.valueOf(percent))
                                .replace("{LEAGUE_POINTS}",String.valueOf(leaguePoints))
                                .replace("{TOTAL_POINTS}",String.valueOf(totalPoints))
                                .replace("{REQUIRED_POINTS}",String.valueOf(requiredPoints)));
                    }
                    // Viewing another player may come from the console, so the sound is played
                    // only when the sender is a player.
                    if(sender instanceof Player) {
                        Player player = (Player) sender;
                        player.playSound(player.getLocation(),Sounds.NOTE_PLING.getSound(),1,1);
                    }
                }
                return true;
            }else if(args[0].equalsIgnoreCase("reload") && sender.hasPermission(plugin.permissions.adminPermission)) {
                if(testServer && sender instanceof Player && !sender.isOp()) {
                    LocalUtils.send(sender,testReloadError.replace("{PLAYER}",sender.getName()));
                    return true;
                }
                // Both files are reloaded before any reloadMessages call, so each holder that
                // follows runs after the file reloads. The reply is sent last, from the messages
                // holder after its reload.
                plugin.getFiles().getConfig().reload();
                plugin.getFiles().getLeagues().reload();
                plugin.permissions.reloadMessages();
                plugin.messages.reloadMessages();
                plugin.reloadMessages();
                plugin.connectionListener.reloadMessages();
                plugin.chatListener.reloadMessages();
                plugin.leaderboardsManager.reloadMessages();
                sender.sendMessage(plugin.messages.reloaded);
                return true;
            }
        }
        // Help fallback, reached with no arguments, an unknown subcommand, an admin subcommand
        // sent without permission, or a stats or reload branch that did not return. It is framed
        // by blank lines.
        LocalUtils.send(sender," ");
        LocalUtils.send(sender,"&6&lAlonsoLeagues &eby &6&lExampleDev &eVersion &6"+plugin.getDescription().getVersion());
        // Admins get the admin help list and everyone else gets the user list. Each configured
        // line is sent as its own message.
        if(sender.hasPermission(plugin.permissions.adminPermission)) {
            for(String line : plugin.messages.adminHelpList) {
                sender.sendMessage(line);
            }
        }else {
            for(String line : plugin.messages.userHelpList) {
                sender.sendMessage(line);
            }
        }
        LocalUtils.send(sender," ");
        // Players hear a pickup sound with the help. Non-player senders only get the text.
        if(sender instanceof Player) {
            Player player = (Player) sender;
            player.playSound(player.getLocation(),Sounds.PICKUP.getSound(),1,1);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        if(args.length>=1) {
            if(args.length==1) {
                // The whole list is returned, with no filtering by what has been typed so far.
                return sender.hasPermission(plugin.permissions.adminPermission) ? adminList : userList;
            }else {
                // The first argument is lowercased so that it matches the all-lowercase entries in
                // adminList.
                if(sender.hasPermission(plugin.permissions.adminPermission) && adminList.contains(args[0].toLowerCase())) {
                    if(args[0].equalsIgnoreCase("stats")) {
                        // Admins typing stats get null, which leaves the completion to Bukkit's
                        // default player names.
                        return null;
                    }else if(args[0].equalsIgnoreCase("addpoints") || args[0].equalsIgnoreCase("removepoints")
                            || args[0].equalsIgnoreCase("setpoints")) {

                        if(args.length==2) {
                            return onlinePlayers(sender,args);
                        }else if(args.length==4) {
                            // At this position the argument is the hide-output flag for these
                            // three commands. Their later arguments get no suggestions.
                            return Arrays.asList("true","false");
                        }
                        return emptyList;
                    }else if(args[0].equalsIgnoreCase("addrandompoints") || args[0].equalsIgnoreCase("removerandompoints")) {

                        if(args.length==2) {
                            return onlinePlayers(sender,args);
                        }else if(args.length==5) {
                            return Arrays.asList("true","false");
                        }
                        return emptyList;
                    }else if(args[0].equalsIgnoreCase("setleague")) {
                        if(args.length==2) {
                            return onlinePlayers(sender,args);
                        }else if(args.length==3) {
                            // Suggests the keys of the ranks points map as league identifiers,
                            // copied into a new list.
                            return new ArrayList<>(plugin.getRanksPointsMap().keySet());
                        }else if(args.length==4) {
                            return Arrays.asList("true","false");
                        }
                        return emptyList;
                    }else if(args[0].equalsIgnoreCase("resetdata")) {
                        // Completion goes to onlinePlayers at every position for resetdata,
                        // including the repeated name.
                        return onlinePlayers(sender,args);
                    }else if(args[0].equalsIgnoreCase("reload")) {
                        return emptyList;
                    }
                }else if(args[0].equalsIgnoreCase("stats")) {
                    // Non-admins typing stats get onlinePlayers completion for any later argument.
                    return onlinePlayers(sender,args);
                }
            }
        }
        // Reached with no arguments, with an admin's unknown first argument, with a non-admin's
        // non-stats argument, or when the admin reload branch did not return.
        return onlinePlayers(sender,args);
    }
}
