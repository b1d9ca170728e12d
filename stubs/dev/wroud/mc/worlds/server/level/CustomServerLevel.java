/* Stand-in for the worlds library, which can't be had here: one of its worlds. A world that came back
 * after a restart is inactive until a task waits for it. */
package dev.wroud.mc.worlds.server.level;

import dev.wroud.mc.worlds.McWorldMod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;

public class CustomServerLevel extends ServerLevel {
    private boolean active;
    private boolean stopped;

    public CustomServerLevel(MinecraftServer server, ResourceKey<Level> dimension, boolean active) {
        super(server, dimension);
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        active = true;
    }

    public boolean isStopping() {
        return false;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Stops the world; with delete, it is also forgotten and its folder deleted. */
    public void stop(boolean delete) {
        stopped = true;
        active = false;
        McWorldMod.getMcWorld(getServer()).ifPresent(w -> {
            w.getManager().remove(this);
            if (delete) w.getManager().removeLevelData(dimension().identifier());
        });
        if (!delete) return;
        Path folder = DimensionType.getStorageFolder(dimension(), getServer().getWorldPath(LevelResource.ROOT));
        if (!Files.exists(folder)) return;
        try (Stream<Path> walk = Files.walk(folder)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
