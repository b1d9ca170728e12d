package net.beltarel.timejourney.door;

import net.beltarel.timejourney.TimeJourney;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registers the Time Door block and the item that places it.
 */
public final class TimeDoors {

    /** The door block. */
    public static final Block DOOR = Registry.register(
            BuiltInRegistries.BLOCK,
            ResourceKey.create(Registries.BLOCK, TimeJourney.id("time_door")),
            new TimeDoorBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, TimeJourney.id("time_door")))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(-1.0F, 3_600_000.0F)   // unbreakable in survival
                    .sound(SoundType.NETHERITE_BLOCK)
                    .noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE)
                    .noLootTable()));

    /** The item that places the whole door. */
    public static final Item DOOR_ITEM = Registry.register(
            BuiltInRegistries.ITEM,
            ResourceKey.create(Registries.ITEM, TimeJourney.id("time_door")),
            new DoorItem(new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, TimeJourney.id("time_door")))
                    .stacksTo(16)));

    private TimeDoors() {}

    /** Adds the door item to the functional blocks tab. */
    public static void init() {
        // Calling init also loads this class, which runs the registrations above.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS)
                .register(out -> out.accept(DOOR_ITEM));
    }

    /** Places all door parts at the clicked spot, facing the player, closed.
     *  Fails if any part's position is not replaceable. */
    static final class DoorItem extends Item {

        DoorItem(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            Level level = context.getLevel();
            Player player = context.getPlayer();
            BlockPos at = context.getClickedPos();
            // When the clicked block cannot be replaced, the door goes next to the clicked face.
            if (!level.getBlockState(at).canBeReplaced()) at = at.relative(context.getClickedFace());

            // Facing the player; without a player the door faces SOUTH.
            Direction facing = player != null ? player.getDirection().getOpposite() : Direction.SOUTH;
            Direction across = facing.getCounterClockWise();
            // The clicked spot becomes the left lower part.
            BlockPos base = at;

            // All six positions are checked before anything is placed, so a failed use changes no
            // blocks. The check also runs on the client.
            // Positions outside the build limits read as replaceable air but take no block.
            for (TimeDoorBlock.Leaf leaf : TimeDoorBlock.Leaf.values())
                for (TimeDoorBlock.Row row : TimeDoorBlock.Row.values()) {
                    BlockPos p = TimeDoorBlock.part(base, facing, leaf, row);
                    if (level.isOutsideBuildHeight(p) || !level.getBlockState(p).canBeReplaced())
                        return InteractionResult.FAIL;
                }

            if (!level.isClientSide()) {
                TimeDoorBlock.place(level, base, facing, false);
                // place sound in the middle of the door
                level.playSound(null, base.relative(across).above(),
                        SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.BLOCKS, 1.0F, 0.6F);
                // Creative players keep the item.
                if (player == null || !player.getAbilities().instabuild)
                    context.getItemInHand().shrink(1);
            }
            return InteractionResult.SUCCESS;
        }
    }
}
