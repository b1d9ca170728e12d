/* Stand-in for the game, which can't be had here: the game's own blocks that the mod uses. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().noCollision().replaceable());

    private Blocks() {}
}
