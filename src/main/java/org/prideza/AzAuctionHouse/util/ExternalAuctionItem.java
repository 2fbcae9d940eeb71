/*
 * Carries one auction listing between this plugin and others: item, seller, price, creation and
 * expiry times in epoch milliseconds, the name of the source plugin, and an optional server and
 * world. Items go in through the constructors or fromAuctionItem and come out through
 * toAuctionItem. Expiry checks compare against the current clock on each call. Identity rests on
 * the item UUID alone.
 */
package org.prideza.AzAuctionHouse.util;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * Represents an auction item from external plugins
 */
public class ExternalAuctionItem {
    
    private final UUID itemUUID;
    private final UUID sellerUUID;
    private final String sellerName;
    private final ItemStack itemStack;
    private final double price;
    private final long timestamp;
    private final long expirationTime;
    /**
     * Source plugin label; fromAuctionItem sets it to "AzAuctionHouse", and toAuctionItem drops
     * it.
     */
    private final String originalPlugin;
    private final String server;
    private final String world;
    
    /**
     * Create ExternalAuctionItem for plugin integration
     */
    public ExternalAuctionItem(UUID itemUUID, UUID sellerUUID, String sellerName, ItemStack itemStack, 
                              double price, long timestamp, long expirationTime, String originalPlugin) {
        // The short form leaves server and world null, so getServer and getWorld return null for
        // such items.
        this(itemUUID, sellerUUID, sellerName, itemStack, price, timestamp, expirationTime, originalPlugin, null, null);
    }
    
    /**
     * Create ExternalAuctionItem with server and world information
     */
    public ExternalAuctionItem(UUID itemUUID, UUID sellerUUID, String sellerName, ItemStack itemStack, 
                              double price, long timestamp, long expirationTime, String originalPlugin,
                              String server, String world) {
        this.itemUUID = itemUUID;
        this.sellerUUID = sellerUUID;
        this.sellerName = sellerName;
        // Stored as given, with no copy here; only the getter clones it.
        this.itemStack = itemStack;
        this.price = price;
        this.timestamp = timestamp;
        this.expirationTime = expirationTime;
        this.originalPlugin = originalPlugin;
        this.server = server;
        this.world = world;
    }
    
    public UUID getItemUUID() {
        return itemUUID;
    }
    
    public UUID getSellerUUID() {
        return sellerUUID;
    }
    
    public String getSellerName() {
        return sellerName;
    }
    
    public ItemStack getItemStack() {
        // Null-safe copy, so an item built without a stack yields null instead of throwing.
        return itemStack != null ? itemStack.clone() : null;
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
    
    public String getOriginalPlugin() {
        return originalPlugin;
    }
    
    public String getServer() {
        return server;
    }
    
    public String getWorld() {
        return world;
    }
    
    /**
     * Check if this auction item has expired
     */
    public boolean isExpired() {
        // Strictly later than expiry counts as expired; at exactly expirationTime this is still
        // false, while getTimeRemaining already gives 0.
        return System.currentTimeMillis() > expirationTime;
    }
    
    /**
     * Get time remaining in milliseconds
     */
    public long getTimeRemaining() {
        // Clamped at zero: with expiry at 10,000 and the clock at 7,500 this gives 2,500, and at
        // 12,000 it gives 0 rather than -2,000.
        return Math.max(0, expirationTime - System.currentTimeMillis());
    }
    
    /**
     * Convert to AuctionItem for internal use
     */
    public AuctionItem toAuctionItem() {
        // Only the six shared fields carry over; sellerName, originalPlugin, server and world are
        // lost in the conversion.
        return new AuctionItem(
            itemUUID,
            sellerUUID,
            itemStack,
            price,
            timestamp,
            expirationTime
        );
    }
    
    /**
     * Create ExternalAuctionItem from AuctionItem
     */
    public static ExternalAuctionItem fromAuctionItem(AuctionItem auctionItem, String sellerName) {
        // Uses the short constructor, so the result has a null server and world, and the seller
        // name must come from the caller.
        return new ExternalAuctionItem(
            auctionItem.getItemUUID(),
            auctionItem.getSeller(),
            sellerName,
            auctionItem.getItem(),
            auctionItem.getPrice(),
            auctionItem.getTimestamp(),
            auctionItem.getExpirationTime(),
            "AzAuctionHouse"
        );
    }
    
    @Override
    public String toString() {
        return "ExternalAuctionItem{" +
                "itemUUID=" + itemUUID +
                ", sellerUUID=" + sellerUUID +
                ", sellerName='" + sellerName + '\'' +
                ", price=" + price +
                ", timestamp=" + timestamp +
                ", expirationTime=" + expirationTime +
                ", originalPlugin='" + originalPlugin + '\'' +
                ", server='" + server + '\'' +
                ", world='" + world + '\'' +
                '}';
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ExternalAuctionItem that = (ExternalAuctionItem) obj;
        // Equality uses only the item UUID, so two instances with the same UUID but different
        // prices or sellers are equal, which matches hashCode below.
        return Objects.equals(itemUUID, that.itemUUID);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(itemUUID);
    }
}
