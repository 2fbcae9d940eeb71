// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Enchantments by their legacy names (getName) and their keys (minecraft:sharpness). */
public final class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    /**
     * Only this one enchantment exists here, so both lookups give null for every other one, unlike
     * Bukkit.
     */
    public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL", "sharpness");

    private final String name;
    private final NamespacedKey key;

    private Enchantment(String name, String key) {
        this.name = name;
        this.key = NamespacedKey.minecraft(key);
        BY_NAME.put(name, this);
        BY_KEY.put(this.key, this);
    }

    public String getName() {
        return name;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name.toUpperCase(Locale.ROOT));
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + ", " + name + "]";
    }
}
