/* Stand-in for the Fabric API, which can't be had here: an event that mods listen to and the host fires. */
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The host's part: calls every listener in the order they registered. */
    public void fire(Consumer<T> call) {
        listeners.forEach(call);
    }
}
