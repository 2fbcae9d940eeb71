/*
 * Checks the files the plug-in writes on its first start, and that it disables itself when Vault
 * offers no economy. Then checks that edits to a GUI file or a messages file take effect without a
 * command, with admins told of each reload.
 */
package org.prideza.AzAuctionHouse;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ServerFilesTest extends ServerHarness {

    @Test
    void firstStartWritesTheSettingsAndWithoutEconomyThePluginDisablesItself() {
        start();
        // There are sixteen files: config, five message languages, sounds, webhook, import-export
        // and seven GUI layouts.
        for (String name : List.of("config.yml", "messages_en.yml", "messages_es.yml", "messages_fr.yml", "messages_de.yml",
                "messages_pt.yml", "sounds.yml", "webhook.yml", "import-export.yml", "gui/AuctionGUI.yml", "gui/BuyConfirmGUI.yml",
                "gui/CancelConfirmGUI.yml", "gui/ExpiredItemsGUI.yml", "gui/MyListingsGUI.yml", "gui/SellConfirmGUI.yml",
                "gui/ShulkerPreviewGUI.yml")) {
            assertTrue(new File(plugin.getDataFolder(), name).isFile(), name);
        }
        server.stop();

        // A fresh subfolder keeps the first run's files out of the start that has no economy.
        start(folder.resolve("no-economy").toFile(), false);
        assertFalse(plugin.isEnabled());
        assertTrue(output.toString(StandardCharsets.UTF_8)
                .contains("No economy plug-in found through Vault: AzAuctionHouse needs one and disables itself."));
    }

    @Test
    void anEditedGuiFileIsReloadedAndOnlineAdminsAreTold() throws IOException {
        start();
        run("join Admin op", "join Moderator", "perm Moderator azah.admin true", "join Player");
        Path gui = plugin.getDataFolder().toPath().resolve("gui/AuctionGUI.yml");
        Files.writeString(gui, Files.readString(gui).replace("ᴀᴜᴄᴛɪᴏɴ ʜᴏᴜsᴇ", "ᴍᴀʀᴋᴇᴛ"));
        // Moderator is not op and holds only azah.admin, yet still receives the reload notice.
        assertTrue(awaitMessage("Moderator", "Auto-reloaded: AuctionGUI.yml"));
        // The new title shows at once in the auction house, without a restart.
        assertTrue(printed("Admin /ah", "view Admin").contains("== ᴍᴀʀᴋᴇᴛ"));

        Path messages = plugin.getDataFolder().toPath().resolve("messages_en.yml");
        Files.writeString(messages, Files.readString(messages).replace("ʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ", "ɴᴏ ᴀᴄᴄᴇss"));
        assertTrue(awaitMessage("Moderator", "Auto-reloaded: messages_en.yml"));
        // Player lacks the permission, so the refusal shows the text just edited in
        // messages_en.yml.
        assertTrue(printed("Player /ahadmin").contains("[Player] ɴᴏ ᴀᴄᴄᴇss ᴛᴏ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));
    }
}
