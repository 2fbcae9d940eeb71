/*
 * Covers the shulker preview, cancelling from "my listings" and claiming expired items. Before
 * every test the operator Seller and Buyer, who holds 1000, join the server. The tests click
 * through the inventory screens by slot number and check the titles, the slot contents, the chat
 * and action-bar replies and the inventories.
 */
package org.prideza.AzAuctionHouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Shulker preview, my listings, expired items */
class ListingsTest extends ServerHarness {

    @BeforeEach
    void players() {
        start();
        run("join Seller op", "join Buyer", "money Buyer 1000");
    }

    /**
     * Returns the first line of a view for the given slot, such as "13: ...", or "" when that slot
     * is empty.
     */
    private String slot(String view, int slot) {
        return view.lines().filter(line -> line.startsWith(slot + ": ")).findFirst().orElse("");
    }

    @Test
    void shulkerPreviewShowsContentsAndBuysThroughTheConfirmation() {
        sell("Seller", "SHULKER_BOX 1 contents=DIAMOND:5,BREAD:3", "300");
        // A right click on a shulker listing opens its contents as a preview instead of the
        // confirmation screen.
        String preview = printed("Buyer /ah", "click Buyer 0 right", "view Buyer");
        assertTrue(preview.contains("== sʜᴜʟᴋᴇʀ ᴘʀᴇᴠɪᴇᴡ"), preview);
        assertTrue(preview.contains("0: DIAMOND x5") && preview.contains("1: BREAD x3"), preview);

        String taken = printed("click Buyer 0", "view Buyer", "inv Buyer");
        // Clicking an item in the preview only shows the preview-mode action bar; the diamonds
        // stay in the preview and never reach the buyer's inventory.
        assertTrue(taken.contains("[Buyer action bar] 👁️ ᴘʀᴇᴠɪᴇᴡ ᴍᴏᴅᴇ"), taken);
        assertTrue(taken.contains("0: DIAMOND x5"), taken);
        assertFalse(taken.substring(taken.indexOf("Buyer's inventory")).contains("DIAMOND"), taken);

        // Slot 49 of the preview returns to the house.
        assertTrue(printed("click Buyer 49", "wait 1", "view Buyer").contains("== ᴀᴜᴄᴛɪᴏɴ ʜᴏᴜsᴇ"));
        // Slot 51 of the preview opens the confirmation, and slot 11 there completes the purchase.
        String bought = printed("click Buyer 0 right", "click Buyer 51", "wait 1", "click Buyer 11", "inv Buyer");
        assertTrue(bought.contains("[Buyer] Purchase successful!"), bought);
        assertTrue(bought.contains("0: SHULKER_BOX x1"), bought);
    }

    @Test
    void cancelsTheListingClickedOnTheSecondPage() {
        // 46 listings are one more than the 45 listing slots of a page, so page 2 holds a single
        // listing.
        for (int i = 1; i <= 46; i++) {
            sell("Seller", "STONE 1", String.valueOf(i));
        }
        // Slot 53 opens "my listings" and slot 51 goes to its next page.
        String page2 = printed("Seller /ah", "click Seller 53", "wait 1", "click Seller 51", "wait 1", "view Seller");
        assertTrue(page2.contains("== ᴍʏ ʟɪsᴛɪɴɢs - Page 2"), page2);
        // The price is captured from the view, so the check does not depend on which listing lands
        // on page 2.
        String price = slot(page2, 0).replaceAll(".*ᴘʀɪᴄᴇ: (\\d+).*", "$1");

        String confirmation = printed("click Seller 0", "wait 1", "view Seller");
        // The confirmation must show the listing that was clicked on page 2, not the one in the
        // same slot on page 1.
        assertTrue(slot(confirmation, 13).endsWith("ᴘʀɪᴄᴇ: " + price), confirmation);

        String cancelled = printed("click Seller 29", "inv Seller", "wait 1", "view Seller");
        assertTrue(cancelled.contains("[Seller] ɪᴛᴇᴍ ᴄᴀɴᴄᴇʟʟᴇᴅ ᴀɴᴅ ʀᴇᴛᴜʀɴᴇᴅ ᴛᴏ ʏᴏᴜʀ ɪɴᴠᴇɴᴛᴏʀʏ!"), cancelled);
        assertTrue(cancelled.contains("0: STONE x1"), cancelled);
        // One of the 46 listings was cancelled, leaving 45 active.
        assertEquals(1, printed("Seller /ah info").lines().filter(line -> line.contains("Active Auctions: 45")).count());
        assertTrue(printed("click Seller 53", "wait 1", "view Seller").contains("== ᴀᴜᴄᴛɪᴏɴ ʜᴏᴜsᴇ"));
    }

    @Test
    void cancelWithAFullInventoryDropsTheItemAtTheFeet() {
        sell("Seller", "EMERALD 2", "10");
        // 36 full stacks of stone leave no free slot, so the cancelled emeralds must drop into the
        // world.
        for (int i = 0; i < 36; i++) {
            run("give Seller STONE 64");
        }
        String dropped = printed("Seller /ah", "click Seller 53", "wait 1", "click Seller 0", "wait 1", "click Seller 29");
        assertTrue(dropped.contains("[Seller] ɪᴛᴇᴍ ᴄᴀɴᴄᴇʟʟᴇᴅ! ɪᴛᴇᴍ ᴅʀᴏᴘᴘᴇᴅ ᴀs ɪɴᴠᴇɴᴛᴏʀʏ ɪs ғᴜʟʟ."), dropped);
        assertEquals("EMERALD", server.getWorld().getDrops().get(0).getType().name());
    }

    @Test
    void expiredItemsComeBackOneByOneOrAllAtOnce() throws IOException {
        sell("Seller", "DIAMOND 1", "10");
        sell("Seller", "BREAD 2", "10");
        sell("Seller", "STONE 3", "10");
        // Each listing is given a time 60 000 ms in the past, which the view is expected to show
        // as "1 minute ago".
        restartWithExpiry(Map.of("DIAMOND", 60_000L, "BREAD", 60_000L, "STONE", 60_000L));
        run("join Seller", "wait 2");

        String expired = printed("Seller /ah expired", "view Seller");
        assertTrue(expired.contains("== ᴇxᴘɪʀᴇᴅ ɪᴛᴇᴍs - Page 1"), expired);
        assertTrue(slot(expired, 0).contains("Expired on: 1 minute ago"), expired);
        assertEquals(3, expired.lines().filter(line -> line.contains("Original price: 10")).count(), expired);

        // Clicking one expired item claims it, which leaves 2 of the 3.
        String one = printed("click Seller 0", "wait 1", "inv Seller", "view Seller");
        assertEquals(2, one.lines().filter(line -> line.contains("Original price: 10")).count(), one);
        // Slot 52 of the house opens the expired items and slot 53 claims the 2 that remain.
        String all = printed("Seller /ah", "click Seller 52", "wait 1", "click Seller 53", "inv Seller");
        assertTrue(all.contains("[Seller] Claimed 2 expired items."), all);
        assertTrue(all.contains("DIAMOND x1") && all.contains("BREAD x2") && all.contains("STONE x3"), all);
        // With nothing left to claim, the claim-all button only replies.
        assertTrue(printed("Seller /ah expired", "click Seller 53").contains("[Seller] You have no expired items to claim."));
    }
}
