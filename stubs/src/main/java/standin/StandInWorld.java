// Stand-in server (stubs/): the one world, where dropped items are recorded.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class StandInWorld implements World {
    private final StandInServer server;
    private final List<ItemStack> drops = new ArrayList<>();

    StandInWorld(StandInServer server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "world";
    }

    /** Records the stack and logs "<item> dropped at <name>'s feet". */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // Bukkit spawns an item entity at a slightly randomised spot, but this stub spawns
        // nothing: it keeps a copy, logs it and returns a record holding the exact location.
        ItemStack copy = item.clone();
        synchronized (drops) {
            drops.add(copy);
        }
        StandInPlayer at = server.playerAt(location);
        server.getLogger().info(StandInServer.describe(copy) + " dropped at "
                + (at != null ? at.getName() + "'s feet" : location));
        return new Dropped(copy, location, UUID.randomUUID());
    }

    /** What was dropped, in order (copies). */
    public List<ItemStack> getDrops() {
        synchronized (drops) {
            List<ItemStack> copies = new ArrayList<>();
            drops.forEach(drop -> copies.add(drop.clone()));
            return copies;
        }
    }

    private record Dropped(ItemStack stack, Location location, UUID id) implements Item {
        @Override
        public ItemStack getItemStack() {
            return stack.clone();
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public org.bukkit.World getWorld() {
            return location.getWorld();
        }
    }
}
