/* Stand-in for the game, which can't be had here: the sounds of a block (sounds do nothing here). */
package net.minecraft.world.level.block;

public enum SoundType {
    NETHERITE_BLOCK
}
