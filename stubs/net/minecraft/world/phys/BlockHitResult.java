/* Stand-in for the game, which can't be had here: where a player's click hit a block. */
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record BlockHitResult(BlockPos getBlockPos, Direction getDirection) {}
