// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.configuration.serialization;

import java.util.Map;

/** An object that can be written as a map; the class has a static deserialize(Map) or valueOf(Map), or a constructor taking the map. */
public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
