/*
 * Covers buying a listing from the auction house: the confirmed purchase, fast buy, and each
 * refusal. Before every test, Seller lists three diamonds for 100 over one hour and the operator
 * Buyer holds 500. The tests then check the chat replies, the inventories and the balances.
 */
package org.prideza.AzAuctionHouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Buy, fast buy and the purchase's refusals */
class BuyTest extends ServerHarness {

    @BeforeEach
    void listing() {
        start();
        run("join Seller", "join Buyer op", "money Buyer 500");
        sell("Seller", "DIAMOND 3", "100 1h");
    }

    @Test
    void confirmedPurchaseMovesMoneyAndItem() {
        // Clicking the listing in slot 0 opens a confirmation screen that shows the item in slot
        // 13; slot 11 confirms.
        String confirmation = printed("Buyer /ah", "click Buyer 0", "view Buyer");
        assertTrue(confirmation.contains("== ᴄᴏɴғɪʀᴍ ᴘᴜʀᴄʜᴀsᴇ"), confirmation);
        assertTrue(confirmation.contains("13: DIAMOND x3"), confirmation);

        String bought = printed("click Buyer 11", "inv Buyer", "money Buyer", "money Seller");
        assertTrue(bought.contains("[Buyer] Purchase successful!"), bought);
        assertTrue(bought.contains("[Seller] Your item has been sold!"), bought);
        assertTrue(bought.contains("0: DIAMOND x3"), bought);
        // 500 minus the 100 price leaves 400, and the seller receives the full 100.
        assertTrue(bought.contains("Buyer has 400.00"), bought);
        assertTrue(bought.contains("Seller has 100.00"), bought);
        // After one tick the sold listing is expected to be gone from the house.
        assertFalse(printed("wait 1", "Buyer /ah", "view Buyer").contains("DIAMOND"));

        sell("Seller", "COMPASS 1", "50");
        assertTrue(printed("Buyer /ah", "click Buyer 0", "click Buyer 11", "inv Buyer").contains("COMPASS x1"));
    }

    @Test
    void fastBuyBuysOnALeftClick() {
        // Seller is not an operator and lacks the permission for toggle; Buyer has it.
        assertTrue(printed("Seller /ah toggle").contains("[Seller] ʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ"));
        assertTrue(printed("Buyer /ah toggle").contains("[Buyer] ғᴀsᴛʙᴜʏ ᴇɴᴀʙʟᴇᴅ!"));

        // With fast buy on, one click on the listing buys it with no confirmation screen.
        String bought = printed("Buyer /ah", "click Buyer 0", "inv Buyer", "money Seller");
        assertTrue(bought.contains("[Buyer] Purchase successful!"), bought);
        assertTrue(bought.contains("0: DIAMOND x3"), bought);
        assertTrue(bought.contains("Seller has 100.00"), bought);

        // raw slot 81: the diamonds in the buyer's own hand, not the listing in the screen's slot 0
        sell("Seller", "BREAD 1", "50");
        // Seller is still at 100.00 from the diamonds, which shows the bread was not bought.
        assertTrue(printed("Buyer /ah", "click Buyer 81", "money Seller").contains("Seller has 100.00"));
    }

    @Test
    void refusesOwnListingMissingMoneyFullInventoryAndGoneListing() {
        // A seller clicking their own listing is refused before any confirmation screen opens.
        assertTrue(printed("Seller /ah", "click Seller 0").contains("[Seller] ⛔ ʏᴏᴜ ᴄᴀɴɴᴏᴛ ʙᴜʏ ʏᴏᴜʀ ᴏᴡɴ ʟɪsᴛᴇᴅ ɪᴛᴇᴍs!"));

        run("money Buyer 50");
        // 50 is below the 100 price, so confirming is refused.
        assertTrue(printed("Buyer /ah", "click Buyer 0", "click Buyer 11").contains("[Buyer] You don't have enough money!"));

        // Together with the loop, 36 stacks of 64 stone fill all 36 main inventory slots.
        run("money Buyer 500", "give Buyer STONE 64");
        for (int i = 0; i < 35; i++) {
            run("give Buyer STONE 64");
        }
        assertTrue(printed("wait 1", "Buyer /ah", "click Buyer 0", "click Buyer 11").contains("[Buyer] Your inventory is full!"));

        // Buyer opens the confirmation, then Other buys the same listing first. Buyer's later
        // confirmation must fail and leave Buyer's 500 untouched.
        run("join Other", "money Other 500", "wait 1", "Buyer /ah", "click Buyer 0", "Other /ah", "click Other 0", "click Other 11");
        String gone = printed("click Buyer 11", "money Buyer");
        assertTrue(gone.contains("[Buyer] ᴘᴜʀᴄʜᴀsᴇ ғᴀɪʟᴇᴅ!"), gone);
        assertTrue(gone.contains("Buyer has 500.00"), gone);
    }
}
