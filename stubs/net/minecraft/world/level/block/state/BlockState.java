/* Stand-in for the game, which can't be had here: a block with a value for each of its properties. */
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A block plus an immutable map of its property values; setValue rejects unknown properties and
 * disallowed values.
 */
public record BlockState(Block getBlock, Map<Property<?>, Comparable<?>> values) {

    public boolean is(Block block) {
        return getBlock == block;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Object value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " of " + this);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        // A new state is built on each call, while the game hands back one shared instance per
        // combination of values, so compare with equals here, not ==.
        return new BlockState(getBlock, Map.copyOf(changed));
    }

    public boolean canBeReplaced() {
        return getBlock.properties.replaceable;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getBlock.getShape(this, level, pos, null);
    }

    /** A player uses this block with an empty hand. */
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return getBlock.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }
}
