/* Stand-in for the game, which can't be had here: a particle to show (particles do nothing here). */
package net.minecraft.core.particles;

public interface ParticleOptions {}
