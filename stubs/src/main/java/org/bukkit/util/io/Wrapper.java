// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.util.io;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;

/** Carries a ConfigurationSerializable object through Java serialization as its "==" map. */
final class Wrapper implements Serializable {
    private static final long serialVersionUID = -986209235411767547L;

    final LinkedHashMap<String, Object> map;

    private Wrapper(LinkedHashMap<String, Object> map) {
        this.map = map;
    }

    static Wrapper newWrapper(ConfigurationSerializable obj) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(obj.getClass()));
        for (Map.Entry<String, Object> entry : obj.serialize().entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return new Wrapper(map);
    }
}
