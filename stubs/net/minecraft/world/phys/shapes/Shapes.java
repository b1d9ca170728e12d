/* Stand-in for the game, which can't be had here: makes block shapes. */
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private Shapes() {}

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new VoxelShape(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public static VoxelShape block() {
        return box(0, 0, 0, 1, 1, 1);
    }

    public static VoxelShape empty() {
        return box(0, 0, 0, 0, 0, 0);
    }
}
