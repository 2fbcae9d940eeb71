// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit;

import java.util.Objects;

/**
 * Holds no yaw or pitch, unlike Bukkit's Location, so equals and toString use only the world and
 * coordinates.
 */
public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Location other && Objects.equals(world, other.world)
                && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + "}";
    }
}
