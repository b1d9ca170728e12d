/* Stand-in for the game, which can't be had here: a place within the world folder. */
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
