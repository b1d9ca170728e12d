/* Stand-in for the Fabric loader, which can't be had here: a mod's "main" entrypoint. */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
