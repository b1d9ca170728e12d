/* Stand-in for the game, which can't be had here: a server's registries. */
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;

/**
 * A class over a plain map here; the game's RegistryAccess is an interface.
 */
public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries;

    public RegistryAccess(Map<ResourceKey<?>, Registry<?>> registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry " + key);
        return (Registry<T>) registry;
    }
}
