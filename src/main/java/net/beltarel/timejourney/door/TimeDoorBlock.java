package net.beltarel.timejourney.door;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The Time Door block: a double door of two leaves and three rows, one block
 * per part. The state tells each part where it sits.
 *
 * <p>Open/closed shows in the bounding box of each part, which depends on
 * {@link #OPEN} and {@link #LEAF}.
 */
public class TimeDoorBlock extends Block {

    /** Horizontal facing of the door. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Which leaf of the double door this part is. */
    public static final EnumProperty<Leaf> LEAF = EnumProperty.create("leaf", Leaf.class);
    /** Row from the bottom. */
    public static final EnumProperty<Row> ROW = EnumProperty.create("row", Row.class);
    /** Whether the door is open. */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /**
     * The serialized names are the block-state values, so renaming them changes which saved states
     * match.
     */
    public enum Leaf implements StringRepresentable {
        LEFT, RIGHT;
        @Override public String getSerializedName() { return this == LEFT ? "left" : "right"; }
    }

    /**
     * The ordinal is the height above the base in base() and part(), so the order must stay LOWER,
     * MIDDLE, UPPER.
     */
    public enum Row implements StringRepresentable {
        LOWER, MIDDLE, UPPER;
        @Override public String getSerializedName() {
            return switch (this) {
                case LOWER -> "lower";
                case MIDDLE -> "middle";
                case UPPER -> "upper";
            };
        }
    }

    public TimeDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.SOUTH)
                .setValue(LEAF, Leaf.LEFT)
                .setValue(ROW, Row.LOWER)
                .setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LEAF, ROW, OPEN);
    }

    // --- geometry -----------------------------------------------------------

    // south-facing x/z boxes in pixels (x0, z0, x1, z1), rotated to the actual facing.
    private static final double[] CLOSED = {0, 6.5, 16, 9.5};
    /**
     * An open leaf swings into the back half, with a 3 px edge at its own side.
     */
    private static final double[] LEFT_OPEN = {0, 8, 3, 16};
    private static final double[] RIGHT_OPEN = {13, 8, 16, 16};

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Closed parts share one box; open parts pick theirs by leaf.
        double[] b = !state.getValue(OPEN) ? CLOSED
                : state.getValue(LEAF) == Leaf.LEFT ? LEFT_OPEN : RIGHT_OPEN;
        return box(state.getValue(FACING), b);
    }

    private static VoxelShape box(Direction facing, double[] b) {
        double x0 = b[0], z0 = b[1], x1 = b[2], z1 = b[3];
        // Counts quarter turns from SOUTH. Example: WEST takes one turn, so CLOSED {0, 6.5, 16,
        // 9.5} becomes x 6.5..9.5, z 0..16.
        int turns = switch (facing) {
            case EAST -> 3;
            case SOUTH -> 0;
            case WEST -> 1;
            case NORTH -> 2;
            default -> 0;
        };
        for (int i = 0; i < turns; i++) {            // one quarter turn per step, (x, z) -> (16 - z, x)
            double nx0 = 16 - z1, nx1 = 16 - z0;
            double nz0 = x0, nz1 = x1;
            x0 = nx0; x1 = nx1; z0 = nz0; z1 = nz1;
        }
        // Pixels become block units; every part is a full block high.
        return Shapes.box(x0 / 16, 0, z0 / 16, x1 / 16, 1, z1 / 16);
    }

    // --- part placement (shared with DoorItem) ------------------------------

    /** Base (left, lower) position of the door the given part belongs to. */
    public static BlockPos base(BlockPos pos, BlockState state) {
        // This inverts part(): step down by the row, then undo the right leaf's sideways step.
        Direction across = state.getValue(FACING).getCounterClockWise();
        BlockPos p = pos.below(state.getValue(ROW).ordinal());
        // Example: facing SOUTH, counter-clockwise is EAST, so a right part sits one block east of
        // the base.
        return state.getValue(LEAF) == Leaf.RIGHT ? p.relative(across.getOpposite()) : p;
    }

    /** Block position of a part, given the base (left, lower) position. */
    public static BlockPos part(BlockPos base, Direction facing, Leaf leaf, Row row) {
        BlockPos p = base.above(row.ordinal());
        return leaf == Leaf.RIGHT ? p.relative(facing.getCounterClockWise()) : p;
    }

    /** Fills the whole door in one go. Flags 18: send to clients, no neighbour shape updates. */
    public static void place(Level level, BlockPos base, Direction facing, boolean open) {
        BlockState s = TimeDoors.DOOR.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(OPEN, open);
        // Six parts, two leaves by three rows. Flag 18 is 2 | 16.
        for (Leaf leaf : Leaf.values())
            for (Row row : Row.values())
                level.setBlock(part(base, facing, leaf, row),
                        s.setValue(LEAF, leaf).setValue(ROW, row), 18);
    }

    /** Removes every part around base that is still a door block. */
    public static void remove(Level level, BlockPos base, Direction facing) {
        for (Leaf leaf : Leaf.values())
            for (Row row : Row.values()) {
                BlockPos p = part(base, facing, leaf, row);
                // Only door blocks are cleared, so blocks that have taken a part's place stay.
                if (level.getBlockState(p).is(TimeDoors.DOOR))
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
            }
    }

    /** Open state of the door at base, or {@code null} if no door is there. */
    public static @Nullable Boolean isOpen(Level level, BlockPos base) {
        BlockState s = level.getBlockState(base);
        // Only the base block is checked; the other parts may be missing.
        return s.is(TimeDoors.DOOR) ? s.getValue(OPEN) : null;
    }

    /** Opens or closes all door parts. Returns {@code false} if base is not a door. */
    public static boolean setOpen(Level level, BlockPos base, boolean open) {
        BlockState s = level.getBlockState(base);
        if (!s.is(TimeDoors.DOOR)) return false;
        // The facing is read from the base, so every part follows the base's facing.
        Direction facing = s.getValue(FACING);
        for (Leaf leaf : Leaf.values())
            for (Row row : Row.values()) {
                BlockPos p = part(base, facing, leaf, row);
                BlockState here = level.getBlockState(p);
                // Missing parts and parts already in the target state are skipped.
                if (here.is(TimeDoors.DOOR) && here.getValue(OPEN) != open)
                    level.setBlock(p, here.setValue(OPEN, open), 18);
            }
        return true;
    }

    // --- interaction --------------------------------------------------------

    /** Open/close. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The change is made on the server only; the client still returns SUCCESS.
        if (!level.isClientSide()) {
            boolean open = !state.getValue(OPEN);
            BlockPos base = base(pos, state);
            setOpen(level, base, open);
            // sound roughly in the middle of the door
            BlockPos mid = part(base, state.getValue(FACING), Leaf.LEFT, Row.MIDDLE)
                    .relative(state.getValue(FACING).getCounterClockWise());
            // Low-pitched iron door sound, plus chain (open) or a quiet anvil (close).
            level.playSound(null, mid,
                    open ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.IRON_DOOR_CLOSE,
                    SoundSource.BLOCKS, 1.0F, 0.55F);
            // The second sound is much quieter on close (0.15) than on open (0.6).
            level.playSound(null, mid,
                    open ? SoundEvents.CHAIN_PLACE : SoundEvents.ANVIL_LAND,
                    SoundSource.BLOCKS, open ? 0.6F : 0.15F, 0.5F);
        }
        return InteractionResult.SUCCESS;
    }

    /** Breaking one part removes the whole door. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The other parts are cleared here; the broken part itself is left to super.
        if (!level.isClientSide()) {
            BlockPos base = base(pos, state);
            Direction facing = state.getValue(FACING);
            for (Leaf leaf : Leaf.values())
                for (Row row : Row.values()) {
                    BlockPos p = part(base, facing, leaf, row);
                    // Flags 3 | 32 update neighbours and clients, and 32 suppresses drops.
                    if (!p.equals(pos) && level.getBlockState(p).is(this))
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 3 | 32);
                }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
