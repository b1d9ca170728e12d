/* Stand-in for the Fabric API, which can't be had here: lets mods add items to a creative tab; the host
 * fires a tab's event with the list that the tab shows. */
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class CreativeModeTabEvents {
    private static final Map<Identifier, Event<Consumer<Consumer<Item>>>> TABS = new ConcurrentHashMap<>();

    private CreativeModeTabEvents() {}

    public static Event<Consumer<Consumer<Item>>> modifyOutputEvent(Identifier tab) {
        return TABS.computeIfAbsent(tab, t -> new Event<>());
    }
}
