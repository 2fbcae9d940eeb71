// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import org.bukkit.configuration.serialization.ConfigurationSerialization;

/** Reads what BukkitObjectOutputStream wrote, ConfigurationSerializable objects included. */
public class BukkitObjectInputStream extends ObjectInputStream {

    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
        enableResolveObject(true);
    }

    @Override
    protected Object resolveObject(Object obj) throws IOException {
        if (obj instanceof Wrapper wrapper) {
            try {
                // Unlike Bukkit, which throws IOException when deserializing gives null, a null
                // result passes on here.
                obj = ConfigurationSerialization.deserializeObject(wrapper.map);
            } catch (Throwable ex) {
                throw new IOException("Failed to deserialize object", ex);
            }
        }
        return super.resolveObject(obj);
    }
}
