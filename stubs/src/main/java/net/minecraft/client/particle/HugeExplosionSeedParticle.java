// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.HugeExplosionSeedParticle: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * The game's large explosion ({@code minecraft:explosion_emitter}): draws nothing itself and, for eight ticks,
 * sets off six explosion puffs a tick around its point.
 */
public class HugeExplosionSeedParticle extends Particle {
    protected HugeExplosionSeedParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z, 0.0, 0.0, 0.0);
        this.lifetime = 8;
    }

    @Override
    public void tick() {
        for (int i = 0; i < 6; i++) {
            double px = this.x + (this.random.nextDouble() - this.random.nextDouble()) * 4.0;
            double py = this.y + (this.random.nextDouble() - this.random.nextDouble()) * 4.0;
            double pz = this.z + (this.random.nextDouble() - this.random.nextDouble()) * 4.0;
            this.level.addParticle(ParticleTypes.EXPLOSION, px, py, pz, (float) this.age / this.lifetime, 0.0, 0.0);
        }
        if (++this.age >= this.lifetime) {
            this.remove();
        }
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.NO_RENDER;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new HugeExplosionSeedParticle(level, x, y, z);
        }
    }
}
