/*
 * Checks the door block on a fresh server for each test: placing it with the item, opening,
 * closing and breaking the whole door from any one part, mapping between a part's position and the
 * door's base, and the collision shape for each facing and leaf. Each test builds its server with
 * fabric.gameDir pointing at its own JUnit temporary directory, so no world state carries from one
 * test to the next. assertDoor is the shared check: for every leaf and row it finds the part from
 * BASE facing west and requires this door's block with matching facing, leaf, row and the given
 * open state.
 */
package net.beltarel.timejourney.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.beltarel.timejourney.door.TimeDoorBlock.Leaf;
import net.beltarel.timejourney.door.TimeDoorBlock.Row;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Time Door: the item, using and breaking the door, and its geometry. */
class TimeDoorTest {
    /**
     * The base of every door in these tests; part() turns it plus facing, leaf and row into each
     * part's position, and base() must turn each part back into it.
     */
    private static final BlockPos BASE = new BlockPos(3, 64, 7);

    @TempDir
    Path dir;
    ServerLevel level;
    ServerPlayer player;

    @BeforeEach
    void join() {
        // Set before the server is made, so the world's files go into this test's temporary
        // directory.
        System.setProperty("fabric.gameDir", dir.toString());
        MinecraftServer server = new MinecraftServer();
        level = server.overworld();
        player = new ServerPlayer(server, "Builder", true);
        // looking east, so the door faces west
        player.setYRot(270);
    }

    /**
     * Uses the door item on the block at `at`, hitting its top face. After use(stack, BASE),
     * assertDoor expects the door's base at BASE itself.
     */
    private InteractionResult use(ItemStack stack, BlockPos at) {
        return TimeDoors.DOOR_ITEM.useOn(new UseOnContext(level, player, stack, new BlockHitResult(at, Direction.UP)));
    }

    private void assertDoor(boolean open) {
        for (Leaf leaf : Leaf.values()) {
            for (Row row : Row.values()) {
                // The facing is fixed at west because the player set up in join() looks east, with
                // yaw 270.
                BlockState s = level.getBlockState(TimeDoorBlock.part(BASE, Direction.WEST, leaf, row));
                assertTrue(s.is(TimeDoors.DOOR));
                assertEquals(Direction.WEST, s.getValue(TimeDoorBlock.FACING));
                assertEquals(leaf, s.getValue(TimeDoorBlock.LEAF));
                assertEquals(row, s.getValue(TimeDoorBlock.ROW));
                assertEquals(open, s.getValue(TimeDoorBlock.OPEN));
            }
        }
    }

    @Test
    void itemPlacesSixClosedPartsFacingThePlayerAndFailsWhereBlocked() {
        ItemStack stack = new ItemStack(TimeDoors.DOOR_ITEM, 2);
        // A successful use takes one item, so the stack of two drops to one.
        assertEquals(InteractionResult.SUCCESS, use(stack, BASE));
        assertDoor(false);
        assertEquals(1, stack.getCount());
        // a door one block higher would overlap this one
        assertEquals(InteractionResult.FAIL, use(stack, BASE.above()));
        assertTrue(level.getBlockState(BASE.above(3)).is(Blocks.AIR));
        // A failed use must leave the stack as it was.
        assertEquals(1, stack.getCount());
        // the upper row would stand above the build limit
        BlockPos top = new BlockPos(3, 318, 7);
        assertEquals(InteractionResult.FAIL, use(stack, top));
        assertTrue(level.getBlockState(top).is(Blocks.AIR));
        assertEquals(1, stack.getCount());
    }

    @Test
    void usingAnyPartOpensAndClosesTheWholeDoor() {
        // place() sets up a closed door directly, without the item, so these tests don't depend on
        // where the player looks.
        TimeDoorBlock.place(level, BASE, Direction.WEST, false);
        BlockPos upperRight = TimeDoorBlock.part(BASE, Direction.WEST, Leaf.RIGHT, Row.UPPER);
        BlockHitResult hit = new BlockHitResult(upperRight, Direction.WEST);
        // The upper right part is used rather than the base, so the toggle must reach every part
        // of the door.
        assertEquals(InteractionResult.SUCCESS, level.getBlockState(upperRight).useWithoutItem(level, player, hit));
        assertDoor(true);
        // A second use, this time on the base, closes the door, which shows the open state is
        // flipped rather than set.
        level.getBlockState(BASE).useWithoutItem(level, player, new BlockHitResult(BASE, Direction.WEST));
        assertDoor(false);
    }

