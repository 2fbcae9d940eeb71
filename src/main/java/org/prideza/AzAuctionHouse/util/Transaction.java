/*
 * Records one completed sale (seller, buyer, price, item and timestamp) that cannot change;
 * getItem hands out a copy, while the constructor keeps the stack it was given without copying.
 */
package org.prideza.AzAuctionHouse.util;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * A completed sale between a seller and a buyer
 */
public class Transaction {
    private final UUID sellerId;
    private final UUID buyerId;
    private final double price;
    private final ItemStack item;
    private final long timestamp;

    public Transaction(UUID sellerId, UUID buyerId, double price, ItemStack item, long timestamp) {
        this.sellerId = sellerId;
        this.buyerId = buyerId;
        this.price = price;
        this.item = item;
        this.timestamp = timestamp;
    }

    public UUID getSellerId() {
        return sellerId;
    }

    public UUID getBuyerId() {
        return buyerId;
    }

    public double getPrice() {
        return price;
    }

    public ItemStack getItem() {
        return item.clone();
    }

    public long getTimestamp() {
        return timestamp;
    }
}
