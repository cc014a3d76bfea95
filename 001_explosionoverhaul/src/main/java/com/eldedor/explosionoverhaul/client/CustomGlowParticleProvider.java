package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.CustomGlowParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;

/**
 * Builds one CustomGlowParticle per glow particle request, passing the request's options and
 * position and speed through unchanged.
 */
public class CustomGlowParticleProvider implements ParticleProvider<CustomGlowParticleOptions> {
    /**
     * Shared by every particle this provider creates, which picks both base and emissive frames
     * from it.
     */
    private final SpriteSet spriteSet;

    public CustomGlowParticleProvider(SpriteSet pSprites) { this.spriteSet = pSprites; }

    @Override
    public Particle m_6966_(CustomGlowParticleOptions options, ClientLevel pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed) {
        return new CustomGlowParticle(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed, options, this.spriteSet);
    }
}
