/*
 * Plays, for a player, the sound set in the section sounds.<key> of the sounds config that the
 * database manager holds; each public method only names its key, a missing section or enabled:
 * false plays nothing, and an unknown sound name logs a warning instead of throwing.
 */
package org.prideza.AzAuctionHouse.util;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.prideza.AzAuctionHouse.Main;

/**
 * Plays the sounds that sounds.yml sets for each action
 */
public class SoundManager {

    private final Main plugin;

    public SoundManager(Main plugin) {
        this.plugin = plugin;
    }

    public void reloadSounds() {
        // The sounds config belongs to the database manager; playSound fetches it on every call,
        // so a reload applies to the next sound played.
        plugin.getDatabaseManager().reloadSoundsConfig();
    }

    private void playSound(Player player, String key) {
        ConfigurationSection section = plugin.getDatabaseManager().getSoundsConfig().getConfigurationSection("sounds." + key);
        if (section == null || !section.getBoolean("enabled", true)) return;

        try {
            // Sound.valueOf throws IllegalArgumentException for any name that is not an exact
            // constant, including the empty default used when no sound is set, so both end in the
            // warning below.
            Sound sound = Sound.valueOf(section.getString("sound", ""));
            // Volume and pitch default to 1.0 each and are read as doubles, then narrowed to the
            // floats playSound takes.
            player.playSound(player.getLocation(), sound,
                (float) section.getDouble("volume", 1.0), (float) section.getDouble("pitch", 1.0));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Unknown sound in sounds.yml for " + key + ": " + section.getString("sound"));
        }
    }

    public void playErrorSound(Player player) {
        playSound(player, "error");
    }

    public void playSuccessSound(Player player) {
        playSound(player, "success");
    }

    public void playUIClickSound(Player player) {
        playSound(player, "ui-click");
    }

    public void playEnhancedClickSound(Player player) {
        playSound(player, "enhanced-click");
    }

    public void playPageTurnSound(Player player) {
        playSound(player, "page-turn");
    }

    public void playSortingSound(Player player) {
        playSound(player, "sorting");
    }

    public void playConfirmSound(Player player) {
        playSound(player, "confirm");
    }

    public void playGUIOpenSound(Player player) {
        playSound(player, "gui-open");
    }
}
