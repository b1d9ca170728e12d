/* Stand-in for the game's client start, which can't be had here: creates the client, calls the mods'
 * main then client entrypoints, loads the options, fires CLIENT_STARTED and prints the selected language. */
package net.minecraft.client.main;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class Main {
    private Main() {}

    public static void main(String[] args) {
        FabricLoader loader = FabricLoader.getInstance();
        Minecraft client = new Minecraft(loader.getGameDir());
        loader.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        loader.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        client.loadOptions();
        ClientLifecycleEvents.CLIENT_STARTED.fire(l -> l.accept(client));
        System.out.println("Language: " + client.getLanguageManager().getSelected());
    }
}
