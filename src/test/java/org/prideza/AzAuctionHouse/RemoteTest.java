/*
 * Starts a local HTTP receiver and writes its address into the shipped webhook.yml or config.yml
 * before the plug-in starts, then runs commands and waits on the receiver's request log. The
 * webhook test counts posts: one for the listing, one for the admin test, and none after the file
 * is switched off and reloaded. The update tests check that the version the receiver answers
 * reaches the console and /ahadmin update info. They also check that without an address the
 * command gives a message and sends no request.
 */
package org.prideza.AzAuctionHouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The webhook and the update check, against a receiver on 127.0.0.1 */
class RemoteTest extends ServerHarness {

    @Test
    void webhookPostsEachEnabledEventAndTheAdminTest() throws IOException {
        String url = startReceiver("") + "/hook";
        // This must come before start(), so the plug-in reads the edited file on its first load.
        // The two pairs turn the webhook on and set its url to the receiver.
        setting(folder.toFile(), "webhook.yml", "enabled: false", "enabled: true", "url: \"\"", "url: \"" + url + "\"");
        start();
        run("join Admin op", "join Alice");
        sell("Alice", "DIAMOND 3", "100 1h");
        // The post arrives on another thread, so this ticks the server until one request is
        // logged, for at most ten seconds.
        assertTrue(await(() -> received.size() == 1));
        String listed = received.get(0);
        assertTrue(listed.startsWith("POST /hook application/json {\"username\":\"AzAuctionHouse\",\"embeds\":[{\"title\":\"Item listed\""), listed);
        assertTrue(listed.contains("\"description\":\"Alice listed 3x Diamond for "), listed);

        assertTrue(printed("Admin /ahadmin webhook test").contains("[Admin] ᴛᴇsᴛ ᴇᴠᴇɴᴛ sᴇɴᴛ ᴛᴏ ᴛʜᴇ ᴡᴇʙʜᴏᴏᴋ"));
        assertTrue(await(() -> received.size() == 2));
        assertTrue(received.get(1).contains("{\"title\":\"Webhook test\",\"description\":\"Admin tested the webhook\""), received.get(1));

        Path webhook = plugin.getDataFolder().toPath().resolve("webhook.yml");
        Files.writeString(webhook, Files.readString(webhook).replace("enabled: true", "enabled: false"));
        assertTrue(printed("Admin /ahadmin webhook reload").contains("[Admin] ᴡᴇʙʜᴏᴏᴋ ᴄᴏɴғɪɢ ʀᴇʟᴏᴀᴅᴇᴅ!"));
        run("Admin /ahadmin webhook test");
        // Once the webhook is disabled there is no request to await, so pending async work is
        // given time to finish; a post that still went out would show as a third entry.
        server.awaitAsyncTasks(5000);
        assertEquals(2, received.size());
    }

    @Test
    void updateCheckAtStartAndOnRequest() throws IOException {
        String url = startReceiver("1.2.0\n") + "/version";
        setting(folder.toFile(), "config.yml", "url: \"\"", "url: \"" + url + "\"");
        start();
        // The check at start runs before anyone has joined, so its result is looked for in the
        // console output.
        assertTrue(await(() -> output.toString(StandardCharsets.UTF_8).contains("A new version is available: 1.2.0")));
        run("join Admin op");
        String info = printed("Admin /ahadmin update info");
        assertTrue(info.contains("[Admin] ᴄᴜʀʀᴇɴᴛ ᴠᴇʀsɪᴏɴ: 1.0.0\n[Admin] ʟᴀᴛᴇsᴛ ᴠᴇʀsɪᴏɴ: 1.2.0\n[Admin] ᴀ ɴᴇᴡ ᴠᴇʀsɪᴏɴ ɪs ᴀᴠᴀɪʟᴀʙʟᴇ!"), info);

        run("Admin /ahadmin update check");
        assertTrue(awaitMessage("Admin", "A new version is available: 1.2.0 (current: 1.0.0)"));
        // Two GETs are expected: one from the check at start and one from the update check
        // command.
        assertEquals(2, received.stream().filter(request -> request.startsWith("GET /version ")).count());
    }

    @Test
    void noUpdateCheckWithoutAnAddress() {
        // No setting is written here, so config.yml keeps the empty url it ships with.
        start();
        run("join Admin op");
        assertTrue(printed("Admin /ahadmin update check").contains("[Admin] No update address is set (update-checker.url in config.yml)."));
        assertTrue(printed("Admin /ahadmin update info").contains("[Admin] ʟᴀᴛᴇsᴛ ᴠᴇʀsɪᴏɴ: ɴᴏᴛ ᴄʜᴇᴄᴋᴇᴅ ʏᴇᴛ"));
    }
}
