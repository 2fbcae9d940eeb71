/*
 * Tests the /ah help, reload and info subcommands with an operator and an ordinary player. The
 * test edits the messages and config files in the data folder, then checks that the replies fall
 * back to a usage line and that reloads apply the new values.
 */
package org.prideza.AzAuctionHouse;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Help, reload, info */
class CommandTest extends ServerHarness {

    @BeforeEach
    void players() {
        start();
        run("join Admin op", "join Player");
    }

    @Test
    void helpShowsTheHelpLinesElseTheUsageForThePermissions() throws IOException {
        // An unknown argument shows the help lines from the messages file.
        String help = printed("Player /ah what");
        assertTrue(help.contains("[Player] /ah sell <price> [duration] - sᴇʟʟ ᴛʜᴇ ɪᴛᴇᴍ ɪɴ ʏᴏᴜʀ ʜᴀɴᴅ"), help);

        Path messages = folder.resolve("plugins/AzAuctionHouse/messages_en.yml");
        // The (?s) regex removes the help: key and everything after it, so the command is expected
        // to fall back to a usage line that lists only what the sender may use.
        Files.writeString(messages, Files.readString(messages).replaceAll("(?s)help:.*", ""));
        run("Admin /ah reload messages");
        assertTrue(printed("Player /ah what").contains("[Player] Usage: /ah [sell <price> [duration]|toggle|expired]"));
        assertTrue(printed("Admin /ah what").contains("[Admin] Usage: /ah [sell <price> [duration]|toggle|reload [config|messages|all]|info|expired]"));
    }

    @Test
    void reloadReadsTheEditedConfigForAdminsOnly() throws IOException {
        Path config = folder.resolve("plugins/AzAuctionHouse/config.yml");
        // Lowering max-price to 50 on disk only takes effect once reload config has run, as the
        // sale of 100 below checks.
        Files.writeString(config, Files.readString(config).replace("max-price: 1000000000", "max-price: 50"));

        assertTrue(printed("Player /ah reload config").contains("[Player] ʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ"));
        assertTrue(printed("Admin /ah reload config").contains("[Admin] ᴄᴏɴғɪɢ ʀᴇʟᴏᴀᴅᴇᴅ!"));
        assertTrue(printed("give Admin DIAMOND 1", "Admin /ah sell 100").contains("ᴛʜᴇ ᴘʀɪᴄᴇ ᴍᴜsᴛ ɴᴏᴛ ʙᴇ ɢʀᴇᴀᴛᴇʀ ᴛʜᴀɴ 50."));
        assertTrue(printed("Admin /ah reload").contains("[Admin] ᴀʟʟ ᴄᴏɴғɪɢs ʀᴇʟᴏᴀᴅᴇᴅ!"));
        assertTrue(printed("Admin /ah reload gui").contains("[Admin] ɢᴜɪ ᴄᴏɴғɪɢs ʀᴇʟᴏᴀᴅᴇᴅ!"));
        // An unknown reload type gets the usage line instead of a reload.
        assertTrue(printed("Admin /ah reload everything").contains("[Admin] ᴜsᴀɢᴇ: /ᴀʜ ʀᴇʟᴏᴀᴅ [ᴄᴏɴғɪɢ|ᴍᴇssᴀɢᴇs|ɢᴜɪ|ᴀʟʟ]"));
    }

    @Test
    void infoShowsVersionAndActiveAuctions() {
        sell("Admin", "DIAMOND 1", "10");
        String info = printed("Admin /ah info");
        // The test expects version 1.0.0 and one active auction; Player, who is not an operator,
        // gets no version line.
        assertTrue(info.contains("[Admin] Version: 1.0.0"), info);
        assertTrue(info.contains("[Admin] Active Auctions: 1"), info);
        assertFalse(printed("Player /ah info").contains("Version"));
    }
}
