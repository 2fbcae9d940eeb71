// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** What plugin.yml says: name, version, main class, commands and permissions. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        if (!(loaded instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        // A bad plugin.yml throws IllegalArgumentException here, where Bukkit throws
        // InvalidDescriptionException and also checks the name's characters and that main is not
        // inside org.bukkit.
        if (map.get("name") == null || map.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
        name = map.get("name").toString();
        main = map.get("main").toString();
        // A missing version gives an empty string here, where Bukkit rejects the file.
        version = map.get("version") == null ? "" : map.get("version").toString();
        // Only name, main, version, commands and permissions are read, whereas Bukkit also reads
        // keys such as depend, softdepend and api-version.
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            for (Map.Entry<?, ?> entry : cmds.entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map<?, ?> values) {
                    values.forEach((k, v) -> props.put(k.toString(), v));
                }
                commands.put(entry.getKey().toString(), props);
            }
        }
        if (map.get("permissions") instanceof Map<?, ?> perms) {
            for (Map.Entry<?, ?> entry : perms.entrySet()) {
                permissions.add(loadPermission(entry.getKey().toString(), entry.getValue()));
            }
        }
    }

    private static Permission loadPermission(String name, Object data) {
        String description = null;
        PermissionDefault defaultValue = null;
        Map<String, Boolean> children = new LinkedHashMap<>();
        if (data instanceof Map<?, ?> values) {
            description = values.get("description") == null ? null : values.get("description").toString();
            if (values.get("default") != null) {
                defaultValue = PermissionDefault.getByName(values.get("default").toString());
                if (defaultValue == null) {
                    throw new IllegalArgumentException("'default' of " + name + " is not a valid value");
                }
            }
            Object kids = values.get("children");
            if (kids instanceof Map<?, ?> kidMap) {
                kidMap.forEach((k, v) -> children.put(k.toString(), !(v instanceof Boolean b) || b));
            } else if (kids instanceof List<?> kidList) {
                kidList.forEach(k -> children.put(k.toString(), true));
            }
        }
        return new Permission(name, description, defaultValue, children);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** "name vversion". */
    public String getFullName() {
        return name + " v" + version;
    }

    /** Each command's properties (usage, aliases, permission, ...), by command name. */
    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    public List<Permission> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }
}
