// Stand-in server (stubs/): a player, and what they received (chat lines, action bars, sounds).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachmentInfo;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

/**
 * A player of the stand-in server. The UUID is the offline-mode one, stable across restarts. Chat
 * lines are recorded colour-stripped (one entry per line) and printed as "[Name] text"; action bars
 * as "[Name action bar] text"; sounds are only recorded.
 */
public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final Location location;
    private final StandInPlayerInventory inventory;
    private final InventoryView craftingView;
    private final Map<String, Boolean> granted = new LinkedHashMap<>();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final List<String> actionBars = Collections.synchronizedList(new ArrayList<>());
    private final List<Sound> sounds = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean online;
    private volatile boolean op;
    private InventoryView openView;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = offlineUuid(name);
        this.location = location;
        this.inventory = new StandInPlayerInventory(this);
        this.craftingView = new StandInView(new StandInInventory(this, 5, "Crafting"), inventory, this, "Crafting");
        this.openView = craftingView;
    }

    /** The UUID an offline-mode server gives the name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    // ---- what tests read ----

    /** The chat lines received, colour codes removed (a copy). */
    public List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /** The action bar texts received, colour codes removed (a copy). */
    public List<String> getActionBars() {
        synchronized (actionBars) {
            return new ArrayList<>(actionBars);
        }
    }

    /** The sounds played to the player (a copy). */
    public List<Sound> getSounds() {
        synchronized (sounds) {
            return new ArrayList<>(sounds);
        }
    }

    /** Forgets what the player received: chat lines, action bars and sounds. */
    public void clearMessages() {
        messages.clear();
        actionBars.clear();
        sounds.clear();
    }

    // ---- OfflinePlayer, CommandSender ----

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        if (message == null || !online) {
            return;
        }
        for (String line : message.split("\n", -1)) {
            String text = StandInServer.strip(line);
            messages.add(text);
            server.print("[" + name + "] " + text);
        }
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                if (position != ChatMessageType.ACTION_BAR) {
                    StandInPlayer.this.sendMessage(BaseComponent.toLegacyText(components));
                } else if (online) {
                    String text = StandInServer.strip(BaseComponent.toPlainText(components));
                    actionBars.add(text);
                    server.print(("[" + name + " action bar] " + text).stripTrailing());
                }
            }
        };
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (online && sound != null) {
            sounds.add(sound);
        }
    }

    // ---- permissions ----

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    /** Grants (true) or takes (false) a node, as a permissions plug-in would. */
    public void setPermission(String node, boolean value) {
        synchronized (granted) {
            granted.put(node.toLowerCase(Locale.ENGLISH), value);
        }
    }

    /**
     * Granted or taken nodes (with their children), then the defaults of declared permissions (with
     * their children), then, for a node no plug-in declares, whether the player is an op.
     */
    @Override
    public boolean hasPermission(String node) {
        String name = node.toLowerCase(Locale.ENGLISH);
        Map<String, Boolean> effective = effectivePermissions();
        if (effective.containsKey(name)) {
            return effective.get(name);
        }
        Permission permission = server.pluginManager.getPermission(name);
        return permission != null ? permission.getDefault().getValue(op) : op;
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> result = new LinkedHashSet<>();
        effectivePermissions().forEach((node, value) -> result.add(new PermissionAttachmentInfo(this, node, value)));
        return result;
    }

    private Map<String, Boolean> effectivePermissions() {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (Permission permission : server.pluginManager.getDefaultPermissions(op)) {
            result.put(permission.getName().toLowerCase(Locale.ENGLISH), true);
            addChildren(result, permission.getChildren(), false);
        }
        synchronized (granted) {
            for (Map.Entry<String, Boolean> entry : granted.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
                Permission permission = server.pluginManager.getPermission(entry.getKey());
                if (permission != null) {
                    addChildren(result, permission.getChildren(), !entry.getValue());
                }
            }
        }
        return result;
    }

    private void addChildren(Map<String, Boolean> result, Map<String, Boolean> children, boolean invert) {
        for (Map.Entry<String, Boolean> child : children.entrySet()) {
            String node = child.getKey().toLowerCase(Locale.ENGLISH);
            boolean value = child.getValue() ^ invert;
            result.put(node, value);
            Permission permission = server.pluginManager.getPermission(node);
            if (permission != null) {
                addChildren(result, permission.getChildren(), !value);
            }
        }
    }

    // ---- entity, inventories ----

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        String title = inventory instanceof StandInInventory own ? own.getTitle() : "Chest";
        InventoryView view = new StandInView(inventory, this.inventory, this, title);
        openView = view;
        return view;
    }

    /** Whether a chest-like screen is open (not just the player's own crafting view). */
    boolean hasContainerOpen() {
        return openView != craftingView;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    @Override
    public void closeInventory() {
        InventoryView open = openView;
        if (hasContainerOpen()) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(open));
            if (openView == open) {
                openView = craftingView;
            }
        }
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
