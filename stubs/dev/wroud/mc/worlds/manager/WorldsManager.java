/* Stand-in for the worlds library, which can't be had here: the worlds it runs, and the list of the
 * worlds it made, kept in <world>/data/worlds.txt so that they come back after a restart. */
package dev.wroud.mc.worlds.manager;

import dev.wroud.mc.worlds.server.level.CustomServerLevel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class WorldsManager {
    private final MinecraftServer server;
    private final Path file;
    private final Map<Identifier, WorldHandle> worlds = new LinkedHashMap<>();

    public WorldsManager(MinecraftServer server) {
        this.server = server;
        this.file = server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("worlds.txt");
    }

    public WorldHandle getWorld(Identifier id) {
        return worlds.get(id);
    }

    public WorldsManager getWorldsData() {
        return this;
    }

    /** Forgets a world, so that it does not come back after a restart. */
    public void removeLevelData(Identifier id) {
        List<String> ids = saved();
        if (ids.remove(id.toString())) write(ids);
    }

    /** The host's part, as the server starts: the saved worlds come back, inactive. */
    public void restore() {
        for (String id : saved()) {
            add(new CustomServerLevel(server, ResourceKey.create(Registries.DIMENSION, Identifier.parse(id)), false), false);
        }
    }

    /** Runs the level on the server; a new one is also saved in the list. */
    void add(CustomServerLevel level, boolean isNew) {
        worlds.put(level.dimension().identifier(), new WorldHandle(level));
        server.addLevel(level);
        if (isNew) {
            List<String> ids = saved();
            ids.add(level.dimension().identifier().toString());
            write(ids);
        }
    }

    /** Stops running the level. */
    public void remove(CustomServerLevel level) {
        worlds.remove(level.dimension().identifier());
        server.removeLevel(level.dimension());
    }

    private List<String> saved() {
        try {
            return Files.exists(file) ? new ArrayList<>(Files.readAllLines(file)) : new ArrayList<>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write(List<String> ids) {
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, ids);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
