/* Stand-in for the worlds library, which can't be had here: waits for a world to be active. */
package dev.wroud.mc.worlds.util;

import dev.wroud.mc.worlds.server.level.CustomServerLevel;

public final class LevelActivationUtil {
    private LevelActivationUtil() {}

    /** Runs the task now if the level is active; else activates it at the next tick, then runs it. */
    public static void executeWhenLevelReady(CustomServerLevel level, Runnable task) {
        if (level.isActive()) {
            task.run();
            return;
        }
        level.getServer().execute(() -> {
            level.activate();
            task.run();
        });
    }
}
