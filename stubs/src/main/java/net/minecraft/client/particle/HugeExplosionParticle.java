// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.HugeExplosionParticle: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * The game's explosion puff ({@code minecraft:explosion}): a large quad that stays where it appears for a few ticks.
 */
public class HugeExplosionParticle extends TextureSheetParticle {
    protected HugeExplosionParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z, 0.0, 0.0, 0.0);
        this.lifetime = 6 + this.random.nextInt(4);
        this.quadSize = 2.0f * (1.0f - this.random.nextFloat() * 0.5f);
        this.hasPhysics = false;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        if (this.age++ >= this.lifetime) {
            this.remove();
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_LIT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new HugeExplosionParticle(level, x, y, z);
        }
    }
}
