/* Stand-in for the game, which can't be had here: where a dimension's files lie in a world folder. */
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class DimensionType {
    private DimensionType() {}

    /** {@code <world>/dimensions/<namespace>/<path>}. */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path world) {
        return world.resolve("dimensions").resolve(dimension.identifier().getNamespace())
                .resolve(dimension.identifier().getPath());
    }
}
