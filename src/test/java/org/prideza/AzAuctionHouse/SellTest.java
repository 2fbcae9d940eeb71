/*
 * Each test starts the server with Seller and Buyer online and checks the text printed by view,
 * inv and chat. The tests cover how a listing shows and how its time left refreshes. They also
 * cover the sell confirmation, with confirm on slot 11 and cancel on slot 15, and the message for
 * each refused sale.
 */
package org.prideza.AzAuctionHouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Browse, sell and the sale's refusals */
class SellTest extends ServerHarness {

    @BeforeEach
    void players() {
        start();
        run("join Seller", "join Buyer");
    }

    @Test
    void listingShowsWithPriceSellerAndTimeLeftAndRefreshes() throws InterruptedException {
        sell("Seller", "DIAMOND 3", "100 1h");
        String house = printed("Buyer /ah", "view Buyer");

        assertTrue(house.contains("== ᴀᴜᴄᴛɪᴏɴ ʜᴏᴜsᴇ - Page 1"), house);
        // Under a second has passed since the 1h listing, so the time left starts with 59m 5,
        // which matches 59m 50s to 59m 59s.
        assertTrue(house.contains("0: DIAMOND x3 |  | ᴘʀɪᴄᴇ: 100 | sᴇʟʟᴇʀ: Seller | ᴛɪᴍᴇ ʟᴇғᴛ: 59m 5"), house);
        // These are the buttons on the bottom row of the 54-slot page, slots 45 to 53; slot 51 is
        // not checked.
        for (String button : new String[] {"45: COMPASS", "46: HOPPER", "47: HOPPER", "48: RED_SHULKER_BOX",
                "49: REPEATER", "50: LIME_SHULKER_BOX", "52: RED_SHULKER_BOX", "53: ENDER_CHEST"}) {
            assertTrue(house.contains(button), button);
        }

        // Sleeping over a second makes the seconds of the time left change, so the slot 0 line
        // before and after must differ.
        Thread.sleep(1100);
        String refreshed = printed("wait 1", "view Buyer");
        assertFalse(refreshed.lines().filter(line -> line.startsWith("0: ")).findFirst().orElseThrow()
            .equals(house.lines().filter(line -> line.startsWith("0: ")).findFirst().orElseThrow()), refreshed);
    }

    @Test
    void confirmationListsTheItemAndCancelListsNothing() {
        // A price of 1.5k shows as 1.5K, and a duration of 2h shows as "2 hours", on the item in
        // slot 13.
        String confirmation = printed("give Seller DIAMOND 3", "Seller /ah sell 1.5k 2h", "view Seller");
        assertTrue(confirmation.contains("13: DIAMOND x3 |  | ▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬ | ᴘʀɪᴄᴇ: 1.5K | ᴅᴜʀᴀᴛɪᴏɴ: 2 hours"), confirmation);

        // Clicking slot 11 confirms the sale. The diamonds leave inventory slot 0, the seller gets
        // a message, and the other player gets both a chat line and an action bar line.
        String listed = printed("click Seller 11", "inv Seller");
        assertFalse(listed.contains("0: DIAMOND"), listed);
        assertTrue(listed.contains("[Seller] Item listed for sale!"), listed);
        assertTrue(listed.contains("[Buyer] Seller ʟɪsᴛᴇᴅ diamond ғᴏʀ 1.5K!"), listed);
        assertTrue(listed.contains("[Buyer action bar] ✿ Seller selling 3 of Diamond for 1.5K [/ah]"), listed);

        // Clicking slot 15 cancels the sale, so the stone stays in the inventory and never reaches
        // the house.
        run("give Seller STONE 1", "Seller /ah sell 5", "click Seller 15");
        assertTrue(printed("inv Seller").contains("0: STONE x1"));
        assertTrue(printed("Buyer /ah", "view Buyer").contains("0: DIAMOND x3"));
        assertFalse(printed("view Buyer").contains("STONE"));
    }

    @Test
    void refusesBadSales() {
        assertTrue(printed("Seller /ah sell 10").contains("ʏᴏᴜ ᴍᴜsᴛ ʜᴏʟᴅ ᴀɴ ɪᴛᴇᴍ ɪɴ ʏᴏᴜʀ ʜᴀɴᴅ ᴛᴏ sᴇʟʟ ɪᴛ."));
        run("give Seller DIAMOND 1");
        // Each refusal that follows has its own message: a missing price, zero, over 1B (2b), an
        // unknown unit (5x), and 2w, which is 336h and over the 168h limit.
        assertTrue(printed("Seller /ah sell").contains("ᴘʟᴇᴀsᴇ sᴘᴇᴄɪғʏ ᴀ ᴘʀɪᴄᴇ"));
        assertTrue(printed("Seller /ah sell 0").contains("ᴛʜᴇ ᴘʀɪᴄᴇ ᴍᴜsᴛ ʙᴇ ɢʀᴇᴀᴛᴇʀ ᴛʜᴀɴ 0."));
        assertTrue(printed("Seller /ah sell 2b").contains("ᴛʜᴇ ᴘʀɪᴄᴇ ᴍᴜsᴛ ɴᴏᴛ ʙᴇ ɢʀᴇᴀᴛᴇʀ ᴛʜᴀɴ 1B."));
        assertTrue(printed("Seller /ah sell 10 5x").contains("ɪɴᴠᴀʟɪᴅ ᴅᴜʀᴀᴛɪᴏɴ"));
        assertTrue(printed("Seller /ah sell 10 2w").contains("ᴅᴜʀᴀᴛɪᴏɴ ᴍᴜsᴛ ʙᴇ ʙᴇᴛᴡᴇᴇɴ 1ᴍɪɴ ᴀɴᴅ 168ʜ."));
        // A price that is not a number gets the usage line instead.
        assertTrue(printed("Seller /ah sell ten").contains("[Seller] /ah sell <price> [duration]"));

        // The azah.sell.1 permission caps the seller at one listing; the 90s diamond sale uses it,
        // so the stone is refused.
        run("perm Seller azah.sell.1", "Seller /ah sell 10 90s", "click Seller 11", "give Seller STONE 1");
        assertTrue(printed("Seller /ah sell 10").contains("ʏᴏᴜ ᴄᴀɴ sᴇʟʟ ᴀ ᴍᴀxɪᴍᴜᴍ ᴏғ 1 ɪᴛᴇᴍs ᴀᴛ ᴛʜᴇ sᴀᴍᴇ ᴛɪᴍᴇ."));
        // Slot 0 of the house still holds the diamond, so the refused stone was never listed.
        assertEquals("DIAMOND", printed("Buyer /ah", "view Buyer").lines()
            .filter(line -> line.startsWith("0: ")).findFirst().orElseThrow().split(" ")[1]);
    }
}
