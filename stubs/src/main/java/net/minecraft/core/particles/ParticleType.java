// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleType: a plain replacement written from this mod's callers.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
}
