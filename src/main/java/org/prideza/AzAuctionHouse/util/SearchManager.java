/*
 * Lets a player search the auction listings by typing a term in chat instead of in a GUI.
 * startSearch records the player's UUID and closes their inventory. The player's next chat message
 * is caught by onPlayerChat, which removes them from the set and then either reopens the main
 * auction GUI on "cancel" or runs performSearch and opens a results GUI. performSearch tests the
 * lowercased term against each unexpired listing's type name, display name, lore and enchantment
 * names, using the table built once in the constructor. GUI work is passed to the server scheduler
 * because the chat event arrives off the main thread.
 */
package org.prideza.AzAuctionHouse.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.gui.AuctionGUI;

public class SearchManager implements Listener {
    
    private final Main plugin;
    /**
     * UUIDs of players whose next chat message is a search term. It is a concurrent set because
     * onPlayerChat reads and removes entries on the asynchronous chat thread, while startSearch
     * adds them from its own callers.
     */
    private final Set<UUID> playersSearching;
    /**
     * Keyed by Enchantment.getName() values; it is built once and only read afterwards.
     */
    private final Map<String, String> enchantmentDisplayNames;
    
    public SearchManager(Main plugin) {
        this.plugin = plugin;
        this.playersSearching = ConcurrentHashMap.newKeySet();
        this.enchantmentDisplayNames = initEnchantmentDisplayNames();
    }
    
    /**
     * Enchantments missing from this table can still be found, but only by their raw getName()
     * text, because performSearch falls back to it.
     */
    private Map<String, String> initEnchantmentDisplayNames() {
        Map<String, String> displayNames = new HashMap<>();
        // Protection enchantments
        displayNames.put("PROTECTION_ENVIRONMENTAL", "Protection");
        displayNames.put("PROTECTION_FIRE", "Fire Protection");
        displayNames.put("PROTECTION_FALL", "Feather Falling");
        displayNames.put("PROTECTION_EXPLOSIONS", "Blast Protection");
        displayNames.put("PROTECTION_PROJECTILE", "Projectile Protection");
        
        // Helmet enchantments
        displayNames.put("OXYGEN", "Respiration");
        displayNames.put("WATER_WORKER", "Aqua Affinity");
        displayNames.put("THORNS", "Thorns");
        
        // Boot enchantments
        displayNames.put("DEPTH_STRIDER", "Depth Strider");
        displayNames.put("FROST_WALKER", "Frost Walker");
        
        // Binding Curse
        displayNames.put("BINDING_CURSE", "Curse of Binding");
        
        // Weapon enchantments
        displayNames.put("DAMAGE_ALL", "Sharpness");
        displayNames.put("DAMAGE_UNDEAD", "Smite");
        displayNames.put("DAMAGE_ARTHROPODS", "Bane of Arthropods");
        displayNames.put("KNOCKBACK", "Knockback");
        displayNames.put("FIRE_ASPECT", "Fire Aspect");
        displayNames.put("LOOT_BONUS_MOBS", "Looting");
        displayNames.put("SWEEPING_EDGE", "Sweeping Edge");
        
        // Tool enchantments
        displayNames.put("DIG_SPEED", "Efficiency");
        displayNames.put("SILK_TOUCH", "Silk Touch");
        displayNames.put("DURABILITY", "Unbreaking");
        displayNames.put("LOOT_BONUS_BLOCKS", "Fortune");
        
        // Bow enchantments
        displayNames.put("ARROW_DAMAGE", "Power");
        displayNames.put("ARROW_KNOCKBACK", "Punch");
        displayNames.put("ARROW_FIRE", "Flame");
        displayNames.put("ARROW_INFINITE", "Infinity");
        
        // Fishing Rod enchantments
        displayNames.put("LUCK", "Luck of the Sea");
        displayNames.put("LURE", "Lure");
        
        // Trident enchantments
        displayNames.put("LOYALTY", "Loyalty");
        displayNames.put("IMPALING", "Impaling");
        displayNames.put("RIPTIDE", "Riptide");
        displayNames.put("CHANNELING", "Channeling");
        
        // Universal enchantments
        displayNames.put("MENDING", "Mending");
        displayNames.put("VANISHING_CURSE", "Curse of Vanishing");
        
        return displayNames;
    }
    
    /**
     * The UUID is added before the inventory closes so the player can type into chat, and the next
     * message they send is taken as the term.
     */
    public void startSearch(Player player) {
        playersSearching.add(player.getUniqueId());
        
        player.sendMessage(plugin.translateColorCodesForChat(plugin.getMessage("search.prompt",
                "§eType the name of the item you want to search for in chat, or type 'cancel' to cancel.")));
        player.closeInventory();
    }
    
    /**
     * onPlayerChat also calls this before handling the message, so each startSearch consumes
     * exactly one chat message.
     */
    public void stopSearch(Player player) {
        playersSearching.remove(player.getUniqueId());
    }
    
