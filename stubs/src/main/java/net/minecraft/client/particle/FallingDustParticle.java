// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.FallingDustParticle: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.BlockParticleOption;

/**
 * The game's falling dust ({@code minecraft:falling_dust}, a block state): a speck that drifts down slowly and
 * settles on the ground, then fades at the end of its life.
 */
public class FallingDustParticle extends TextureSheetParticle {
    protected FallingDustParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z, 0.0, 0.0, 0.0);
        this.gravity = 0.25f;
        this.friction = 0.98f;
        this.lifetime = (int) (32.0f / (this.random.nextFloat() * 0.8f + 0.2f));
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    public static class Provider implements ParticleProvider<BlockParticleOption> {
        @Override
        public Particle createParticle(BlockParticleOption options, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            if (options.getState() == null || options.getState().isAir()) {
                return null;
            }
            return new FallingDustParticle(level, x, y, z);
        }
    }
}
