/* Stand-in for the game, which can't be had here: the six directions; north is -z and east is +x. */
package net.minecraft.core;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    public enum Axis { X, Y, Z }

    private final BlockPos unit;

    Direction(int x, int y, int z) {
        this.unit = new BlockPos(x, y, z);
    }

    public static Direction byName(String name) {
        for (Direction d : values()) if (d.getName().equals(name)) return d;
        return null;
    }

    /** A yaw of 0 looks south, 90 west, 180 north and 270 east. */
    public static Direction fromYRot(double yaw) {
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4)];
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return getName();
    }

    public Axis getAxis() {
        return unit.getX() != 0 ? Axis.X : unit.getY() != 0 ? Axis.Y : Axis.Z;
    }

    public BlockPos getUnitVec3i() {
        return unit;
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    /** Seen from above: north, west, south, east. */
    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("No counter-clockwise direction from " + this);
        };
    }
}
