/* Stand-in for the game, which can't be had here: a coloured dust particle (particles do nothing here). */
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {}
