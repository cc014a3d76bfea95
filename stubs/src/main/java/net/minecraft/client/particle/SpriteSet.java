// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.SpriteSet: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/**
 * The sprites of one particle type (its animation frames).
 */
public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);
}
