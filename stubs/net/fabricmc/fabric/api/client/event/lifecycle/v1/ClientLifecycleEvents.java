/* Stand-in for the Fabric API, which can't be had here: the event fired once the client has started. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    public static final Event<Consumer<Minecraft>> CLIENT_STARTED = new Event<>();

    private ClientLifecycleEvents() {}
}
