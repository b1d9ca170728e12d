/* Stand-in for the game, which can't be had here: who a shape is asked for (not used here). */
package net.minecraft.world.phys.shapes;

public interface CollisionContext {}
