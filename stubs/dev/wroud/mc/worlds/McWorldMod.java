/* Stand-in for the worlds library (a mod of its own), which can't be had here: its state for each server. */
package dev.wroud.mc.worlds;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public final class McWorldMod {
    private static final Map<MinecraftServer, McWorld> WORLDS = new ConcurrentHashMap<>();

    private McWorldMod() {}

    public static Optional<McWorld> getMcWorld(MinecraftServer server) {
        return Optional.ofNullable(WORLDS.get(server));
    }

    /** The host's part, as the server starts: the worlds made before come back, inactive. */
    public static void serverStarting(MinecraftServer server) {
        McWorld worlds = new McWorld(server);
        WORLDS.put(server, worlds);
        worlds.getManager().restore();
    }
}
