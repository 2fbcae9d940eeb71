// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.inventory.meta;

import org.bukkit.Color;
import org.bukkit.map.MapView;

public interface MapMeta extends ItemMeta {
    boolean hasMapView();

    MapView getMapView();

    boolean hasColor();

    Color getColor();

    void setColor(Color color);

    boolean hasLocationName();

    String getLocationName();

    void setLocationName(String name);
}
