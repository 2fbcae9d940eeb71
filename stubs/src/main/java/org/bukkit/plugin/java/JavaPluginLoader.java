// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Creates JavaPlugins (handing the new instance its server, description, folder and loader) and enables/disables them. */
public final class JavaPluginLoader {
    record Init(Server server, PluginDescriptionFile description, File dataFolder, File file, ClassLoader classLoader) {
    }

    /** The hand-off to the JavaPlugin constructor, set just before the main class is instantiated. */
    static final ThreadLocal<Init> PENDING = new ThreadLocal<>();

    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /** Instantiates the main class plugin.yml names (a JavaPlugin with a no-arg constructor). */
    public JavaPlugin loadPlugin(PluginDescriptionFile description, File dataFolder, File file, ClassLoader classLoader)
            throws ReflectiveOperationException {
        Class<? extends JavaPlugin> pluginClass = Class.forName(description.getMain(), true, classLoader)
                .asSubclass(JavaPlugin.class);
        PENDING.set(new Init(server, description, dataFolder, file, classLoader));
        try {
            return pluginClass.getDeclaredConstructor().newInstance();
        } finally {
            PENDING.remove();
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(true);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                        + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                        + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            }
        }
    }
}
