// Stand-in for Vault's API (stubs/): only what AzAuctionHouse calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy, provided through the services manager by an economy plug-in. */
public interface Economy {
    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
