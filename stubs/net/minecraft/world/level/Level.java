/* Stand-in for the game, which can't be had here: a world that keeps block states by position, air
 * where nothing was set, between the overworld's build limits. Sounds do nothing. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps set states in a map by position and drops the entry when air is set, so unset positions
 * read as air.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return false;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        // Every dimension gets the overworld's limits here, whereas the game takes each level's
        // height range from its dimension type.
        return pos.getY() < -64 || pos.getY() >= 320;
    }

    /** Flags (updates, drops) make no difference here. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        if (state.is(Blocks.AIR)) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    public void playSound(Player except, BlockPos pos, SoundEvents sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Player except, double x, double y, double z, SoundEvents sound, SoundSource source,
                          float volume, float pitch) {}
}
