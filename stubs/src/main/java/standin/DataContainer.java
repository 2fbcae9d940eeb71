// Stand-in server (stubs/): the persistent data container of an item's meta.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Values by key, kept in their primitive form (String, numbers, byte[], ...). */
final class DataContainer implements PersistentDataContainer, PersistentDataAdapterContext {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // No null checks here; Bukkit rejects a null key, type or value.
        values.put(key, type.toPrimitive(value, this));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        // A stored value of another primitive type gives null here, where Bukkit throws
        // IllegalArgumentException.
        return type.getPrimitiveType().isInstance(value)
                ? type.fromPrimitive(type.getPrimitiveType().cast(value), this) : null;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public PersistentDataAdapterContext getAdapterContext() {
        return this;
    }

    @Override
    public PersistentDataContainer newPersistentDataContainer() {
        return new DataContainer();
    }

    DataContainer copy() {
        DataContainer copy = new DataContainer();
        values.forEach((key, value) -> copy.values.put(key, value instanceof byte[] bytes ? bytes.clone() : value));
        return copy;
    }

    Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(key.toString(), value));
        return result;
    }

    void load(Map<?, ?> serialized) {
        for (Map.Entry<?, ?> entry : serialized.entrySet()) {
            NamespacedKey key = NamespacedKey.fromString(entry.getKey().toString());
            if (key != null && entry.getValue() != null) {
                values.put(key, entry.getValue());
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DataContainer other) || !values.keySet().equals(other.values.keySet())) {
            return false;
        }
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            if (!Objects.deepEquals(entry.getValue(), other.values.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return values.keySet().hashCode();
    }
}
