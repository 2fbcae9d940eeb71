/*
 * Starts the plug-in with an economy, then checks that /ah opens the auction house for a joined
 * player and is refused from the console.
 */
package org.prideza.AzAuctionHouse;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ServerHarness {

    @Test
    void enablesAndOpensTheAuctionHouseToPlayersOnly() {
        start();
        assertTrue(plugin.isEnabled());

        assertTrue(printed("join Seller", "Seller /ah", "view Seller").contains("== ᴀᴜᴄᴛɪᴏɴ ʜᴏᴜsᴇ"));
        assertTrue(printed("/ah").contains("[Console] ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ ᴄᴀɴ ᴏɴʟʏ ʙᴇ ᴇxᴇᴄᴜᴛᴇᴅ ʙʏ ᴘʟᴀʏᴇʀs."));
    }
}
