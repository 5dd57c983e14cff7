/*
 * Tests the update check end to end: a local HTTP server answers every request with the text in
 * answer and records each requested path, a system property points the plug-in at it, and each
 * test starts the plug-in, settles the scheduler and asserts on the console log and on what
 * joining players receive. The property's earlier value is saved in setup and put back in stop, so
 * other tests see what they had.
 */
package com.selnebex.alonsoleagues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.StandInPlayer;

/**
 * The update check asks the address in the system property alonsoleagues.update-url (here a web
 * server on this machine) for the latest version, and ops who join hear of a new one.
 */
class UpdaterTest {
    @TempDir Path dir;
    PluginServer server;
    HttpServer web;
    String oldUrl;
    /**
     * Read on the HTTP server's handler thread while the test thread writes it, hence volatile;
     * asked is a copy-on-write list for the same reason.
     */
    volatile String answer;
    final List<String> asked = new CopyOnWriteArrayList<>();

    @BeforeEach
    void serveTheLatestVersion() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress gives back when the URL is
        // built.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try(OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        web.start();
        // setProperty returns the previous value, or null when there was none, and stop clears or
        // restores by that; check asserts that the one request arrives with the path /RESOURCE_ID.
        oldUrl = System.setProperty("alonsoleagues.update-url", "http://127.0.0.1:" + web.getAddress().getPort() + "/%s");
        server = new PluginServer(dir, true);
    }

    @AfterEach
    void stop() {
        server.server.shutdown();
        web.stop(0);
        if(oldUrl == null) System.clearProperty("alonsoleagues.update-url");
        else System.setProperty("alonsoleagues.update-url", oldUrl);
    }

    /** Starts the plug-in and lets the check run (a timer that starts an async task). */
    String check(String latest) {
        String version = server.start().getDescription().getVersion();
        // answer is set after start but before settle, because the check only runs from a timer on
        // a later tick; "{VERSION}" becomes the running version, so a test can answer with the
        // same version.
        answer = latest.replace("{VERSION}", version);
        server.settle(1);
        // Exactly one request is expected; a second check would add another path and fail this
        // equality.
        assertEquals(List.of("/RESOURCE_ID"), asked);
        return version;
    }

    @Test
    void aNewVersionIsLoggedAndToldToOpsWhoJoin() {
        // Only the first line of the body counts as the version, so the second line must appear
        // nowhere in the log.
        String version = check("99.0.0\nonly the first line counts");
        assertTrue(server.console().contains("New version available: 99.0.0"));
        assertFalse(server.console().contains("only the first line counts"));
        server.server.op("Admin");
        // Admin is made op before joining and Alex is not; join settles through the data delay, so
        // any join message is already in received().
        StandInPlayer admin = server.join("Admin");
        StandInPlayer alex = server.join("Alex");
        String told = PluginServer.plain(String.join("\n", admin.received()));
        assertTrue(told.contains("A new update has been found! You have " + version + ", the new one is 99.0.0."), told);
        assertFalse(String.join("\n", alex.received()).contains("new update"));
    }

    @Test
    void theSameVersionIsUpToDateAndOpsAreToldNothing() {
        check("{VERSION}");
        assertTrue(server.console().contains("Plugin up-to-date!"));
        assertFalse(server.console().contains("New version available"));
        server.server.op("Admin");
        assertFalse(String.join("\n", server.join("Admin").received()).contains("new update"));
    }
}
