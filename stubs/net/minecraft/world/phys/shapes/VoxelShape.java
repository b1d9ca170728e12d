/* Stand-in for the game, which can't be had here: a block's shape, one box in block units. */
package net.minecraft.world.phys.shapes;

public record VoxelShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {

    public boolean isEmpty() {
        return minX >= maxX || minY >= maxY || minZ >= maxZ;
    }
}
