/*
 * Shows a 27-slot category filter menu and maps a clicked slot back to a filter key. open lays
 * purple panes on the top and bottom rows, then overwrites slots 0–8 with nine category icons and
 * slot 22 with an info paper, leaving the middle row empty. getCategoryFilter is static and
 * follows the same slot order as the names array, so the two must be kept in step when categories
 * change.
 */
package org.prideza.AzAuctionHouse.gui;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prideza.AzAuctionHouse.Main;

public class CategoryFilterGUI {
    private final Main plugin;
    private final Player player;

    public CategoryFilterGUI(Main plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    public void open(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, "§6⚙ Filter Items");

        // Filter categories in the order: All Categories, Building Blocks, Tools Equipment, Food Farming, Combat Weapons, Potions Brewing, Enchanted Books, Crafting Materials, Redstone Utilities
        String[] names = {"§a● All Categories", "§e● Building Blocks", "§e● Tools Equipment", "§e● Food Farming", "§e● Combat Weapons", "§e● Potions Brewing", "§e● Enchanted Books", "§e● Crafting Materials", "§e● Redstone Utilities"};
        // Indexed in parallel with names; both arrays must keep the same length and order, since
        // the loop below reads materials[i] for every index of names.
        Material[] materials = {Material.COMPASS, Material.BRICKS, Material.DIAMOND_PICKAXE, Material.BREAD, Material.DIAMOND_SWORD, Material.POTION, Material.ENCHANTED_BOOK, Material.STICK, Material.REDSTONE};

        // Fill top and bottom rows with purple stained glass panes (slots 0-8 and 18-26)
        ItemStack pane = new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
        ItemMeta paneMeta = pane.getItemMeta();
        paneMeta.setDisplayName(" ");
        pane.setItemMeta(paneMeta);
        for (int i = 0; i < 27; i++) {
            // Skip the middle row
            if (!(i < 9 || i > 17)) continue;
            inv.setItem(i, pane);
        }

        // Filter items (slots 0-8)
        for (int i = 0; i < names.length; i++) {
            ItemStack item = new ItemStack(materials[i]);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(names[i]);
            meta.setLore(List.of("§7Click to filter by category"));
            item.setItemMeta(meta);
            inv.setItem(i, item);
        }

        // Info icon (slot 22)
        ItemStack info = new ItemStack(Material.PAPER);
        ItemMeta infoMeta = info.getItemMeta();
        infoMeta.setDisplayName("§6Click to filter by category");
        info.setItemMeta(infoMeta);
        // Slot 22 lies in the bottom row, so this replaces the pane placed there.
        inv.setItem(22, info);

        player.openInventory(inv);
    }

    /**
     * Example: slot 4 gives "WEAPONS"; slot 0 and any slot outside 0–8, such as a middle-row or
     * bottom-row click, fall back to "ALL".
     */
    public static String getCategoryFilter(int slot) {
        switch (slot) {
            case 0:
                return "ALL";
            case 1:
                return "BLOCKS";
            case 2:
                return "TOOLS";
            case 3:
                return "FOOD";
            case 4:
                return "WEAPONS";
            case 5:
                return "POTIONS";
            case 6:
                return "BOOKS";
            case 7:
                return "CRAFTING";
            case 8:
                return "REDSTONE";
            default:
                return "ALL";
        }
    }
}
