// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.SpriteSet: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

public interface SpriteSet {
}
