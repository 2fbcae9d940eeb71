// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

/** An ObjectOutputStream that writes ConfigurationSerializable objects (such as ItemStack) as their maps. */
public class BukkitObjectOutputStream extends ObjectOutputStream {

    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
        enableReplaceObject(true);
    }

    @Override
    protected Object replaceObject(Object obj) throws IOException {
        if (!(obj instanceof Serializable) && obj instanceof ConfigurationSerializable serializable) {
            obj = Wrapper.newWrapper(serializable);
        }
        return super.replaceObject(obj);
    }
}
