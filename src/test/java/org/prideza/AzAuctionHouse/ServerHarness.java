package org.prideza.AzAuctionHouse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/**
 * Runs the plug-in in the stand-in server and drives it with console lines, as the README describes
 */
abstract class ServerHarness {

    @TempDir
    Path folder;

    /**
     * Collects all the server prints; autoflush makes each println visible at once.
     */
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
        // server is null if the test never started one, and may already be stopped by the test
        // itself.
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
        // Reset first so only what these lines printed is returned; output from later async tasks
        // is not.
        output.reset();
        run(lines);
        return output.toString(StandardCharsets.UTF_8);
    }

    /** The player lists what give puts in their hand (e.g. "DIAMOND 3") and confirms; a millisecond passes after the listing */
    void sell(String player, String item, String price) {
        // Slot 11 is the confirm button of the sell confirmation.
        run("give " + player + " " + item, player + " /ah sell " + price, "click " + player + " 11");
        try {
            // The pause keeps two listings made in a row from sharing a millisecond.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Stops the server, sets the listings of each material to have expired that long ago on disk, starts again */
    void restartWithExpiry(Map<String, Long> agoByMaterial) throws IOException {
        server.stop();
        File file = new File(plugin.getDataFolder(), "data/auctions.yml");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
        // Needs at least one saved listing, else getConfigurationSection gives null and this
        // throws.
        for (String key : data.getConfigurationSection("auctions").getKeys(false)) {
            Long ago = agoByMaterial.get(data.getString("auctions." + key + ".item.type"));
            if (ago != null) {
                // Expiry is now minus ago: 60000 makes a listing expired one minute ago.
                data.set("auctions." + key + ".expirationTime", System.currentTimeMillis() - ago);
            }
        }
        data.save(file);
        // start() reuses the same temp folder, so the plugin reads the edited file.
        start();
    }


    List<String> messages(String player) {
        return server.getPlayerExact(player).getMessages();
    }

    /** Writes the shipped file into the data folder under serverFolder, each text replaced by the one after it */
    void setting(File serverFolder, String file, String... replacements) throws IOException {
        String text;
        // A file not on the class path gives a null stream and a NullPointerException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(file)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Replacements go in pairs, text then its replacement, each replacing every match; an odd
        // count throws.
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        // Call before start, so the plugin loads this file as its settings.
        Path path = serverFolder.toPath().resolve("plugins/AzAuctionHouse/" + file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    /** Runs ticks until done holds (async tasks, other threads), for at most ten seconds */
    boolean await(BooleanSupplier done) {
        // Gives false after ten seconds, so the caller's assertTrue fails; each round runs one
        // tick and sleeps 10 ms.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            server.tick(1);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    boolean awaitMessage(String player, String text) {
        return await(() -> messages(player).stream().anyMatch(message -> message.contains(text)));
    }

    HttpServer receiver;
    /** What the receiver got: "METHOD path content-type body" a request */
    final List<String> received = new CopyOnWriteArrayList<>();

    /** Starts an HTTP receiver on 127.0.0.1 that answers each request with answer; its address */
    String startReceiver(String answer) throws IOException {
        // Port 0 lets the system pick a free port; backlog 0 takes the default.
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            // Runs on the receiver's thread while tests read received, hence the copy-on-write
            // list; a missing Content-Type shows as "null".
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // For an empty answer, length 0 selects chunked encoding, which close ends.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        receiver.start();
        return "http://127.0.0.1:" + receiver.getAddress().getPort();
    }

    @AfterEach
    void stopReceiver() {
        if (receiver != null) {
            // Stops at once, without waiting for open exchanges.
            receiver.stop(0);
        }
    }
}
