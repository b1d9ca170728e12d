/* Stand-in for the Fabric API, which can't be had here: the event at the end of each server tick. */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<Consumer<MinecraftServer>> END_SERVER_TICK = new Event<>();

    private ServerTickEvents() {}
}
