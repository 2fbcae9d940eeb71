package org.prideza.AzAuctionHouse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in in the stand-in server and drives it with console lines, as HOST.md describes
 */
abstract class ServerHarness {

    @TempDir
    Path folder;

    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    StandInServer server;
    Plugin plugin;

    void start() {
        start(folder.toFile(), true);
    }

    void start(File serverFolder, boolean withEconomy) {
        server = new StandInServer(serverFolder, new PrintStream(output, true, StandardCharsets.UTF_8), withEconomy);
        plugin = server.loadPluginFromClasspath();
    }

    @AfterEach
    void stopServer() {
        if (server != null && !server.isStopped()) {
            server.stop();
        }
    }

    void run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
    }

    /** What the lines printed, from the console and to the players */
    String printed(String... lines) {
        output.reset();
        run(lines);
        return output.toString(StandardCharsets.UTF_8);
    }

    /** The player lists what give puts in their hand (e.g. "DIAMOND 3") and confirms, a millisecond after the last listing */
    void sell(String player, String item, String price) {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        run("give " + player + " " + item, player + " /ah sell " + price, "click " + player + " 11");
    }

    /** Stops the server, moves every listing's expiry a minute into the past and starts it again */
    void restartWithListingsExpired() throws IOException {
        server.stop();
        Path auctions = folder.resolve("plugins/AzAuctionHouse/data/auctions.yml");
        Files.writeString(auctions, Files.readString(auctions)
            .replaceAll("expirationTime: \\d+", "expirationTime: " + (System.currentTimeMillis() - 60000)));
        start();
    }

    List<String> messages(String player) {
        return server.getPlayerExact(player).getMessages();
    }
}
