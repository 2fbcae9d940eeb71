/*
 * Routes inventory clicks in the auction house menus to their actions, recognising each menu by
 * its window title: either the configured title's prefix or a fixed fragment of text. Clicks in
 * these menus are cancelled so items stay where they are. Buttons are identified by material
 * together with slot, and most actions open the next menu one tick later through the scheduler.
 * Per-player state is held in maps keyed by the player's UUID string: the listing drawn in each
 * slot, the expired entry in each slot, the listing waiting for purchase and the listing waiting
 * for cancellation. Page numbers are parsed back out of the title, and closing any auction menu
 * stops that player's live countdown.
 */
package org.prideza.AzAuctionHouse.listeners;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.gui.AuctionGUI;
import org.prideza.AzAuctionHouse.gui.BuyConfirmGUI;
import org.prideza.AzAuctionHouse.gui.CancelConfirmGUI;
import org.prideza.AzAuctionHouse.gui.CategoryFilterGUI;
import org.prideza.AzAuctionHouse.gui.ExpiredItemsGUI;
import org.prideza.AzAuctionHouse.gui.FilterGUI;
import org.prideza.AzAuctionHouse.gui.MyListingsGUI;
import org.prideza.AzAuctionHouse.gui.SellConfirmGUI;
import org.prideza.AzAuctionHouse.gui.ShulkerPreviewGUI;
import org.prideza.AzAuctionHouse.util.AuctionItem;
import org.prideza.AzAuctionHouse.util.AuctionManager;
import org.prideza.AzAuctionHouse.util.ExpiredAuctionItem;
import org.prideza.AzAuctionHouse.util.ItemSerializer;
import org.prideza.AzAuctionHouse.util.MoneyFormatter;
import org.prideza.AzAuctionHouse.util.SearchManager;
import org.prideza.AzAuctionHouse.util.SoundManager;

public class GUIListener implements Listener {

    /**
     * Supplies configuration, messages, the scheduler and the managers, and owns every task
     * scheduled in this class.
     */
    private final Main plugin;
    private final AuctionManager auctionManager;
    private final SearchManager searchManager;
    private final SoundManager soundManager;
    /**
     * Listing a player picked for cancellation in My Listings, read back when they press the green
     * dye in the cancel menu. The entry is removed only after a successful cancel or when the red
     * dye is pressed.
     */
    private final Map<String, AuctionItem> pendingCancellations = new HashMap<>();
    /**
     * Listing awaiting purchase in the buy confirmation, stored through setPendingPurchase. A
     * failed purchase keeps the entry; only a success or the red dye removes it.
     */
    private final Map<String, AuctionItem> pendingPurchases = new HashMap<>();
    /**
     * For each player, maps a slot of the auction page to the listing drawn there. A click then
     * resolves to a listing without reading anything from the clicked item stack.
     */
    private final Map<String, Map<Integer, AuctionItem>> playerSlotMappings = new HashMap<>();
    /**
     * Expired-menu counterpart of playerSlotMappings: maps a raw slot to the expired entry that a
     * click on it claims.
     */
    private final Map<String, Map<Integer, ExpiredAuctionItem>> playerExpiredSlotMappings = new HashMap<>();

    /**
     * Overwrites any earlier pending purchase, so each player has at most one listing waiting in
     * the buy confirmation.
     */
    public void setPendingPurchase(Player player, AuctionItem auctionItem) {
        pendingPurchases.put(player.getUniqueId().toString(), auctionItem);
    }

    /**
     * Creates the player's slot map on first use, then stores the listing for that slot, replacing
     * any previous entry for the same slot.
     */
    public void setSlotMapping(Player player, int slot, AuctionItem auctionItem) {
        String playerKey = player.getUniqueId().toString();
        playerSlotMappings.computeIfAbsent(playerKey, k -> new HashMap<>()).put(slot, auctionItem);
    }

    /**
     * Drops the player's whole slot map, so later lookups for any slot return null until new
     * mappings are set.
     */
    public void clearSlotMappings(Player player) {
        playerSlotMappings.remove(player.getUniqueId().toString());
    }

    /**
     * Creates the player's expired-slot map on first use and stores or replaces the entry for that
     * raw slot.
     */
    public void setExpiredSlotMapping(Player player, int slot, ExpiredAuctionItem expiredItem) {
        String playerKey = player.getUniqueId().toString();
        playerExpiredSlotMappings.computeIfAbsent(playerKey, k -> new HashMap<>()).put(slot, expiredItem);
    }

    /**
     * Removes the player's expired-slot map, so any click on an expired slot then matches nothing.
     */
    public void clearExpiredSlotMappings(Player player) {
        playerExpiredSlotMappings.remove(player.getUniqueId().toString());
    }

    /**
     * Reads the auction, search and sound managers from the plugin once. The fields keep whatever
     * the plugin returned at construction time.
     */
    public GUIListener(Main plugin) {
        this.plugin = plugin;
        this.auctionManager = plugin.getAuctionManager();
        this.searchManager = plugin.getSearchManager();
        this.soundManager = plugin.getSoundManager();
    }

    // Only the part of the configured title before the {page} placeholder is compared
    private boolean matchesConfigTitle(String title, String configName, String configPath, String defaultTitle) {
        // Reads the title from the GUI config by menu name and path, falling back to the given
        // default. For example, a configured title of "Listings {page}" leaves the prefix
        // "Listings ", so every page of that menu matches. A title without the placeholder must
        // match as a whole prefix.
        String configTitle = plugin.getGUIConfigManager().getMessage(configName, configPath, defaultTitle);
        return title.startsWith(configTitle.split("\\{page\\}")[0]);
    }

