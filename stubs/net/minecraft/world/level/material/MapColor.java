/* Stand-in for the game, which can't be had here: a block's colour on maps. */
package net.minecraft.world.level.material;

public enum MapColor {
    COLOR_BLACK
}
