/* Stand-in for the game, which can't be had here: the plain particle kinds (particles do nothing here). */
package net.minecraft.core.particles;

public enum ParticleTypes implements ParticleOptions {
    END_ROD, REVERSE_PORTAL
}