    /**
     * True when the title starts with any of the seven configured menu titles. The click handler
     * uses it to cancel clicks and block shift-clicks, and the close handler uses it to stop the
     * countdown. The search-results title is not in this list, so only the auction branch below
     * handles it.
     */
    private boolean isAuctionHouseGUI(String title) {
        return matchesConfigTitle(title, "AuctionGUI", "titles.auction", "§8ᴀᴜᴄᴛɪᴏɴ ʜᴏᴜsᴇ") ||
               matchesConfigTitle(title, "SellConfirmGUI", "titles.sell-confirm", "§8ᴄᴏɴғɪʀᴍ sᴀʟᴇ") ||
               matchesConfigTitle(title, "BuyConfirmGUI", "titles.buy-confirm", "§8ᴄᴏɴғɪʀᴍ ᴘᴜʀᴄʜᴀsᴇ") ||
               matchesConfigTitle(title, "MyListingsGUI", "titles.my-listings", "§8ᴍʏ ʟɪsᴛɪɴɢs") ||
               matchesConfigTitle(title, "CancelConfirmGUI", "titles.cancel-confirm", "§8ᴄᴀɴᴄᴇʟ ɪᴛᴇᴍ?") ||
               matchesConfigTitle(title, "ShulkerPreviewGUI", "titles.shulker-preview", "§8sʜᴜʟᴋᴇʀ ᴘʀᴇᴠɪᴇᴡ") ||
               matchesConfigTitle(title, "ExpiredItemsGUI", "titles.expired-items", "§8ᴇxᴘɪʀᴇᴅ ɪᴛᴇᴍs");
    }

