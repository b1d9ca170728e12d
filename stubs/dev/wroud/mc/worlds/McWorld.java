/* Stand-in for the worlds library, which can't be had here: the library's part of one server. */
package dev.wroud.mc.worlds;

import dev.wroud.mc.worlds.manager.WorldsManager;

import net.minecraft.server.MinecraftServer;

public final class McWorld {
    private final WorldsManager manager;

    McWorld(MinecraftServer server) {
        this.manager = new WorldsManager(server);
    }

    public WorldsManager getManager() {
        return manager;
    }
}
