// Stand-in server (stubs/): the services manager (Vault's Economy is looked up here).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

final class StandInServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new LinkedHashMap<>();

    @Override
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> registered = providers.computeIfAbsent(service, s -> new ArrayList<>());
        // Unlike Bukkit, no ServiceRegisterEvent is fired here, and unregisterAll fires no
        // ServiceUnregisterEvent.
        registered.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        Collections.sort(registered);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> registered = providers.get(service);
        return registered == null || registered.isEmpty() ? null : (RegisteredServiceProvider<T>) registered.get(0);
    }

    @Override
    public <T> T getProvider(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    /** Drops what the plug-in registered. */
    synchronized void unregisterAll(Plugin plugin) {
        providers.values().forEach(list -> list.removeIf(provider -> provider.getPlugin() == plugin && plugin != null));
    }
}