    public boolean isPlayerSearching(Player player) {
        return playersSearching.contains(player.getUniqueId());
    }
    
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        
        // Chat from players who are not searching passes through untouched.
        if (!isPlayerSearching(player)) {
            return;
        }
        
        // Cancelling the event keeps the search term out of public chat. Removing the player
        // before anything else means an error later in this handler still leaves them able to chat
        // normally.
        event.setCancelled(true);
        stopSearch(player);
        
        // The message is trimmed, so " Cancel " still cancels. An empty term matches every
        // unexpired listing, because any string contains "".
        String searchTerm = event.getMessage().trim();
        
        if (searchTerm.equalsIgnoreCase("cancel")) {
            player.sendMessage(plugin.translateColorCodesForChat(plugin.getMessage("search.cancelled", "§eSearch cancelled.")));
            
            // Run on main thread
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                try {
                    // Reopens the first page of the main listings, inside runTask because this
                    // handler runs on the chat thread.
                    new AuctionGUI(plugin, 0, player).open(player);
                } catch (Exception e) {
                    plugin.getLogger().severe("Error reopening auction GUI after search cancel: " + e.getMessage());
                }
            });
            return;
        }
        
        // Perform search
        List<AuctionItem> searchResults = performSearch(searchTerm);
        
        if (searchResults.isEmpty()) {
            player.sendMessage(plugin.translateColorCodesForChat(plugin.getMessage("search.no-results", "§eNo items found matching your search.")));
        } else {
            player.sendMessage(plugin.translateColorCodesForChat(plugin.getMessage("search.results-found", "§eFound " + searchResults.size() + " items matching your search.")));
            
            // Store search results in the manager
            plugin.getAuctionManager().setSearchResults(player.getUniqueId(), searchResults);
            
            // Run on main thread, chat events fire asynchronously
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                try {
                    // Open GUI on main thread
                    new AuctionGUI(plugin, 0, searchResults).open(player);
                } catch (Exception e) {
                    plugin.getLogger().severe("Error opening search results GUI: " + e.getMessage());
                    e.printStackTrace();
                }
            });
        }
    }
    
    /**
     * The checks run in a fixed order and each match moves on to the next listing, so a listing
     * appears at most once. Each check is a case-insensitive substring test against the lowercased
     * term.
     */
    private List<AuctionItem> performSearch(String searchTerm) {
        List<AuctionItem> results = new ArrayList<>();
        String lowerSearchTerm = searchTerm.toLowerCase();
        
        for (AuctionItem item : plugin.getAuctionManager().getAllItems()) {
            // Expired listings are left out even when they would match.
            if (item.isExpired()) {
                continue;
            }
            
            // Check item type name
            String itemName = item.getItem().getType().name().toLowerCase().replace("_", " ");
            // Underscores become spaces, so DIAMOND_SWORD reads as "diamond sword" and the term
            // "diamond sw" matches it.
            if (itemName.contains(lowerSearchTerm)) {
                results.add(item);
                continue;
            }
            
            // Check item display name
            if (item.getItem().hasItemMeta() && item.getItem().getItemMeta().hasDisplayName()) {
                // Only lowercased before matching, so any formatting codes in the name remain in
                // the searched text.
                String displayName = item.getItem().getItemMeta().getDisplayName().toLowerCase();
                if (displayName.contains(lowerSearchTerm)) {
                    results.add(item);
                    continue;
                }
            }
            
            // Check lore
            if (item.getItem().hasItemMeta() && item.getItem().getItemMeta().hasLore()) {
                List<String> lore = item.getItem().getItemMeta().getLore();
                // found lets the outer loop skip the enchantment check once a lore line has
                // matched.
                boolean found = false;
                for (String loreLine : lore) {
                    if (loreLine.toLowerCase().contains(lowerSearchTerm)) {
                        results.add(item);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    continue;
                }
            }
            
            // Check the item's own enchantments by display name
            if (item.getItem().hasItemMeta() && !item.getItem().getItemMeta().getEnchants().isEmpty()) {
                for (Enchantment enchantment : item.getItem().getItemMeta().getEnchants().keySet()) {
                    // Mapped enchantments are searched by their readable name, so DAMAGE_ALL reads
                    // as "Sharpness" and "sharp" matches it. Unmapped ones are searched by their
                    // raw name, which does not get the underscore-to-space step used for type
                    // names.
                    String enchantName = enchantmentDisplayNames.getOrDefault(enchantment.getName(), enchantment.getName());
                    if (enchantName.toLowerCase().contains(lowerSearchTerm)) {
                        results.add(item);
                        // Stops at the first matching enchantment so the listing is added once. No
                        // continue is needed because this is the last check.
                        break;
                    }
                }
            }
        }
        
        return results;
    }
}
