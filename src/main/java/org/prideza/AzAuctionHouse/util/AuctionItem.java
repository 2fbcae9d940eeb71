/*
 * Holds one auction listing that never changes after construction; isExpired and getTimeRemaining
 * compare expirationTime, an epoch-millisecond value, with System.currentTimeMillis() at each
 * call.
 */
package org.prideza.AzAuctionHouse.util;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * Represents an item listed on the auction house
 */
public class AuctionItem {
    private final UUID itemUUID;
    private final UUID seller;
    private final ItemStack item;
    private final double price;
    private final long timestamp;
    private final long expirationTime;
    
    public AuctionItem(UUID itemUUID, UUID seller, ItemStack item, double price, 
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
        // Returns a copy, so a caller that edits the stack (amount, meta) leaves the listing
        // unchanged; the constructor keeps the stack it was given without copying, so the code
        // that passed it in still shares it.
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
    
    /**
     * Check if this auction item has expired
     */
    public boolean isExpired() {
        // Strictly greater: at exactly expirationTime the item still counts as not expired.
        return System.currentTimeMillis() > expirationTime;
    }
    
    /**
     * Get time remaining in milliseconds
     */
    public long getTimeRemaining() {
        // Clamped at zero, so an item 5000 ms past expiry gives 0 rather than -5000.
        return Math.max(0, expirationTime - System.currentTimeMillis());
    }
}
