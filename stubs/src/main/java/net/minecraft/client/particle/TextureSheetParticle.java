// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.TextureSheetParticle: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

public abstract class TextureSheetParticle extends SingleQuadParticle {
}
