/* Stand-in for the game, which can't be had here: a registry keeping what is registered in it. */
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<ResourceKey<T>, T> entries = new ConcurrentHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        if (registry.entries.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate key " + key);
        return value;
    }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(entries.get(key)).map(value -> new Holder.Reference<>(key, value));
    }
}
