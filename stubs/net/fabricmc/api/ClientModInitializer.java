/* Stand-in for the Fabric loader, which can't be had here: a mod's "client" entrypoint. */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
