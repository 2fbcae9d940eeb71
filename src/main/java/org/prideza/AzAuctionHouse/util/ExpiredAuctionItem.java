/*
 * Holds the details of an auction listing, including its seller, price, creation time and expiry
 * time, with every field fixed at construction. getItem hands out a clone, so callers cannot
 * change the stored stack through it.
 */
package org.prideza.AzAuctionHouse.util;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * Represents an expired auction item for recovery
 */
public class ExpiredAuctionItem {
    private final UUID itemUUID;
    private final UUID seller;
    private final ItemStack item;
    private final double price;
    private final long timestamp;
    private final long expirationTime;
    
    public ExpiredAuctionItem(UUID itemUUID, UUID seller, ItemStack item, double price, 
                             long timestamp, long expirationTime) {
        this.itemUUID = itemUUID;
        this.seller = seller;
        this.item = item;
        this.price = price;
        this.timestamp = timestamp;
        this.expirationTime = expirationTime;
    }
    
    public UUID getItemUUID() {
        return itemUUID;
    }
    
    public UUID getSeller() {
        return seller;
    }
    
    public ItemStack getItem() {
        // A fresh clone is returned on every call, so the stored item must be non-null and edits
        // made by the caller never reach it.
        return item.clone();
    }
    
    public double getPrice() {
        return price;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public long getExpirationTime() {
        return expirationTime;
    }
    
    public UUID getId() {
        return itemUUID; // Same as getItemUUID()
    }
}
