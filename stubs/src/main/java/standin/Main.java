// Stand-in for a Bukkit server's start and console (java -jar ...-server.jar), written for this project's tests and local runs.
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.selnebex.alonsoleaderboards.api.LeaderboardExpansion;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * java -jar alonsoleagues-stubs-1.0-server.jar [--server-dir DIR] [--no-hooks] [--chat-format FMT] plugin.jar...
 *
 * Loads the plug-in jars (folders holding plugin.yml work too) and enables them after the built-in
 * PlaceholderAPI and AlonsoLeaderboards (unless --no-hooks). The server folder (default: the
 * current one) gets plugins/&lt;name&gt;/ for their data. Then the main thread ticks 20 times a second
 * and takes standard-input lines between ticks. A plain line is a console command ("/" allowed);
 * the other words are listed in HELP. End of input works as "stop".
 */
public final class Main {
    private static final String HELP = String.join("\n",
            "Console words (any other line is a console command):",
            "  join NAME | quit NAME | op NAME",
            "  as NAME COMMAND...        the player types the command",
            "  chat NAME TEXT            the player chats",
            "  papi NAME TEXT            what PlaceholderAPI gives another plug-in for the player",
            "  leaderboard ID            the leaderboard's data now",
            "  tab [as NAME] LINE        tab completions for a partly typed command line",
            "  wait TICKS                take no input for that many ticks (let tasks run)",
            "  help | stop");

    private static final String END = new String("end of input");

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        Path serverDir = Path.of(".");
        boolean hooks = true;
        String chatFormat = null;
        List<Path> pluginFiles = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--server-dir" -> serverDir = Path.of(args[++i]);
                case "--no-hooks" -> hooks = false;
                case "--chat-format" -> chatFormat = args[++i];
                case "--help", "-h" -> {
                    System.out.println("java -jar alonsoleagues-stubs-1.0-server.jar [--server-dir DIR] [--no-hooks] [--chat-format FMT] plugin.jar...");
                    System.out.println(HELP);
                    return;
                }
                default -> pluginFiles.add(Path.of(args[i]));
            }
        }

        StandInServer server = new StandInServer(serverDir, hooks);
        if (chatFormat != null) {
            server.setChatFormat(chatFormat);
        }
        List<JavaPlugin> loaded = new ArrayList<>();
        // Plug-in files come only from the arguments, whereas a Bukkit server loads each jar it
        // finds in its plugins folder.
        for (Path file : pluginFiles) {
            try {
                loaded.add(server.loadPlugin(file));
            } catch (RuntimeException e) {
                server.log("ERROR: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Plug-ins are enabled in the order their files were given, with failed loads skipped,
        // whereas a Bukkit server orders them by their depend, softdepend and loadbefore entries.
        for (JavaPlugin plugin : loaded) {
            server.enablePlugin(plugin);
        }
        server.log("Done. Type \"help\" for the console words.");

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            input.add(END);
        }, "StandIn console reader");
        reader.setDaemon(true);
        reader.start();

        long tickNanos = TimeUnit.MILLISECONDS.toNanos(50);
        long nextTick = System.nanoTime();
        long inputFromTick = 0;
        boolean running = true;
        while (running) {
            server.tick();
            while (running && server.getCurrentTick() >= inputFromTick) {
                String line = input.poll();
                if (line == null) {
                    break;
                }
                if (line == END) {
                    running = false;
                    break;
                }
                String[] words = line.trim().split("\\s+");
                if (words[0].equalsIgnoreCase("wait")) {
                    inputFromTick = server.getCurrentTick() + parseTicks(server, words);
                    continue;
                }
                running = handle(server, line.stripLeading());
            }
            nextTick += tickNanos;
            long sleep = nextTick - System.nanoTime();
            if (sleep > 0) {
                TimeUnit.NANOSECONDS.sleep(sleep);
            } else if (sleep < -20 * tickNanos) {
                nextTick = System.nanoTime(); // far behind: do not try to catch up
            }
        }
        server.shutdown();
        System.exit(0);
    }

    private static long parseTicks(StandInServer server, String[] words) {
        try {
            return Long.parseLong(words[1]);
        } catch (RuntimeException e) {
            server.log("Use: wait TICKS");
            return 0;
        }
    }

    /** One console line (trailing spaces kept, for "tab"); false for "stop". */
    private static boolean handle(StandInServer server, String line) {
        if (line.isBlank()) {
            return true;
        }
        String[] parts = line.strip().split("\\s+", 3);
        String word = parts[0].toLowerCase();
        try {
            switch (word) {
                case "stop":
                    return false;
                case "help":
                    System.out.println(HELP);
                    return true;
                case "join":
                    server.join(need(parts, 1, "join NAME"));
                    return true;
                case "quit":
                    server.quit(need(parts, 1, "quit NAME"));
                    return true;
                case "op":
                    server.op(need(parts, 1, "op NAME"));
                    return true;
                case "as":
                    server.commandAs(need(parts, 1, "as NAME COMMAND..."), need(parts, 2, "as NAME COMMAND..."));
                    return true;
                case "chat":
                    server.chat(need(parts, 1, "chat NAME TEXT"), need(parts, 2, "chat NAME TEXT"));
                    return true;
                case "papi":
                    System.out.println(server.papi(need(parts, 1, "papi NAME TEXT"), need(parts, 2, "papi NAME TEXT")));
                    return true;
                case "leaderboard":
                    printLeaderboard(server, need(parts, 1, "leaderboard ID"));
                    return true;
                case "tab":
                    tab(server, line.substring(parts[0].length()).stripLeading());
                    return true;
                default:
                    server.command(line.strip());
                    return true;
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            server.log(e.getMessage());
            return true;
        }
    }

    private static String need(String[] parts, int index, String usage) {
        if (parts.length <= index) {
            throw new IllegalArgumentException("Use: " + usage);
        }
        return parts[index];
    }

    /** "tab [as NAME] LINE": the rest of the line is kept as typed, a trailing space included. */
    private static void tab(StandInServer server, String rest) {
        CommandSender sender = server.getConsoleSender();
        if (rest.toLowerCase().startsWith("as ")) {
            String[] parts = rest.split(" ", 3);
            StandInPlayer player = server.getPlayer(parts[1]);
            if (player == null) {
                throw new IllegalArgumentException(parts[1] + " is not online");
            }
            sender = player;
            rest = parts.length > 2 ? parts[2] : "";
        }
        System.out.println("Tab completions for '" + rest + "': " + server.tabComplete(sender, rest));
    }

    private static void printLeaderboard(StandInServer server, String id) {
        LeaderboardExpansion leaderboard = server.leaderboard(id);
        if (leaderboard == null) {
            System.out.println("Unknown leaderboard ID");
            return;
        }
        Map<Integer, Map.Entry<String, String>> data = leaderboard.getOrderedData();
        if (data.isEmpty()) {
            System.out.println(ChatColor.stripColor(leaderboard.getNoDataAvailable()));
            return;
        }
        for (Map.Entry<Integer, Map.Entry<String, String>> entry : data.entrySet()) {
            System.out.println(entry.getKey() + ". " + entry.getValue().getKey() + " - " + entry.getValue().getValue());
        }
    }
}
