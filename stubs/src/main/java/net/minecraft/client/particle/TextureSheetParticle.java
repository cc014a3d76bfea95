// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.TextureSheetParticle: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * A quad particle textured with one sprite of the particle atlas.
 */
public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void pickSprite(SpriteSet sprites) {
        this.setSprite(sprites.get(this.random));
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!this.removed) {
            this.setSprite(sprites.get(this.age, this.lifetime));
        }
    }

    @Override
    protected float getU0() {
        // With no sprite set, this stub answers the full 0-to-1 texture range, unlike the game,
        // which fails on a null sprite.
        return this.sprite == null ? 0.0f : this.sprite.getU0();
    }

    @Override
    protected float getU1() {
        return this.sprite == null ? 1.0f : this.sprite.getU1();
    }

    @Override
    protected float getV0() {
        return this.sprite == null ? 0.0f : this.sprite.getV0();
    }

    @Override
    protected float getV1() {
        return this.sprite == null ? 1.0f : this.sprite.getV1();
    }
}
