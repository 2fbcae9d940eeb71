// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.inventory.ItemStack;

/** Turns maps carrying "==": alias back into the objects they describe. */
public class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Class<? extends ConfigurationSerializable>> aliases = new ConcurrentHashMap<>();

    static {
        // Only these two classes are registered up front, whereas Bukkit's table also holds other
        // API types such as Location and Vector.
        registerClass(ItemStack.class);
        registerClass(standin.MetaItem.class);
    }

    protected ConfigurationSerialization() {
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (!(alias instanceof String name)) {
            throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
        }
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(name);
        if (clazz == null) {
            throw new IllegalArgumentException("Specified class does not exist ('" + name + "')");
        }
        return deserializeObject(args, clazz);
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args,
            Class<? extends ConfigurationSerializable> clazz) {
        try {
            // A deserialize or valueOf that throws ends the attempt with IllegalArgumentException
            // here; Bukkit logs such a failure, goes on to the next way and can return null.
            for (String methodName : new String[] {"deserialize", "valueOf"}) {
                Method method = findMethod(clazz, methodName);
                if (method != null) {
                    return (ConfigurationSerializable) method.invoke(null, args);
                }
            }
            Constructor<? extends ConfigurationSerializable> constructor = clazz.getConstructor(Map.class);
            return constructor.newInstance(args);
        } catch (InvocationTargetException ex) {
            throw new IllegalArgumentException("Could not deserialize " + clazz.getName(), ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Could not deserialize " + clazz.getName(), ex);
        }
    }

    private static Method findMethod(Class<?> clazz, String name) {
        try {
            Method method = clazz.getDeclaredMethod(name, Map.class);
            if (Modifier.isStatic(method.getModifiers())
                    && ConfigurationSerializable.class.isAssignableFrom(method.getReturnType())) {
                method.setAccessible(true);
                return method;
            }
        } catch (NoSuchMethodException ignored) {
            // try the next way
        }
        return null;
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        registerClass(clazz, getAlias(clazz));
        registerClass(clazz, clazz.getName());
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        aliases.put(alias, clazz);
    }

    /** The registered class, else the class of that name when it is ConfigurationSerializable. */
    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        Class<? extends ConfigurationSerializable> clazz = aliases.get(alias);
        if (clazz != null) {
            return clazz;
        }
        // Loading any class by its name goes beyond Bukkit, whose lookup uses only the registered
        // aliases.
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> found = Class.forName(alias, true,
                    loader != null ? loader : ConfigurationSerialization.class.getClassLoader());
            return ConfigurationSerializable.class.isAssignableFrom(found)
                    ? found.asSubclass(ConfigurationSerializable.class) : null;
        } catch (ClassNotFoundException | LinkageError ex) {
            return null;
        }
    }

    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        SerializableAs alias = clazz.getAnnotation(SerializableAs.class);
        return alias != null ? alias.value() : clazz.getName();
    }
}
