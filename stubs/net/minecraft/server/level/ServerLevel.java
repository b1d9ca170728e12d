/* Stand-in for the game, which can't be had here: a level of the server, with its players; every
 * position counts as loaded. Particles do nothing. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
    /** True while the level must not be saved. */
    public boolean noSave;

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public long getGameTime() {
        return server.getTickCount();
    }

    /** The time of day, 0 to 23999. */
    public long getOverworldClockTime() {
        return server.getTickCount() % 24000;
    }

    public long getSeed() {
        return server.getWorldPath(LevelResource.ROOT).normalize().getFileName().hashCode();
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        return 0;
    }

    public int sendParticles(ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow, double x, double y,
                             double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }
}