    @Test
    void breakingOnePartRemovesTheDoor() {
        TimeDoorBlock.place(level, BASE, Direction.WEST, false);
        // A middle part lies in neither the lowest nor the top row, yet breaking it must still
        // clear every part.
        player.destroyBlock(TimeDoorBlock.part(BASE, Direction.WEST, Leaf.RIGHT, Row.MIDDLE));
        for (Leaf leaf : Leaf.values()) {
            for (Row row : Row.values()) {
                assertTrue(level.getBlockState(TimeDoorBlock.part(BASE, Direction.WEST, leaf, row)).is(Blocks.AIR));
            }
        }
    }

    @Test
    void baseUndoesPartForEveryFacing() {
        // base() gets only the position and block state s, so it must read facing, leaf and row
        // from the state to undo part() for every combination.
        for (Direction facing : TimeDoorBlock.FACING.getPossibleValues()) {
            for (Leaf leaf : Leaf.values()) {
                for (Row row : Row.values()) {
                    BlockState s = TimeDoors.DOOR.defaultBlockState().setValue(TimeDoorBlock.FACING, facing)
                            .setValue(TimeDoorBlock.LEAF, leaf).setValue(TimeDoorBlock.ROW, row);
                    assertEquals(BASE, TimeDoorBlock.base(TimeDoorBlock.part(BASE, facing, leaf, row), s));
                }
            }
        }
        // the right leaf stands counter-clockwise of the facing: east of a door facing south
        assertEquals(BASE.relative(Direction.EAST), TimeDoorBlock.part(BASE, Direction.SOUTH, Leaf.RIGHT, Row.LOWER));
    }

    /**
     * Row is left at the block's default state; only facing, leaf and open are set.
     */
    private VoxelShape shape(Direction facing, Leaf leaf, boolean open) {
        BlockState s = TimeDoors.DOOR.defaultBlockState().setValue(TimeDoorBlock.FACING, facing)
                .setValue(TimeDoorBlock.LEAF, leaf).setValue(TimeDoorBlock.OPEN, open);
        return s.getCollisionShape(level, BASE);
    }

    @Test
    void shapeTurnsWithTheFacing() {
        // A closed leaf is a full-width panel 3 px thick, centred at 6.5 to 9.5 px of 16. Facing
        // south or north it runs along x and is thin in z, and the left leaf facing south has the
        // same shape as the right leaf facing north.
        assertEquals(new VoxelShape(0, 0, 6.5 / 16, 1, 1, 9.5 / 16), shape(Direction.SOUTH, Leaf.LEFT, false));
        assertEquals(new VoxelShape(0, 0, 6.5 / 16, 1, 1, 9.5 / 16), shape(Direction.NORTH, Leaf.RIGHT, false));
        // Facing west, the panel is turned a quarter: thin in x and full in z.
        assertEquals(new VoxelShape(6.5 / 16, 0, 0, 9.5 / 16, 1, 1), shape(Direction.WEST, Leaf.LEFT, false));
        // an open leaf keeps a 3 px edge on its own side, away from the other leaf
        assertEquals(new VoxelShape(0, 0, 0.5, 3.0 / 16, 1, 1), shape(Direction.SOUTH, Leaf.LEFT, true));
        assertEquals(new VoxelShape(0, 0, 0, 0.5, 1, 3.0 / 16), shape(Direction.WEST, Leaf.LEFT, true));
        // An open leaf covers half the block along the door and is 3 px thick. Facing east, the
        // left leaf lies at x 0.5 to 1 and z 13 to 16 px, while the right leaf (next line) takes z
        // 0 to 3 px, the opposite edge.
        assertEquals(new VoxelShape(0.5, 0, 13.0 / 16, 1, 1, 1), shape(Direction.EAST, Leaf.LEFT, true));
        assertEquals(new VoxelShape(0.5, 0, 0, 1, 1, 3.0 / 16), shape(Direction.EAST, Leaf.RIGHT, true));
    }
}
