/*
 * Covers the auction house's sort button, category filter, chat search and paging. Seller, an
 * operator, lists items whose order, category or number sets up each case. Buyer then clicks the
 * control slots from 45 upward, and the tests check the titles and the listings in slots 0 to 44.
 */
package org.prideza.AzAuctionHouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Sort, filter, search, pages */
class NavigationTest extends ServerHarness {

    @BeforeEach
    void players() {
        start();
        run("join Seller op", "join Buyer");
    }

    /**
     * The regex matches slots 0 to 44 only, the listing area, so the control buttons from 45 up
     * are not counted.
     */
    private long listings(String view) {
        return view.lines().filter(line -> line.matches("([0-9]|[1-3][0-9]|4[0-4]): .*")).count();
    }

    private String firstListing(String view) {
        return view.lines().filter(line -> line.startsWith("0: ")).findFirst().orElse("");
    }

    @Test
    void sortButtonCyclesTheOrders() {
        sell("Seller", "STONE 1", "10");
        sell("Seller", "DIAMOND 1", "5");
        sell("Seller", "BREAD 1", "20");

        // The default order is newest first, so BREAD, which was sold last, comes first.
        assertTrue(firstListing(printed("Buyer /ah", "wait 1", "view Buyer")).contains("BREAD"));
        String oldest = printed("click Buyer 46", "wait 1", "view Buyer");
        assertTrue(oldest.contains("46: HOPPER x1 \"sᴏʀᴛ: ᴏʟᴅᴇsᴛ ғɪʀsᴛ\""), oldest);
        // A left click on slot 46 moves to the next order, oldest first, which puts STONE first.
        assertTrue(firstListing(oldest).contains("STONE"), oldest);
        // Reopening /ah is expected to keep the chosen order.
        String reopened = printed("Buyer /ah", "view Buyer");
        assertTrue(reopened.contains("0: STONE") && reopened.contains("1: DIAMOND") && reopened.contains("2: BREAD"), reopened);
        // The next left click is expected to sort by highest price, so BREAD at 20 comes first;
        // one more click puts DIAMOND at 5 first.
        assertTrue(firstListing(printed("click Buyer 46", "wait 1", "view Buyer")).contains("BREAD x1 |  | ᴘʀɪᴄᴇ: 20"));
        assertTrue(firstListing(printed("click Buyer 46", "wait 1", "view Buyer")).contains("DIAMOND"));
        // A right click is expected to go back one order, to highest price, which the button's
        // lore marks with ▶.
        String back = printed("click Buyer 46 right", "wait 1", "view Buyer");
        assertTrue(back.contains("\"sᴏʀᴛ: ʜɪɢʜᴇsᴛ ᴘʀɪᴄᴇ\" |  | ᴄᴜʀʀᴇɴᴛ: ʜɪɢʜᴇsᴛ ᴘʀɪᴄᴇ |  | ᴏʀᴅᴇʀs: |   ɴᴇᴡᴇsᴛ ғɪʀsᴛ |   ᴏʟᴅᴇsᴛ ғɪʀsᴛ | ▶ ʜɪɢʜᴇsᴛ ᴘʀɪᴄᴇ"), back);
    }

    @Test
    void filterShowsOneCategory() {
        sell("Seller", "DIAMOND_PICKAXE 1", "10");
        sell("Seller", "BOW 1", "10");
        sell("Seller", "DIAMOND 1", "10");
        sell("Seller", "IRON_INGOT 1", "10");
        sell("Seller", "ENCHANTED_BOOK 1", "10");

        // Slot 47 opens the filter menu; in this test slots 2, 4, 7, 6 and 0 pick tools, weapons,
        // the crafting group, books and all items.
        assertTrue(printed("Buyer /ah", "click Buyer 47", "view Buyer").contains("== ⚙ Filter Items"));
        String tools = printed("click Buyer 2", "wait 1", "view Buyer");
        assertTrue(tools.contains("0: DIAMOND_PICKAXE"), tools);
        assertEquals(1, listings(tools), tools);
        // Reopening /ah is expected to keep the chosen filter.
        assertEquals(1, listings(printed("Buyer /ah", "view Buyer")));

        String weapons = printed("click Buyer 47", "click Buyer 4", "wait 1", "view Buyer");
        assertTrue(weapons.contains("0: BOW") && listings(weapons) == 1, weapons);
        String crafting = printed("click Buyer 47", "click Buyer 7", "wait 1", "view Buyer");
        // Both IRON_INGOT and DIAMOND belong to this group; IRON_INGOT was sold later, so with
        // newest first it comes first.
        assertTrue(crafting.contains("0: IRON_INGOT") && crafting.contains("1: DIAMOND x1") && listings(crafting) == 2, crafting);
        String books = printed("click Buyer 47", "click Buyer 6", "wait 1", "view Buyer");
        assertTrue(books.contains("0: ENCHANTED_BOOK") && listings(books) == 1, books);

        // With all items shown and newest first, DIAMOND_PICKAXE, the first of the five sold, is
        // expected in slot 4.
        assertTrue(printed("click Buyer 47", "click Buyer 0", "wait 1", "view Buyer").contains("4: DIAMOND_PICKAXE"));
    }

