// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.plugin;

/** Services (such as Vault's Economy) that plug-ins provide to each other. */
public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The registration of highest priority, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);

    /** The provider of highest priority, or null. */
    <T> T getProvider(Class<T> service);
}
