// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleOptions: a plain replacement written from this mod's callers.
package net.minecraft.core.particles;

/** The data of one particle to spawn; its type says how it is encoded and rendered. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
