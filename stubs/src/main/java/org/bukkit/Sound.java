// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit;

/** The real sound names sounds.yml uses. */
public enum Sound {
    BLOCK_CHEST_OPEN,
    BLOCK_LEVER_CLICK,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO,
    ITEM_BOOK_PAGE_TURN,
    UI_BUTTON_CLICK
}
