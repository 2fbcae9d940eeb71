/*
 * Drives /ahadmin on a simulated server with an operator and an ordinary player. The tests cover
 * the help shown for a missing or unknown argument, the permission refusal and the console
 * refusal. They also check that each reload type picks up files edited on disk, and that setlang
 * changes the language saved in config.yml and the language of later replies.
 */
package org.prideza.AzAuctionHouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class AdminCommandTest extends ServerHarness {

    @Test
    void helpForNoOrAnUnknownArgumentToAdminsOnly() {
        start();
        // Admin joins as an operator and Player without operator rights; the permission checks
        // below depend on this difference.
        run("join Admin op", "join Player");
        String help = printed("Admin /ahadmin nonsense");
        // The help is expected to be ten lines addressed to Admin.
        assertEquals(10, help.lines().filter(line -> line.startsWith("[Admin] ")).count(), help);
        assertTrue(help.contains("[Admin] ====== AzAuctionHouse ᴀᴅᴍɪɴ ======"), help);
        assertTrue(help.contains("[Admin] /ahadmin setlang <en|es|fr|de|pt> - sᴡɪᴛᴄʜ ᴛʜᴇ ᴍᴇssᴀɢᴇs' ʟᴀɴɢᴜᴀɢᴇ"), help);
        // An unknown argument is expected to print the same help as no argument; removing "
        // nonsense" is the only difference this comparison allows.
        assertEquals(help.replace(" nonsense", ""), printed("Admin /ahadmin"));

        assertTrue(printed("Player /ahadmin").contains("[Player] ʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ ᴛᴏ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));
        // A command without a player name in front of it is run by the console, which /ahadmin
        // refuses.
        assertTrue(printed("/ahadmin").contains("[Console] ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ ᴄᴀɴ ᴏɴʟʏ ʙᴇ ᴇxᴇᴄᴜᴛᴇᴅ ʙʏ ᴘʟᴀʏᴇʀs."));
    }

    @Test
    void reloadReadsEachKindOfFileAgain() throws IOException {
        start();
        run("join Admin op", "join Player");
        Path messages = plugin.getDataFolder().toPath().resolve("messages_en.yml");
        // messages_en.yml is edited on disk, so the new permission text can only appear if reload
        // messages reads the file again without a restart.
        Files.writeString(messages, Files.readString(messages).replace("ʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ", "ɴᴏ ᴀᴄᴄᴇss"));
        assertTrue(printed("Admin /ahadmin reload messages").contains("[Admin] ᴍᴇssᴀɢᴇs ʀᴇʟᴏᴀᴅᴇᴅ!"));
        assertTrue(printed("Player /ahadmin").contains("[Player] ɴᴏ ᴀᴄᴄᴇss ᴛᴏ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));

        sell("Admin", "DIAMOND 1", "100");
        Path auctions = plugin.getDataFolder().toPath().resolve("data/auctions.yml");
        // Editing the stored price from 100 to 250 shows whether reload data reads
        // data/auctions.yml again.
        Files.writeString(auctions, Files.readString(auctions).replace("price: 100.0", "price: 250.0"));
        assertTrue(printed("Admin /ahadmin reload data", "Admin /ah", "view Admin").contains("ᴘʀɪᴄᴇ: 250"));

        // Each reload type is checked separately, so the iteration order of Map.of does not
        // matter.
        Map.of("config", "ᴄᴏɴғɪɢ ʀᴇʟᴏᴀᴅᴇᴅ!", "gui", "ɢᴜɪ ᴄᴏɴғɪɢs ʀᴇʟᴏᴀᴅᴇᴅ!", "webhook", "ᴡᴇʙʜᴏᴏᴋ ᴄᴏɴғɪɢ ʀᴇʟᴏᴀᴅᴇᴅ!",
                "sounds", "sᴏᴜɴᴅs ʀᴇʟᴏᴀᴅᴇᴅ!", "data", "ᴀᴜᴄᴛɪᴏɴ ᴅᴀᴛᴀ ʀᴇʟᴏᴀᴅᴇᴅ!", "all", "ᴀʟʟ ᴄᴏɴғɪɢs ᴀɴᴅ ᴅᴀᴛᴀ ʀᴇʟᴏᴀᴅᴇᴅ!")
                .forEach((type, reply) -> assertTrue(printed("Admin /ahadmin reload " + type).contains("[Admin] " + reply), type));
        String refused = printed("Admin /ahadmin reload everything");
        assertTrue(refused.contains("[Admin] ᴜɴᴋɴᴏᴡɴ ʀᴇʟᴏᴀᴅ ᴛʏᴘᴇ.\n[Admin] ᴠᴀʟɪᴅ ᴛʏᴘᴇs: config, messages, gui, webhook, sounds, data, all"), refused);
    }

    @Test
    void setlangSwitchesTheMessages() {
        start();
        run("join Admin op", "join Player");
        assertTrue(printed("Admin /ahadmin setlang xx").contains("[Admin] ᴜɴᴋɴᴏᴡɴ ʟᴀɴɢᴜᴀɢᴇ. ᴀᴠᴀɪʟᴀʙʟᴇ: en, es, fr, de, pt"));
        assertTrue(printed("Admin /ahadmin setlang es").contains("[Admin] ʟᴀɴɢᴜᴀɢᴇ sᴇᴛ ᴛᴏ es!"));
        // setlang is expected to write the language to config.yml on disk, not only to change it
        // in memory.
        assertEquals("es", YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml")).getString("language"));

        // After the switch, both the permission refusal and /ah replies are expected in Spanish.
        assertTrue(printed("Player /ahadmin").contains("[Player] ɴᴏ ᴛɪᴇɴᴇs ᴘᴇʀᴍɪsᴏ ᴘᴀʀᴀ ᴜsᴀʀ ᴇsᴛᴇ ᴄᴏᴍᴀɴᴅᴏ."));
        assertTrue(printed("Player /ah sell 5").contains("[Player] ᴅᴇʙᴇs sᴏsᴛᴇɴᴇʀ ᴜɴ ᴏʙᴊᴇᴛᴏ ᴇɴ ᴛᴜ ᴍᴀɴᴏ ᴘᴀʀᴀ ᴠᴇɴᴅᴇʀʟᴏ."));
    }
}
