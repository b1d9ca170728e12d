/* Stand-in for the game, which can't be had here: the outcome of using an item or a block. */
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, FAIL, PASS
}
