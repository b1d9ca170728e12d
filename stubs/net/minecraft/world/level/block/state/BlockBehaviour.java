/* Stand-in for the game, which can't be had here: what a block does; its properties keep only
 * whether it collides and whether placing a block may replace it. */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Only collision and replaceability are kept; every other property setter returns this and drops
 * its argument, where the game stores each value.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Without collision the outline shape is empty here too; in the game, a block without
        // collision keeps its full outline and only its collision shape is empty.
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean replaceable;

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollision() {
            hasCollision = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties setId(ResourceKey<Block> id) {
            return this;
        }

        public Properties mapColor(MapColor color) {
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            return this;
        }

        public Properties sound(SoundType sound) {
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            return this;
        }

        public Properties noLootTable() {
            return this;
        }
    }
}