    /**
     * The order of dispatch matters. The general auction-title check runs first and returns on
     * shift-clicks. Each menu branch below then returns once it has handled the click, so a title
     * that matches an earlier branch never reaches a later one.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        
        if (isAuctionHouseGUI(title)) {
            // Cancelling keeps the clicked stack in place in every listed menu; the branches below
            // still decide what the click means.
            event.setCancelled(true);
            
            // Both the event flag and the click type are checked. A shift-click in any of these
            // menus is stopped before any menu logic runs, and players get an action-bar warning.
            if (event.isShiftClick() || event.getClick().isShiftClick()) {
                event.setCancelled(true);
                if (event.getWhoClicked() instanceof Player) {
                    Player player = (Player) event.getWhoClicked();
                    plugin.getActionBarManager().sendActionBar(player, "§c⚠ §7Shift+click is disabled in auction GUIs");
                }
                return;
            }
        }

        // Sell confirmation: the green dye lists the item in the main hand and the red dye aborts.
        // Price and duration are read back from SellConfirmGUI for this player.
        if (matchesConfigTitle(title, "SellConfirmGUI", "titles.sell-confirm", "§8ᴄᴏɴғɪʀᴍ sᴀʟᴇ")) {
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player)) return;
            Player player = (Player) event.getWhoClicked();
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

            Material clickedMaterial = event.getCurrentItem().getType();
            if (clickedMaterial == Material.LIME_DYE) {
                double price = SellConfirmGUI.getPrice(player);
                double durationHours = SellConfirmGUI.getDuration(player);
                // Hours are converted to whole minutes, rounding to the nearest: 1.5 hours gives
                // 90 minutes and 0.01 hours gives 1 minute.
                int durationMinutes = (int) Math.round(durationHours * 60);

                // Nothing is listed when the price is zero or below, or when the hand is empty.
                // The stored price is still cleared and the menu still closed below.
                if (price > 0) {
                    ItemStack item = player.getInventory().getItemInMainHand();
                    if (item != null && item.getType() != Material.AIR) {
                        // Each listing gets a fresh random ID. The item is handed over first, and
                        // the hand is emptied on the next line.
                        auctionManager.addItem(UUID.randomUUID(), player.getUniqueId(), item, price, durationMinutes);
                        player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
                        player.sendMessage(plugin.getMessage("commands.sell.success", "§eItem listed for sale!"));
                        
                        soundManager.playSuccessSound(player);
                        
                        if (plugin.getConfig().getBoolean("broadcast.item-listed.enabled", true)) {
                            // Integer division drops partial hours: 90 minutes is broadcast as 1
                            // hour and 30 minutes as 0 hours.
                            sendEnhancedBroadcast(player, item, price, durationMinutes / 60);
                        }
                        
                        // The threshold comes from the webhook config, 10000 by default, and a
                        // price exactly equal to it already counts as high value.
                        double highValueThreshold = plugin.getWebhookSender().getWebhookConfig()
                            .getDouble("webhook.high-value-threshold", 10000.0);
                        if (price >= highValueThreshold) {
                            String materialName = ItemSerializer.getItemDisplayName(item);
                            // Shows whole hours from 60 minutes up and minutes below that: 150
                            // minutes gives "2h" and 45 gives "45m".
                            String durationFormatted = durationMinutes >= 60 ? (durationMinutes / 60) + "h" : durationMinutes + "m";
                            plugin.getWebhookSender().sendWebhook("high-value-sales",
                                player.getName(), item.getType().name(), materialName, item.getAmount(),
                                MoneyFormatter.formatForChat(price), durationFormatted, "");
                        }
                    }
                }
                // Runs after every green-dye click, whether or not anything was listed, so a later
                // sale cannot reuse this stored price.
                SellConfirmGUI.removePrice(player);
                player.closeInventory();
                
                // Optional and off by default. The reopen waits one tick, so it runs after the
                // close above.
                if (plugin.getConfig().getBoolean("gui.reopen-auction-after-sell", false)) {
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        try {
                            new AuctionGUI(plugin, 0, player).open(player);
                        } catch (Exception e) {
                            plugin.getLogger().severe("Error reopening auction GUI: " + e.getMessage());
                        }
                    }, 1L);
                }
            } else if (clickedMaterial == Material.RED_DYE) {
                // The red dye clears the stored price and closes without listing anything.
                SellConfirmGUI.removePrice(player);
                player.closeInventory();
                soundManager.playUIClickSound(player);
            }
            return;
        }

        // The buy confirmation is handled in its own method, and the cast assumes a player made
        // the click.
        if (matchesConfigTitle(title, "BuyConfirmGUI", "titles.buy-confirm", "§8ᴄᴏɴғɪʀᴍ ᴘᴜʀᴄʜᴀsᴇ")) {
            handleBuyConfirmGUI(event, (Player) event.getWhoClicked());
            return;
        }

        // Both the main auction title and the search-results title from the AuctionGUI config
        // section reach this branch, so they share the same buttons and listing clicks.
        if (matchesConfigTitle(title, "AuctionGUI", "titles.auction", "§8ᴀᴜᴄᴛɪᴏɴ ʜᴏᴜsᴇ") ||
            matchesConfigTitle(title, "AuctionGUI", "titles.search", "§8sᴇᴀʀᴄʜ ʀᴇsᴜʟᴛs")) {
            
            event.setCancelled(true);

            if (!(event.getWhoClicked() instanceof Player)) return;
            Player player = (Player) event.getWhoClicked();

            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

            Material clickedMaterial = event.getCurrentItem().getType();
            
            // Bottom-row controls are recognised by material and inventory slot together, so a
            // listed item of the same material in the upper area is never taken for a button. Slot
            // 45 starts a search.
            if ((clickedMaterial == Material.COMPASS || clickedMaterial == Material.OAK_SIGN) && event.getSlot() == 45) {
                searchManager.startSearch(player);
                soundManager.playEnhancedClickSound(player);
                return;
            }
            
            if (clickedMaterial == Material.RED_SHULKER_BOX && event.getSlot() == 48) {
                ItemMeta meta = event.getCurrentItem().getItemMeta();
                // A display name containing §7 marks the previous button as inactive; the click
                // then only plays a click sound and the page does not change.
                if (meta != null && meta.hasDisplayName() && !meta.getDisplayName().contains("§7")) {
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        try {
                            // Clamped at 0: on "Page 1" (index 0), subtracting one would give -1,
                            // so the result stays 0.
                            int newPage = Math.max(0, getCurrentPage(title) - 1);
                            // The live countdown is told the new page before that page's GUI is
                            // opened.
                            plugin.getLiveCountdownManager().updatePage(player, newPage);
                            new AuctionGUI(plugin, newPage, player).open(player);
                        } catch (Exception e) {
                            plugin.getLogger().severe("Error opening previous page: " + e.getMessage());
                        }
                    }, 1L);
                    soundManager.playPageTurnSound(player);
                } else {
                    soundManager.playUIClickSound(player);
                }
                return;
            }
            
            // Refresh reopens the page parsed from the title; for example, "Page 3" reopens index
            // 2.
            if (clickedMaterial == Material.REPEATER && event.getSlot() == 49) {
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    try {
                        new AuctionGUI(plugin, getCurrentPage(title), player).open(player);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error refreshing auction GUI: " + e.getMessage());
                    }
                }, 1L);
                soundManager.playUIClickSound(player);
                return;
            }
            
            // The code sets no upper limit on the page number. Whether the next page opens depends
            // only on the button's name: a name without §7 moves forward.
            if (clickedMaterial == Material.LIME_SHULKER_BOX && event.getSlot() == 50) {
                ItemMeta meta = event.getCurrentItem().getItemMeta();
                if (meta != null && meta.hasDisplayName() && !meta.getDisplayName().contains("§7")) {
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        try {
                            int newPage = getCurrentPage(title) + 1;
                            plugin.getLiveCountdownManager().updatePage(player, newPage);
                            new AuctionGUI(plugin, newPage, player).open(player);
                        } catch (Exception e) {
                            plugin.getLogger().severe("Error opening next page: " + e.getMessage());
                        }
                    }, 1L);
                    soundManager.playPageTurnSound(player);
                } else {
                    soundManager.playUIClickSound(player);
                }
                return;
            }
            
            // A left click cycles the sort mode forward and a right click backward. Any other
            // click type changes nothing, but the page is still redrawn and the sort sound still
            // plays.
            if (clickedMaterial == Material.HOPPER && event.getSlot() == 46) {
                if (event.isLeftClick()) {
                    plugin.getAuctionManager().cycleSortModeForward(player);
                } else if (event.isRightClick()) {
                    plugin.getAuctionManager().cycleSortModeBackward(player);
                }
                
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    try {
                        new AuctionGUI(plugin, getCurrentPage(title), player).open(player);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error refreshing GUI with new sorting: " + e.getMessage());
                    }
                }, 1L);
                
                soundManager.playSortingSound(player);
                return;
            }
            
            // The same red shulker material is the previous-page button at slot 48, so only slot
            // 52 opens the expired items, starting at page 0.
            if (clickedMaterial == Material.RED_SHULKER_BOX && event.getSlot() == 52) {
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    try {
                        new ExpiredItemsGUI(plugin, 0, player).open(player);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error opening expired items GUI: " + e.getMessage());
                    }
                }, 1L);
                soundManager.playEnhancedClickSound(player);
                return;
            }
            
            if (clickedMaterial == Material.ENDER_CHEST && event.getSlot() == 53) {
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    try {
                        new MyListingsGUI(plugin).open(player);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error opening my listings GUI: " + e.getMessage());
                    }
                }, 1L);
                soundManager.playEnhancedClickSound(player);
                return;
            }
            
            // A hopper at slot 47 opens the category filter, while a hopper at slot 46 is the sort
            // control above, so the slot tells them apart.
            if (clickedMaterial == Material.HOPPER && event.getSlot() == 47) {
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    try {
                        new CategoryFilterGUI(plugin, player).open(player);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error opening filter GUI: " + e.getMessage());
                    }
                }, 1L);
                soundManager.playUIClickSound(player);
                return;
            }
            
            // Raw slots below 45 are the listing area. Clicks at raw slot 45 or above that matched
            // no button above end here without any action.
            if (event.getRawSlot() < 45) {
                ItemStack clickedItem = event.getCurrentItem();
                if (clickedItem == null || clickedItem.getType() == Material.AIR) return;
                // Resolves the click through the map filled by setSlotMapping. A slot without an
                // entry reports that the item was not found.
                AuctionItem auctionItem = findAuctionItemFromSlot(player, event.getSlot());
                if (auctionItem != null) {
                    // The seller check runs before everything else, so a player cannot even
                    // preview their own shulker listing from here.
                    if (auctionItem.getSeller().equals(player.getUniqueId())) {
                        player.sendMessage("§c⛔ ʏᴏᴜ ᴄᴀɴɴᴏᴛ ʙᴜʏ ʏᴏᴜʀ ᴏᴡɴ ʟɪsᴛᴇᴅ ɪᴛᴇᴍs!");
                        soundManager.playErrorSound(player);
                        return;
                    }
                    // A right click on a shulker box opens the preview within this event rather
                    // than one tick later. A right click on any other item does nothing.
                    if (event.isRightClick() && ShulkerPreviewGUI.isShulkerBox(auctionItem.getItem())) {
                        new ShulkerPreviewGUI(plugin, auctionItem).open(player);
                        soundManager.playUIClickSound(player);
                    } else if (event.isLeftClick() && auctionManager.getFastbuyPreference(player.getUniqueId())) {
                        if (auctionManager.buyItem(player, auctionItem)) {
                            soundManager.playSuccessSound(player);
                            new AuctionGUI(plugin, getCurrentPage(title), player).open(player);
                        } else {
                            player.sendMessage(plugin.getMessage("messages.purchase-failed", "§cᴘᴜʀᴄʜᴀsᴇ ғᴀɪʟᴇᴅ! ɴᴏᴛ ᴇɴᴏᴜɢʜ ᴍᴏɴᴇʏ ᴏʀ ɪɴᴠᴇɴᴛᴏʀʏ sᴘᴀᴄᴇ."));
                            soundManager.playErrorSound(player);
                        }
                    } else if (event.isLeftClick()) {
                        new BuyConfirmGUI(plugin, auctionItem).open(player);
                        soundManager.playConfirmSound(player);
                    }
                } else {
                    player.sendMessage(plugin.getMessage("messages.item-not-found", "§cɪᴛᴇᴍ ɴᴏᴛ ғᴏᴜɴᴅ!"));
                    soundManager.playErrorSound(player);
                }
                return;
            }
        }

        // My Listings clicks go to their own handler; the click was already cancelled by the
        // general check above.
        if (matchesConfigTitle(title, "MyListingsGUI", "titles.my-listings", "§8ᴍʏ ʟɪsᴛɪɴɢs")) {
            handleMyListingsGUI(event, (Player) event.getWhoClicked());
            return;
        }

        // Cancel-confirm clicks are handled separately, using the listing recorded in
        // pendingCancellations.
        if (matchesConfigTitle(title, "CancelConfirmGUI", "titles.cancel-confirm", "§8ᴄᴀɴᴄᴇʟ ɪᴛᴇᴍ?")) {
            handleCancelConfirmGUI(event, (Player) event.getWhoClicked());
            return;
        }

        // Expired-items clicks are handled separately, using the expired slot map and the auction
        // manager's claim calls.
        if (matchesConfigTitle(title, "ExpiredItemsGUI", "titles.expired-items", "§8ᴇxᴘɪʀᴇᴅ ɪᴛᴇᴍs")) {
            handleExpiredItemsGUI(event, (Player) event.getWhoClicked());
            return;
        }

        // The preview menu is recognised here by fixed fragments of its title, not by
        // matchesConfigTitle, although its configured title is also part of isAuctionHouseGUI.
        if (title.contains("sʜᴜʟᴋᴇʀ ᴘʀᴇᴠɪᴇᴡ") || title.contains("👁️")) {
            event.setCancelled(true);

            if (!(event.getWhoClicked() instanceof Player)) return;
            Player player = (Player) event.getWhoClicked();

            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

            Material clickedMaterial = event.getCurrentItem().getType();
            
            // Raw slots below 27 show the box's contents. Clicks there only warn and play the
            // error sound, so nothing can be taken out.
            if (event.getRawSlot() < 27) {
                plugin.getActionBarManager().sendActionBar(player, "§6👁️ §eᴘʀᴇᴠɪᴇᴡ ᴍᴏᴅᴇ: §7ʏᴏᴜ ᴄᴀɴɴᴏᴛ ᴛᴀᴋᴇ ɪᴛᴇᴍs");
                soundManager.playErrorSound(player);
                return;
            }
            
            if (clickedMaterial == Material.RED_SHULKER_BOX && event.getSlot() == 49) {
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    try {
                        new AuctionGUI(plugin, 0, player).open(player);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error opening auction GUI from shulker preview: " + e.getMessage());
                    }
                }, 1L);
                soundManager.playUIClickSound(player);
                return;
            }
            
            // Either material at slot 51 opens the buy confirmation for the listing this player is
            // previewing, as recorded by ShulkerPreviewGUI. When no listing is recorded, the click
            // is ignored.
            if ((clickedMaterial == Material.LIME_DYE || clickedMaterial == Material.EMERALD) && event.getSlot() == 51) {
                AuctionItem auctionItem = ShulkerPreviewGUI.getCurrentAuctionItem(player);
                if (auctionItem != null) {
                    if (auctionItem.getSeller().equals(player.getUniqueId())) {
                        player.sendMessage("§c⛔ ʏᴏᴜ ᴄᴀɴɴᴏᴛ ʙᴜʏ ʏᴏᴜʀ ᴏᴡɴ ʟɪsᴛᴇᴅ ɪᴛᴇᴍs!");
                        soundManager.playErrorSound(player);
                        return;
                    }
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        try {
                            new BuyConfirmGUI(plugin, auctionItem).open(player);
                        } catch (Exception e) {
                            plugin.getLogger().severe("Error opening buy confirmation from shulker preview: " + e.getMessage());
                        }
                    }, 1L);
                    soundManager.playUIClickSound(player);
                }
                return;
            }
            
            return;
        }

        // The filter menu is matched by a plain text fragment and is not part of
        // isAuctionHouseGUI, so this branch cancels the click itself.
        if (title.contains("Filter Items")) {
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player)) return;
            Player player = (Player) event.getWhoClicked();
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;
            
            int slot = event.getRawSlot();
            
            if (slot >= 0 && slot <= 8) {
                // The raw slot selects a filter by index: slot 0 is ALL, slot 3 is FOOD and slot 8
                // is REDSTONE. The auction view then reopens at page 0 so the filter applies from
                // the start.
                String[] filterTypes = {"ALL", "BLOCKS", "TOOLS", "FOOD", "WEAPONS", "POTIONS", "BOOKS", "CRAFTING", "REDSTONE"};
                if (slot < filterTypes.length) {
                    String selectedFilter = filterTypes[slot];
                    FilterGUI.setPlayerFilter(player, selectedFilter);
                    player.sendMessage("§eғɪʟᴛᴇʀ sᴇᴛ ᴛᴏ: §a" + selectedFilter.toLowerCase());
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        try {
                            new AuctionGUI(plugin, 0, player).open(player);
                        } catch (Exception e) {
                            plugin.getLogger().severe("Error opening auction GUI with filter: " + e.getMessage());
                        }
                    }, 1L);
                    soundManager.playUIClickSound(player);
                }
            }
            return;
        }
    }
    
    /**
     * Handles My Listings. Bottom-row controls are matched by material and slot, and a left click
     * on a listing above them records it in pendingCancellations and opens the cancel
     * confirmation. The click was already cancelled by the isAuctionHouseGUI check in the caller.
     */
    private void handleMyListingsGUI(InventoryClickEvent event, Player player) {
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        Material clickedMaterial = event.getCurrentItem().getType();
        String title = event.getView().getTitle();
        
        if (clickedMaterial == Material.BARRIER && event.getSlot() == 53) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                try {
                    new AuctionGUI(plugin, 0, player).open(player);
                } catch (Exception e) {
                    plugin.getLogger().severe("Error opening auction GUI from my listings: " + e.getMessage());
                }
            }, 1L);
            soundManager.playUIClickSound(player);
            return;
        }

        // The previous button has no inactive-name check here. The page is clamped at 0 instead,
        // so on the first page it simply reopens page 0.
        if (clickedMaterial == Material.RED_SHULKER_BOX && event.getSlot() == 49) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                try {
                    new MyListingsGUI(plugin, Math.max(0, getCurrentPage(title) - 1)).open(player);
                } catch (Exception e) {
                    plugin.getLogger().severe("Error opening previous listings page: " + e.getMessage());
                }
            }, 1L);
            soundManager.playPageTurnSound(player);
            return;
        }

        // The next button only advances when its display name lacks §7; otherwise only a click
        // sound plays.
        if (clickedMaterial == Material.LIME_SHULKER_BOX && event.getSlot() == 51) {
            ItemMeta meta = event.getCurrentItem().getItemMeta();
            if (meta != null && meta.hasDisplayName() && !meta.getDisplayName().contains("§7")) {
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    try {
                        new MyListingsGUI(plugin, getCurrentPage(title) + 1).open(player);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error opening next listings page: " + e.getMessage());
                    }
                }, 1L);
                soundManager.playPageTurnSound(player);
            } else {
                soundManager.playUIClickSound(player);
            }
            return;
        }
        
        if (clickedMaterial == Material.REPEATER && event.getSlot() == 50) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                try {
                    new MyListingsGUI(plugin, getCurrentPage(title)).open(player);
                } catch (Exception e) {
                    plugin.getLogger().severe("Error refreshing listings GUI: " + e.getMessage());
                }
            }, 1L);
            soundManager.playUIClickSound(player);
            return;
        }
        
        // An emerald anywhere from slot 45 up acts like the refresh button and reopens the current
        // page.
        if (clickedMaterial == Material.EMERALD && event.getSlot() >= 45) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                try {
                    new MyListingsGUI(plugin, getCurrentPage(title)).open(player);
                } catch (Exception e) {
                    plugin.getLogger().severe("Error refreshing listings GUI: " + e.getMessage());
                }
            }, 1L);
            soundManager.playUIClickSound(player);
            return;
        }

        if (event.getRawSlot() < 45) {
            ItemStack clickedItem = event.getCurrentItem();
            // Only left clicks on items that carry meta count. The listing is found by its
            // position, not through a slot map.
            if (clickedItem != null && clickedItem.hasItemMeta() && event.isLeftClick()) {
                // The position runs across pages: page index times 45 plus slot. For example, slot
                // 3 on "Page 2" gives 1 × 45 + 3 = 48.
                AuctionItem auctionItem = findPlayerAuctionItem(player, getCurrentPage(title) * 45 + event.getSlot());
                if (auctionItem != null) {
                    // Stored before the confirmation opens; the green dye in the cancel menu reads
                    // it back by the same player key.
                    pendingCancellations.put(player.getUniqueId().toString(), auctionItem);
                    
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        try {
                            new CancelConfirmGUI(plugin, auctionItem).open(player);
                        } catch (Exception e) {
                            plugin.getLogger().severe("Error opening cancel confirmation: " + e.getMessage());
                        }
                    }, 1L);
                    
                    soundManager.playUIClickSound(player);
                }
            }
        }
    }

    /**
     * Confirms or aborts a cancellation. The green dye removes the pending listing through the
     * auction manager and only returns the item once that removal reports success, so a failed
     * removal hands nothing back.
     */
    private void handleCancelConfirmGUI(InventoryClickEvent event, Player player) {
        if (event.getCurrentItem() == null) return;

        Material clickedMaterial = event.getCurrentItem().getType();
        String playerKey = player.getUniqueId().toString();

        if (clickedMaterial == Material.LIME_DYE) {
            AuctionItem auctionItem = pendingCancellations.get(playerKey);
            
            if (auctionItem != null) {
                boolean removed = auctionManager.removeItem(auctionItem.getItemUUID());
                
                if (removed) {
                    // A firstEmpty of -1 means there is no empty slot, and the item is then
                    // dropped at the player's location instead of added.
                    if (player.getInventory().firstEmpty() != -1) {
                        player.getInventory().addItem(auctionItem.getItem());
                        player.sendMessage(plugin.getMessage("transaction.item-cancelled",
                            "§eɪᴛᴇᴍ ᴄᴀɴᴄᴇʟʟᴇᴅ ᴀɴᴅ ʀᴇᴛᴜʀɴᴇᴅ ᴛᴏ ʏᴏᴜʀ ɪɴᴠᴇɴᴛᴏʀʏ!"));
                    } else {
                        player.getWorld().dropItemNaturally(player.getLocation(), auctionItem.getItem());
                        player.sendMessage("§eɪᴛᴇᴍ ᴄᴀɴᴄᴇʟʟᴇᴅ! ɪᴛᴇᴍ ᴅʀᴏᴘᴘᴇᴅ ᴀs ɪɴᴠᴇɴᴛᴏʀʏ ɪs ғᴜʟʟ.");
                    }
                    
                    soundManager.playSuccessSound(player);
                    pendingCancellations.remove(playerKey);
                    // The menu closes first, and My Listings reopens at page 0 five ticks later.
                    player.closeInventory();
                    
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        try {
                            new MyListingsGUI(plugin).open(player);
                        } catch (Exception e) {
                            plugin.getLogger().severe("Error opening listings GUI: " + e.getMessage());
                        }
                    }, 5L);
                } else {
                    player.sendMessage("§cᴇʀʀᴏʀ: ɪᴛᴇᴍ ᴄᴏᴜʟᴅ ɴᴏᴛ ʙᴇ ᴄᴀɴᴄᴇʟʟᴇᴅ.");
                    soundManager.playUIClickSound(player);
                }
            } else {
                player.sendMessage("§cᴇʀʀᴏʀ: ɴᴏ ɪᴛᴇᴍ ᴛᴏ ᴄᴀɴᴄᴇʟ.");
                soundManager.playUIClickSound(player);
            }

        } else if (clickedMaterial == Material.RED_DYE) {
            // The red dye discards the pending cancellation and returns to My Listings at page 0
            // one tick later.
            pendingCancellations.remove(playerKey);
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                try {
                    new MyListingsGUI(plugin).open(player);
                } catch (Exception e) {
                    plugin.getLogger().severe("Error opening listings GUI: " + e.getMessage());
                }
            }, 1L);
            soundManager.playUIClickSound(player);
        }
    }

    /**
     * Expired items menu. Arrows page by their display name, the sunflower at slot 47 returns to
     * the auction, the lime dye at slot 49 refreshes, and the emerald at slot 53 claims
     * everything. Any other slot is looked up in the expired slot map and claimed on its own.
     */
    private void handleExpiredItemsGUI(InventoryClickEvent event, Player player) {
        if (event.getCurrentItem() == null) return;
        
        Material clickedMaterial = event.getCurrentItem().getType();
        String playerKey = player.getUniqueId().toString();
        int slot = event.getRawSlot();
        
        if (clickedMaterial == Material.ARROW) {
            String title = event.getView().getTitle();
            int currentPage = getCurrentPage(title);
            
            ItemMeta meta = event.getCurrentItem().getItemMeta();
            // The direction comes from the arrow's name. "Previous" only moves back when above
            // page 0, and "Next" has no upper limit here. An arrow with neither word falls through
            // to the checks below.
            if (meta != null && meta.getDisplayName().contains("Previous")) {
                if (currentPage > 0) {
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        try {
                            new ExpiredItemsGUI(plugin, currentPage - 1, player).open(player);
                        } catch (Exception e) {
                            plugin.getLogger().severe("Error opening expired items GUI: " + e.getMessage());
                        }
                    }, 1L);
                }
                soundManager.playUIClickSound(player);
                return;
            } else if (meta != null && meta.getDisplayName().contains("Next")) {
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    try {
                        new ExpiredItemsGUI(plugin, currentPage + 1, player).open(player);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error opening expired items GUI: " + e.getMessage());
                    }
                }, 1L);
                soundManager.playUIClickSound(player);
                return;
            }
        }
        
        if (clickedMaterial == Material.SUNFLOWER && slot == 47) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                try {
                    new AuctionGUI(plugin, 0, player).open(player);
                } catch (Exception e) {
                    plugin.getLogger().severe("Error opening auction GUI: " + e.getMessage());
                }
            }, 1L);
            soundManager.playUIClickSound(player);
            return;
        }
        
        if (clickedMaterial == Material.LIME_DYE && slot == 49) {
            String title = event.getView().getTitle();
            int currentPage = getCurrentPage(title);
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                try {
                    new ExpiredItemsGUI(plugin, currentPage, player).open(player);
                } catch (Exception e) {
                    plugin.getLogger().severe("Error refreshing expired items GUI: " + e.getMessage());
                }
            }, 1L);
            soundManager.playUIClickSound(player);
            return;
        }
        
        if (clickedMaterial == Material.EMERALD && slot == 53) {
            // Claim-all uses the auction manager's full list of this seller's expired items, not
            // only those shown on the current page.
            List<ExpiredAuctionItem> expiredItems = plugin.getAuctionManager().getExpiredItemsBySeller(player.getUniqueId());
            if (expiredItems.isEmpty()) {
                player.sendMessage(plugin.getMessage("messages.no-expired-items", "§cYou have no expired items to claim."));
                soundManager.playErrorSound(player);
                return;
            }
            
            int claimedCount = 0;
            for (ExpiredAuctionItem expiredItem : expiredItems) {
                // Each item is returned on its own, and only successes are counted: with 5 expired
                // items of which 3 return, the message reports 3 claimed.
                boolean success = auctionManager.returnExpiredItemToPlayer(player, expiredItem.getId());
                if (success) {
                    claimedCount++;
                }
            }
            
            // A list that was not empty but yielded no successes means every return failed, and
            // the message points at inventory space.
            if (claimedCount > 0) {
                player.sendMessage(plugin.getMessage("messages.claimed-expired-items", "§aClaimed {count} expired items.").replace("{count}", String.valueOf(claimedCount)));
                soundManager.playSuccessSound(player);
                
                String title = event.getView().getTitle();
                int currentPage = getCurrentPage(title);
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    try {
                        new ExpiredItemsGUI(plugin, currentPage, player).open(player);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error refreshing expired items GUI after claim all: " + e.getMessage());
                    }
                }, 1L);
            } else {
                player.sendMessage(plugin.getMessage("messages.claim-failed", "§cFailed to claim expired items. Check your inventory space."));
                soundManager.playErrorSound(player);
            }
            return;
        }
        
        // The slot map is keyed by raw slot. A slot with no entry, or a player with no map, leads
        // to no action.
        Map<Integer, ExpiredAuctionItem> slotMappings = playerExpiredSlotMappings.get(playerKey);
        if (slotMappings != null && slotMappings.containsKey(slot)) {
            ExpiredAuctionItem expiredItem = slotMappings.get(slot);
            
            // The current page is only redrawn after a successful claim; a failure just plays the
            // error sound.
            boolean success = auctionManager.returnExpiredItemToPlayer(player, expiredItem.getId());
            
            if (success) {
                soundManager.playSuccessSound(player);
                
                String title = event.getView().getTitle();
                int currentPage = getCurrentPage(title);
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    try {
                        new ExpiredItemsGUI(plugin, currentPage, player).open(player);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error refreshing expired items GUI: " + e.getMessage());
                    }
                }, 1L);
            } else {
                soundManager.playErrorSound(player);
            }
            return;
        }
    }

    /**
     * The green dye sends a processing message, plays the success sound and closes the menu,
     * without calling any purchase. The red dye reopens the auction at page 0 through the
     * two-argument AuctionGUI constructor.
     */
    private void handleShulkerPreviewGUI(InventoryClickEvent event, Player player) {
        // getCurrentItem is read without a null check, so callers must pass an event whose clicked
        // slot holds an item.
        Material clickedMaterial = event.getCurrentItem().getType();
        
        if (clickedMaterial == Material.LIME_DYE) {
            player.sendMessage(plugin.getMessage("messages.purchase-processing", "§eᴘʀᴏᴄᴇssɪɴɢ ᴘᴜʀᴄʜᴀsᴇ..."));
            soundManager.playSuccessSound(player);
            player.closeInventory();
            
        } else if (clickedMaterial == Material.RED_DYE) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                try {
                    new AuctionGUI(plugin, 0).open(player);
                } catch (Exception e) {
                    plugin.getLogger().severe("Error opening auction GUI: " + e.getMessage());
                }
            }, 1L);
            soundManager.playUIClickSound(player);
        }
    }

    /**
     * The green dye buys the listing stored in pendingPurchases for this player. The entry is
     * removed on success and kept on failure, and with no entry an error message is shown. In
     * every green-dye case the menu closes and the auction reopens at page 0.
     */
    private void handleBuyConfirmGUI(InventoryClickEvent event, Player player) {
        if (event.getCurrentItem() == null) return;

        Material clickedMaterial = event.getCurrentItem().getType();
        String playerKey = player.getUniqueId().toString();

        if (clickedMaterial == Material.LIME_DYE) {
            AuctionItem auctionItem = pendingPurchases.get(playerKey);
            
            if (auctionItem != null) {
                boolean success = auctionManager.buyItem(player, auctionItem);
                
                if (success) {
                    player.sendMessage(plugin.getMessage("messages.purchase-success", "§aᴘᴜʀᴄʜᴀsᴇ sᴜᴄᴄᴇssғᴜʟ!"));
                    soundManager.playSuccessSound(player);
                    pendingPurchases.remove(playerKey);
                } else {
                    player.sendMessage(plugin.getMessage("messages.purchase-failed", "§cᴘᴜʀᴄʜᴀsᴇ ғᴀɪʟᴇᴅ! ɴᴏᴛ ᴇɴᴏᴜɢʜ ᴍᴏɴᴇʏ ᴏʀ ɪɴᴠᴇɴᴛᴏʀʏ sᴘᴀᴄᴇ."));
                    soundManager.playErrorSound(player);
                }
            } else {
                player.sendMessage("§cᴇʀʀᴏʀ: ɴᴏ ɪᴛᴇᴍ ᴛᴏ ᴘᴜʀᴄʜᴀsᴇ!");
            }
            
            player.closeInventory();
            // Waits 20 ticks, one second at the standard 20 ticks per second, before the auction
            // view replaces the closed menu.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> 
                new AuctionGUI(plugin, 0, player).open(player), 20L);
                
        } else if (clickedMaterial == Material.RED_DYE) {
            // The red dye forgets the pending purchase and returns to the auction at page 0 one
            // tick later.
            pendingPurchases.remove(playerKey);
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                try {
                    new AuctionGUI(plugin, 0, player).open(player);
                } catch (Exception e) {
                    plugin.getLogger().severe("Error opening auction GUI: " + e.getMessage());
                }
            }, 1L);
            soundManager.playUIClickSound(player);
        }
    }

    /**
     * Turns the 1-based number after "Page " into a 0-based index: "Page 3" gives 2. A title
     * without "Page " gives 0, and so does one where the text after it is not a plain number, such
     * as "Page 2/5".
     */
    private int getCurrentPage(String title) {
        try {
            if (!title.contains("Page ")) {
                return 0;
            }
            String[] parts = title.split("Page ");
            if (parts.length <= 1) {
                return 0;
            }
            // Only the text after the first "Page " is parsed, and trim strips the surrounding
            // spaces first.
            return Integer.parseInt(parts[1].trim()) - 1;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A shulker box with a mapped listing opens the preview one tick later. Any other mapped
     * listing opens the buy confirmation. An unmapped slot reports that the item was not found.
     */
    private void handleAuctionItemClick(Player player, ItemStack clickedItem, int slot) {
        if (ShulkerPreviewGUI.isShulkerBox(clickedItem)) {
            AuctionItem auctionItem = findAuctionItemFromSlot(player, slot);
            if (auctionItem != null) {
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    try {
                        new ShulkerPreviewGUI(plugin, auctionItem).open(player);
                    } catch (Exception e) {
                        plugin.getLogger().severe("Error opening shulker preview: " + e.getMessage());
                    }
                }, 1L);
                soundManager.playUIClickSound(player);
                return;
            }
        }
        
        AuctionItem auctionItem = findAuctionItemFromSlot(player, slot);
        if (auctionItem != null) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                try {
                    new BuyConfirmGUI(plugin, auctionItem).open(player);
                } catch (Exception e) {
                    plugin.getLogger().severe("Error opening buy confirmation: " + e.getMessage());
                }
            }, 1L);
            soundManager.playUIClickSound(player);
        } else {
            player.sendMessage(plugin.getMessage("messages.item-not-found", "§cɪᴛᴇᴍ ɴᴏᴛ ғᴏᴜɴᴅ!"));
        }
    }

    /**
     * This single-argument overload returns null for every slot. Lookups that need a listing use
     * the player-keyed overload below.
     */
    private AuctionItem findAuctionItemFromSlot(int slot) {
        return null;
    }
    
    /**
     * Returns null when the player has no slot map or the slot has no entry.
     */
    private AuctionItem findAuctionItemFromSlot(Player player, int slot) {
        String playerKey = player.getUniqueId().toString();
        Map<Integer, AuctionItem> slotMapping = playerSlotMappings.get(playerKey);
        if (slotMapping != null) {
            return slotMapping.get(slot);
        }
        return null;
    }

    /**
     * Takes this seller's listings that are not expired, in the order the auction manager returns
     * them, and picks one by the position computed in handleMyListingsGUI. A position at or past
     * the list's size gives null.
     */
    private AuctionItem findPlayerAuctionItem(Player player, int slot) {
        List<AuctionItem> playerItems = plugin.getAuctionManager().getItemsBySeller(player.getUniqueId())
            .stream().filter(item -> !item.isExpired()).collect(Collectors.toList());
        
        if (slot < playerItems.size()) {
            return playerItems.get(slot);
        }
        
        return null;
    }

    /**
     * Sends a listing notice to every online player unless broadcast.shop-m-broadcast is false. A
     * custom display name is used when present; otherwise the material name is lowercased with
     * spaces, so DIAMOND_SWORD becomes "diamond sword".
     */
    private void sendBroadcastNotification(Player seller, ItemStack item, double price) {
        if (!plugin.getConfig().getBoolean("broadcast.shop-m-broadcast", true)) return;
        
        String itemName = item.hasItemMeta() && item.getItemMeta().hasDisplayName() 
            ? item.getItemMeta().getDisplayName() 
            : item.getType().name().replace("_", " ").toLowerCase();
        
        String priceFormatted = MoneyFormatter.formatForChat(price);
        
        String message = plugin.getMessage("broadcast.item-listed", "§e{player} §7has listed §e{item} §7for §e{price}§7!")
            .replace("{player}", seller.getName())
            .replace("{item}", itemName)
            .replace("{price}", priceFormatted);
        
        for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
            onlinePlayer.sendMessage(plugin.translateColorCodesForChat(message));
        }
    }

    /**
     * Handles closing: when any of the seven configured auction menus closes, the player's live
     * countdown is stopped.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        
        Player player = (Player) event.getPlayer();
        String title = event.getView().getTitle();
        
        if (isAuctionHouseGUI(title)) {
            plugin.getLiveCountdownManager().stopCountdown(player);
        }
    }

    /**
     * Builds the listing broadcast from config. Simple mode selects a message that includes the
     * amount. With show-material-name on, which is the default, the material name is shown even
     * when the item has a custom display name; turning it off uses the display name when present.
     */
    private void sendEnhancedBroadcast(Player player, ItemStack item, double price, int durationHours) {
        boolean simpleMode = plugin.getConfig().getBoolean("broadcast.item-listed.simple-mode", false);
        
        String materialName = item.getType().name()
            .toLowerCase()
            .replace("_", " ");
        
        String itemDisplayName = item.hasItemMeta() && item.getItemMeta().hasDisplayName() 
            ? item.getItemMeta().getDisplayName() 
            : materialName;
        
        String finalItemName = plugin.getConfig().getBoolean("broadcast.item-listed.show-material-name", true)
            ? materialName
            : itemDisplayName;
        
        // With show-amount off, {amount} is always filled with 1, whatever the stack size.
        String amount = plugin.getConfig().getBoolean("broadcast.item-listed.show-amount", true)
            ? String.valueOf(item.getAmount())
            : "1";
        
        // The hours passed in were already truncated by the caller, so a 90-minute listing reads
        // "1 hour".
        String duration = formatDuration(durationHours);
        
        String messageKey = simpleMode ? "broadcast.item-listed.simple-message" : "broadcast.item-listed.message";
        String defaultMessage = simpleMode 
            ? "§l§e{player} §7ʟɪsᴛᴇᴅ §l§e{material_name} §7x{amount} §7ғᴏʀ §l§e{price}!"
            : "§l§e{player} §7ʟɪsᴛᴇᴅ §l§e{material_name} §7ғᴏʀ §l§e{price}!";
        
        // The config message falls back to the default. All five placeholders are replaced,
        // including {duration}, which neither default text contains.
        String broadcastMessage = plugin.getConfig().getString(messageKey, defaultMessage)
            .replace("{player}", player.getName())
            .replace("{material_name}", finalItemName)
            .replace("{amount}", amount)
            .replace("{price}", MoneyFormatter.formatForChat(price))
            .replace("{duration}", duration);
        
        for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
            onlinePlayer.sendMessage(plugin.translateColorCodesForChat(broadcastMessage));
        }
    }
    
    /**
     * Below 24 hours, only hours are shown: 1 gives "1 hour" and 0 gives "0 hours". From 24 up,
     * the value splits into days and leftover hours: 24 gives "1 day", 50 gives "2 days 2 hours"
     * and 25 gives "1 day 1 hour".
     */
    private String formatDuration(int hours) {
        if (hours < 24) {
            return hours + (hours == 1 ? " hour" : " hours");
        } else {
            int days = hours / 24;
            int remainingHours = hours % 24;
            if (remainingHours == 0) {
                return days + (days == 1 ? " day" : " days");
            } else {
                return days + (days == 1 ? " day " : " days ") + remainingHours + (remainingHours == 1 ? " hour" : " hours");
            }
        }
    }
}
