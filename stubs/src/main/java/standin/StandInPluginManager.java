// Stand-in server (stubs/): the plug-in manager: events, permissions, enabling and disabling.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;

final class StandInPluginManager implements PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> eventType) {
    }

    private final StandInServer server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
        this.loader = new JavaPluginLoader(server);
    }

    JavaPluginLoader getLoader() {
        return loader;
    }

    void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    List<Plugin> getPlugins() {
        return new ArrayList<>(plugins);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            if (method.getAnnotation(EventHandler.class) == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName()
                        + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString()
                        + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, params[0]));
        }
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in the order they were registered, with no regard to the EventHandler
        // priority or ignoreCancelled that Bukkit honours. There is also no check that an event's
        // sync or async kind matches the calling thread.
        for (Handler handler : handlers) {
            if (!handler.eventType().isInstance(event) || !handler.plugin().isEnabled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getDescription().getFullName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** Registers the plug-in's permissions and commands, then calls onEnable. */
    void enablePlugin(Plugin plugin) {
        for (Permission permission : plugin.getDescription().getPermissions()) {
            // A permission name declared twice silently keeps its first Permission, whereas
            // Bukkit's addPermission throws IllegalArgumentException for a duplicate.
            permissions.putIfAbsent(permission.getName().toLowerCase(Locale.ENGLISH), permission);
        }
        server.registerCommands(plugin);
        loader.enablePlugin(plugin);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            loader.disablePlugin(plugin);
            server.scheduler.cancelTasks(plugin);
            server.services.unregisterAll(plugin);
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equalsIgnoreCase(name)) {
                return plugin;
            }
        }
        return null;
    }

    /** A permission some plugin.yml declares, or null. */
    Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ENGLISH));
    }

    /** The declared permissions whose default gives them to an op (or a non-op). */
    List<Permission> getDefaultPermissions(boolean op) {
        List<Permission> result = new ArrayList<>();
        for (Permission permission : permissions.values()) {
            if (permission.getDefault().getValue(op)) {
                result.add(permission);
            }
        }
        return result;
    }
}
