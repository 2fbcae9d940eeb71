/*
 * Lets a persistent data container store a UUID as a 16-byte array: the most significant 64 bits
 * first, then the least significant, each big-endian as ByteBuffer writes by default.
 */
package org.prideza.AzAuctionHouse.util;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataType;

/**
 * Stores a UUID in a persistent data container as 16 bytes
 */
public class UUIDDataType implements PersistentDataType<byte[], UUID> {

    @Override
    public Class<byte[]> getPrimitiveType() {
        return byte[].class;
    }

    @Override
    public Class<UUID> getComplexType() {
        return UUID.class;
    }

    @Override
    public byte[] toPrimitive(UUID complex, PersistentDataAdapterContext context) {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.putLong(complex.getMostSignificantBits());
        buffer.putLong(complex.getLeastSignificantBits());
        return buffer.array();
    }

    @Override
    public UUID fromPrimitive(byte[] primitive, PersistentDataAdapterContext context) {
        ByteBuffer buffer = ByteBuffer.wrap(primitive);
        // Java evaluates arguments left to right, so the first eight bytes become the most
        // significant bits; an array shorter than 16 bytes makes getLong throw
        // BufferUnderflowException.
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
