// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.ParticleEngine: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

public class ParticleEngine {
}