    @Test
    void searchFindsByEnchantmentAndKeepsTheResults() {
        // The sword is enchanted with DAMAGE_ALL; the test expects a search for "sharpness" to
        // find it and not the plain IRON_SWORD.
        sell("Seller", "DIAMOND_SWORD 1 name=Blade ench=DAMAGE_ALL:5", "100");
        sell("Seller", "IRON_SWORD 1", "50");

        String prompt = printed("Buyer /ah", "click Buyer 45");
        assertTrue(prompt.contains("[Buyer] Type the name of the item you want to search for in chat"), prompt);

        String results = printed("chat Buyer sharpness", "wait 2", "view Buyer");
        assertTrue(results.contains("Found 1 items matching your search."), results);
        assertTrue(results.contains("== sᴇᴀʀᴄʜ ʀᴇsᴜʟᴛs"), results);
        assertTrue(results.contains("0: DIAMOND_SWORD x1 \"Blade\""), results);
        assertFalse(results.contains("IRON_SWORD"), results);
        // Search input typed in chat is not expected to reach other players.
        assertFalse(results.contains("[Seller] <Buyer> sharpness"), results);

        String none = printed("click Buyer 45", "chat Buyer emerald");
        assertTrue(none.contains("[Buyer] No items found matching your search."), none);
        // Typing "cancel" ends the search and returns to page 1 of the house.
        assertTrue(printed("Buyer /ah", "click Buyer 45", "chat Buyer cancel", "wait 1", "view Buyer").contains("== ᴀᴜᴄᴛɪᴏɴ ʜᴏᴜsᴇ - Page 1"));
    }

    @Test
    void pagesGoForwardAndBackInTheHouseAndInMyListings() {
        // 91 listings at 45 per page fill pages 1 and 2 with 90. Page 3 holds only the first one
        // sold, priced 1, because the order is newest first.
        for (int i = 1; i <= 91; i++) {
            sell("Seller", "STONE 1", String.valueOf(i));
        }
        // Slot 50 moves to the next page; two clicks reach page 3.
        run("Buyer /ah", "click Buyer 50", "wait 1", "click Buyer 50", "wait 1");
        String third = printed("view Buyer");
        assertTrue(third.contains("== ᴀᴜᴄᴛɪᴏɴ ʜᴏᴜsᴇ - Page 3"), third);
        assertTrue(firstListing(third).contains("ᴘʀɪᴄᴇ: 1 |"), third);
        assertTrue(third.contains("50: LIME_SHULKER_BOX x1 \"ɴᴇxᴛ ᴘᴀɢᴇ ▶\""), third);
        // From page 3, clicking slots 48 and 49 is expected to end on page 2.
        assertTrue(printed("click Buyer 48", "wait 1", "click Buyer 49", "wait 1", "view Buyer").contains("== ᴀᴜᴄᴛɪᴏɴ ʜᴏᴜsᴇ - Page 2"));

        // In "my listings", reached through slot 53, slot 51 is clicked first; slot 50 is then
        // expected to show page 2 and slot 49 page 1.
        run("Seller /ah", "click Seller 53", "wait 1", "click Seller 51", "wait 1");
        assertTrue(printed("click Seller 50", "wait 1", "view Seller").contains("== ᴍʏ ʟɪsᴛɪɴɢs - Page 2"));
        assertTrue(printed("click Seller 49", "wait 1", "view Seller").contains("== ᴍʏ ʟɪsᴛɪɴɢs - Page 1"));
    }
}
