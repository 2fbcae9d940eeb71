/*
 * Tests /ahadmin import against real plugin folders under the working directory. It writes a
 * CrazyAuctions Data.yml with three listings and turns off the zAuctionHouse import. It also makes
 * the import run one item per batch. Then it checks the number of imported items, that a second
 * import adds no duplicates, the stored expiry times, and the reply for each source that cannot be
 * imported.
 */
package org.prideza.AzAuctionHouse;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Runs on the working directory (target/test-run), where /ahadmin import looks for plugins/ */
class ImportTest extends ServerHarness {

    /**
     * Paths are deleted in reverse order so that files come before their directories and each
     * directory is empty when it is deleted; a folder that does not exist is skipped.
     */
    private static void delete(File dir) throws IOException {
        if (dir.exists()) {
            try (Stream<Path> paths = Files.walk(dir.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test
    void importsCrazyAuctionsListingsAndRepliesWhenItCannot() throws IOException {
        // Folders from an earlier run are removed first, so listings from that run cannot change
        // the counts checked below.
        File home = new File("").getAbsoluteFile();
        delete(new File(home, "plugins/AzAuctionHouse"));
        delete(new File(home, "plugins/CrazyAuctions"));
        // The expiry time is 150 minutes from now, in epoch milliseconds, as the Time-Till-Expire
        // field holds it.
        long expires = System.currentTimeMillis() + 150 * 60_000L;
        Path data = home.toPath().resolve("plugins/CrazyAuctions/Data.yml");
        Files.createDirectories(data.getParent());
        // Two listings name Alice's UUID as the seller, and one of them has no amount, which is
        // expected to show as x1. The third names the seller as plain "Alice", and the test
        // expects only two items to be imported.
        Files.writeString(data, """
                Items:
                  '1': {Price: 250, Seller: %1$s, Time-Till-Expire: %2$d, Full-Time: %3$d, StoreID: a1, Biddable: false,
                    TopBidder: None, Item: {==: org.bukkit.inventory.ItemStack, type: DIAMOND, amount: 3}}
                  '2': {Price: 40.5, Seller: %1$s, Time-Till-Expire: %2$d, Full-Time: %3$d, StoreID: a2, Biddable: false,
                    TopBidder: None, Item: {==: org.bukkit.inventory.ItemStack, type: GOLD_INGOT}}
                  '3': {Price: 10, Seller: Alice, Time-Till-Expire: %2$d, Full-Time: %3$d, StoreID: a3, Biddable: false,
                    TopBidder: None, Item: {==: org.bukkit.inventory.ItemStack, type: EMERALD}}
                """.formatted(StandInPlayer.offlineUuid("Alice"), expires, expires + 86_400_000L));
        // The zAuctionHouse import is disabled, and the batch size and delay are set to 1 and
        // 1000, which the reply below expects to take about 1s for the two items.
        setting(home, "import-export.yml", "zAuctionHouse:\n    enabled: true", "zAuctionHouse:\n    enabled: false",
                "batch-size: 100\n  batch-delay: 50", "batch-size: 1\n  batch-delay: 1000");
        // Empty folders let each import case reach its own reply: a disabled import, no listings,
        // and an unsupported plugin.
        new File(home, "plugins/zAuctionHouse").mkdirs();
        new File(home, "plugins/AxAuctionHouse").mkdirs();
        new File(home, "plugins/OtherAuctions").mkdirs();
        start(home, true);
        run("join Alice", "join Admin op", "Admin /ahadmin import CrazyAuctions");
        assertTrue(awaitMessage("Admin", "ɪᴍᴘᴏʀᴛᴇᴅ 2 ɪᴛᴇᴍs ɪɴ 1s"), messages("Admin").toString());
        // Importing the same data a second time is expected to add 0 items.
        run("Admin /ahadmin import CrazyAuctions");
        assertTrue(awaitMessage("Admin", "ɪᴍᴘᴏʀᴛᴇᴅ 0 ɪᴛᴇᴍs"), messages("Admin").toString());

        String house = printed("Admin /ah", "view Admin");
        assertTrue(house.lines().anyMatch(line -> line.matches("\\d+: DIAMOND x3 .*Alice.*")), house);
        assertTrue(house.contains(": GOLD_INGOT x1 "), house);
        ConfigurationSection listings = YamlConfiguration.loadConfiguration(
                new File(plugin.getDataFolder(), "data/auctions.yml")).getConfigurationSection("auctions");
        for (String key : listings.getKeys(false)) {
            // Each stored expirationTime must be within a minute of the source's Time-Till-Expire.
            assertTrue(Math.abs(expires - listings.getLong(key + ".expirationTime")) < 60_000, key);
        }

        assertTrue(printed("Admin /ahadmin import Nowhere").contains("[Admin] Nowhere ᴡᴀs ɴᴏᴛ ғᴏᴜɴᴅ ɪɴ ᴛʜᴇ plugins ғᴏʟᴅᴇʀ."));
        run("Admin /ahadmin import OtherAuctions");
        assertTrue(awaitMessage("Admin", "OtherAuctions ɪs ɴᴏᴛ sᴜᴘᴘᴏʀᴛᴇᴅ"));
        run("Admin /ahadmin import zAuctionHouse");
        assertTrue(awaitMessage("Admin", "Import from zAuctionHouse is disabled"));
        run("Admin /ahadmin import AxAuctionHouse");
        assertTrue(awaitMessage("Admin", "ɴᴏ ʟɪsᴛɪɴɢs ғᴏᴜɴᴅ ғᴏʀ AxAuctionHouse"));
    }
}
