// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The materials the plug-in, its settings, its tests and its README use. */
public enum Material {
    /**
     * Only these constants exist here, so getMaterial and matchMaterial give null for any other
     * material name that Bukkit knows.
     */
    AIR(Kind.BLOCK),
    ARROW(Kind.ITEM),
    BARRIER(Kind.BLOCK),
    BLACK_STAINED_GLASS_PANE(Kind.BLOCK),
    BOOK(Kind.ITEM),
    BOW(Kind.ITEM, 1),
    BREAD(Kind.FOOD),
    BRICKS(Kind.BLOCK),
    CHEST(Kind.BLOCK),
    COMPARATOR(Kind.BLOCK),
    COMPASS(Kind.ITEM),
    CROSSBOW(Kind.ITEM, 1),
    DIAMOND(Kind.ITEM),
    DIAMOND_CHESTPLATE(Kind.ITEM, 1),
    DIAMOND_PICKAXE(Kind.ITEM, 1),
    DIAMOND_SWORD(Kind.ITEM, 1),
    EMERALD(Kind.ITEM),
    ENCHANTED_BOOK(Kind.ITEM, 1),
    ENDER_CHEST(Kind.BLOCK),
    FLOWER_POT(Kind.BLOCK),
    GOLD_INGOT(Kind.ITEM),
    GRAY_DYE(Kind.ITEM),
    GRAY_STAINED_GLASS_PANE(Kind.BLOCK),
    HOPPER(Kind.BLOCK),
    IRON_INGOT(Kind.ITEM),
    IRON_SWORD(Kind.ITEM, 1),
    LEATHER(Kind.ITEM),
    LIME_DYE(Kind.ITEM),
    LIME_SHULKER_BOX(Kind.BLOCK, 1),
    OAK_SIGN(Kind.BLOCK, 16),
    PAPER(Kind.ITEM),
    PISTON(Kind.BLOCK),
    POTION(Kind.ITEM, 1),
    PURPLE_STAINED_GLASS_PANE(Kind.BLOCK),
    RED_DYE(Kind.ITEM),
    RED_SHULKER_BOX(Kind.BLOCK, 1),
    REDSTONE(Kind.ITEM),
    REPEATER(Kind.BLOCK),
    SHULKER_BOX(Kind.BLOCK, 1),
    SPECTRAL_ARROW(Kind.ITEM),
    STICK(Kind.ITEM),
    STONE(Kind.BLOCK),
    STRING(Kind.ITEM),
    SUNFLOWER(Kind.BLOCK),
    TRIDENT(Kind.ITEM, 1);

    private enum Kind {
        ITEM, BLOCK, FOOD
    }

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    private final Kind kind;
    private final int maxStack;

    Material(Kind kind) {
        this(kind, 64);
    }

    Material(Kind kind, int maxStack) {
        this.kind = kind;
        this.maxStack = maxStack;
    }

    public boolean isBlock() {
        return kind == Kind.BLOCK;
    }

    public boolean isEdible() {
        return kind == Kind.FOOD;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    /** Exact name, or null. */
    public static Material getMaterial(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    /** Lenient: "minecraft:" prefix, any case, spaces for underscores; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String filtered = name;
        if (filtered.startsWith(NamespacedKey.MINECRAFT + ":")) {
            filtered = filtered.substring(NamespacedKey.MINECRAFT.length() + 1);
        }
        filtered = filtered.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(filtered);
    }
}
