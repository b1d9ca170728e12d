/* Stand-in for the game, which can't be had here: how a block takes a piston's push. */
package net.minecraft.world.level.material;

public enum PushReaction {
    IMMOVEABLE
}
