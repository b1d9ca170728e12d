/* Stand-in for the game, which can't be had here: a block position. */
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/**
 * A record here, unlike the game's BlockPos, which is a class extending Vec3i; getX, getY and getZ
 * are the record's components.
 */
public record BlockPos(int getX, int getY, int getZ) {

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Vec3 pos) {
        return containing(pos.x, pos.y, pos.z);
    }

    public BlockPos relative(Direction direction, int steps) {
        BlockPos unit = direction.getUnitVec3i();
        return new BlockPos(getX + unit.getX * steps, getY + unit.getY * steps, getZ + unit.getZ * steps);
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos above(int steps) {
        return relative(Direction.UP, steps);
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos below(int steps) {
        return relative(Direction.DOWN, steps);
    }

    public BlockPos below() {
        return below(1);
    }
}
