/* Stand-in for the game, which can't be had here: how a dimension is made. */
package net.minecraft.world.level.dimension;

import net.minecraft.resources.Identifier;

public record LevelStem(Identifier type) {}
