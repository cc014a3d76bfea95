/*
 * Factory that the particle system calls for each spark of a simple particle type. It passes
 * position and speed straight through to LineSparkParticle, and every spark it creates shares the
 * one sprite set given at construction.
 */
package com.eldedor.explosionoverhaul.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

public class LineSparkParticleProvider implements ParticleProvider<SimpleParticleType> {
    private final SpriteSet spriteSet;

    public LineSparkParticleProvider(SpriteSet pSprites) {
        this.spriteSet = pSprites;
    }

    @Override
    public Particle createParticle(SimpleParticleType pType, ClientLevel pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed) {
        return new LineSparkParticle(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed, this.spriteSet);
    }
}
