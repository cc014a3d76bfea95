/*
 * A translucent smoke puff whose color, alpha, scale, lifetime and heaviness all come from a
 * SmokeParticleOptions, created through the nested Provider. Each tick moves it with damping and
 * fades its alpha linearly from the starting value to zero. Rendering turns off depth writes while
 * the puff is mostly transparent.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.eldedor.explosionoverhaul.SmokeParticleOptions;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

public class SmokeParticle extends TextureSheetParticle {

    private final float initialAlpha;
    private final boolean isHeavy;

    protected SmokeParticle(ClientLevel pLevel, double pX, double pY, double pZ,
                            double pXSpeed, double pYSpeed, double pZSpeed,
                            SmokeParticleOptions options, SpriteSet spriteSet) {
        super(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed);

        this.f_172258_ = 0.96F;
        this.f_107226_ = 0.0f;
        this.f_107225_ = options.getLifetime();
        this.f_107663_ = options.getScale();

        this.f_107227_ = options.getRed();
        this.f_107228_ = options.getGreen();
        this.f_107229_ = options.getBlue();
        this.f_107230_ = options.getAlpha();
        // Kept separately because the live alpha field is overwritten each tick; the fade is
        // always computed from this starting value.
        this.initialAlpha = options.getAlpha();

        this.isHeavy = options.isHeavy();

        this.m_108337_(spriteSet.m_213979_(this.f_107223_));
    }

    @Override
    public void m_5744_(VertexConsumer pBuffer, Camera pRenderInfo, float pPartialTicks) {
        // Depth writes stay on only above alpha 0.5, so faint smoke does not hide what lies behind
        // it. The mask is restored afterwards because it is shared render state.
        RenderSystem.depthMask(this.f_107230_ > 0.5f);
        super.m_5744_(pBuffer, pRenderInfo, pPartialTicks);
        RenderSystem.depthMask(true);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        // The counter is compared before it is incremented, so removal happens on the call where
        // it already equals the lifetime.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        if (this.isHeavy) {
            // Heavy smoke has f_107216_ reset to -0.04 every tick, before damping is applied, so
            // the damping never accumulates on it.
            this.f_107216_ = -0.04D;
        }
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= (double)this.f_172258_;
        this.f_107216_ *= (double)this.f_172258_;
        this.f_107217_ *= (double)this.f_172258_;
        float lifeProgress = (float)this.f_107224_ / this.f_107225_;
        // Linear fade: halfway through life the alpha is half its starting value, and it reaches
        // zero at the end.
        this.f_107230_ = this.initialAlpha * (1.0f - lifeProgress);
    }

    @Override
    public boolean shouldCull() {
        return false;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Holds only the sprite set; each options instance carries the per-puff settings that are
     * handed to the particle.
     */
    public static class Provider implements ParticleProvider<SmokeParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet pSprites) {
            this.sprites = pSprites;
        }

        @Override
        public Particle m_6966_(SmokeParticleOptions options, ClientLevel pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed) {
            return new SmokeParticle(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed, options, this.sprites);
        }
    }
}
