/*
 * Checks that listings and expired items are kept across server restarts, that old expired items
 * are removed, and that /ahadmin clear removes both kinds for good. restartWithExpiry restarts the
 * server with the given listings set to have expired that long ago. server.tick(20) gives the
 * scheduled expiry cleanup time to run.
 */
package org.prideza.AzAuctionHouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PersistenceTest extends ServerHarness {

    /**
     * One hour in milliseconds, the unit the expiry times are given in.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    void listingsSurviveARestartWithTheNameOfTheirSeller() {
        start();
        run("join Alice");
        // Alice has quit before the restart, so the seller's name must come from stored data, not
        // from an online player.
        sell("Alice", "DIAMOND 3", "100 1h");
        run("quit Alice");
        server.stop();
        start();
        String house = printed("join Bob", "Bob /ah", "view Bob");
        assertTrue(house.lines().anyMatch(line -> line.startsWith("0: DIAMOND x3") && line.contains("Alice")), house);
    }

    @Test
    void listingsPastTheirTimeMoveToExpiredItemsOnceAndOldOnesGo() throws IOException {
        start();
        run("join Alice");
        sell("Alice", "DIAMOND", "100 1h");
        sell("Alice", "GOLD_INGOT", "50 1h");
        // DIAMOND expired one hour ago and GOLD_INGOT 40 days ago.
        restartWithExpiry(Map.of("DIAMOND", HOUR, "GOLD_INGOT", 40 * 24 * HOUR));
        run("join Alice");
        // 20 ticks reach the first run of the cleanup task, which Main schedules with a 20-tick
        // delay.
        server.tick(20);
        assertTrue(messages("Alice").contains("One of your auction items has expired!"), messages("Alice").toString());

        server.stop();
        start();
        String expired = printed("join Alice", "Alice /ah expired", "view Alice");
        // Only DIAMOND is expected among the expired items after the restart; the 40-day-old
        // GOLD_INGOT is gone, and DIAMOND is no longer listed in the house.
        assertEquals(1, expired.lines().filter(line -> line.matches("\\d+: DIAMOND.*")).count(), expired);
        assertFalse(expired.contains("GOLD_INGOT"), expired);
        assertFalse(printed("Alice /ah", "view Alice").contains("DIAMOND"));
    }

    @Test
    void clearRemovesListingsAndExpiredItemsForGood() throws IOException {
        start();
        run("join Alice");
        sell("Alice", "DIAMOND", "100 1h");
        restartWithExpiry(Map.of("DIAMOND", HOUR));
        run("join Alice", "join Admin op");
        server.tick(20);
        sell("Alice", "GOLD_INGOT", "50 1h");
        // The count of 1 is the fresh GOLD_INGOT listing; DIAMOND had already moved to the expired
        // items, which clear also removes.
        assertTrue(printed("Admin /ahadmin clear").contains("[Admin] ᴄʟᴇᴀʀᴇᴅ 1 ʟɪsᴛɪɴɢs ᴀɴᴅ ᴀʟʟ ᴇxᴘɪʀᴇᴅ ɪᴛᴇᴍs."));

        server.stop();
        start();
        String after = printed("join Alice", "Alice /ah", "view Alice", "Alice /ah expired", "view Alice");
        // Neither item is expected after the restart, either in the house or among the expired
        // items.
        assertFalse(after.contains("DIAMOND") || after.contains("GOLD_INGOT"), after);
    }
}
