/* Stand-in for the game, which can't be had here: where a teleport takes an entity. */
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
                                 Runnable postTeleportTransition) {
    public static final Runnable DO_NOTHING = () -> {};
}
