/* Stand-in for the worlds library, which can't be had here: makes a new world on a running server. */
package dev.wroud.mc.worlds.manager;

import dev.wroud.mc.worlds.McWorldMod;
import dev.wroud.mc.worlds.server.level.CustomServerLevel;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.dimension.LevelStem;

public final class WorldsCreator {
    private WorldsCreator() {}

    public interface CreationCallbacks {
        void onCreating(Identifier id, long seed, LevelStem dimension);

        void onReady(CustomServerLevel level);
    }

    public static class InvalidLevelIdException extends Exception {
        public InvalidLevelIdException(String message) {
            super(message);
        }
    }

    /** Makes the world, runs it on the server and in the library, active; refused when the id is taken. */
    public static void createWorld(MinecraftServer server, CreationCallbacks callbacks, Identifier id, LevelStem dimension,
                                   long seed) throws InvalidLevelIdException {
        ResourceKey<net.minecraft.world.level.Level> key = ResourceKey.create(Registries.DIMENSION, id);
        if (server.getLevel(key) != null) throw new InvalidLevelIdException("The world " + id + " exists already");
        WorldsManager manager = McWorldMod.getMcWorld(server).orElseThrow().getManager();
        callbacks.onCreating(id, seed, dimension);
        CustomServerLevel level = new CustomServerLevel(server, key, true);
        manager.add(level, true);
        callbacks.onReady(level);
    }
}
