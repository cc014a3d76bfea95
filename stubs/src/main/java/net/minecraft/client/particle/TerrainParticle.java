// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.TerrainParticle: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.BlockParticleOption;

/**
 * The game's block crumb ({@code minecraft:block}, a block state): a small bit of the block thrown off with the
 * given speed, falling under gravity.
 */
public class TerrainParticle extends TextureSheetParticle {
    protected TerrainParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.gravity = 1.0f;
        this.quadSize /= 2.0f;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.TERRAIN_SHEET;
    }

    public static class Provider implements ParticleProvider<BlockParticleOption> {
        @Override
        public Particle createParticle(BlockParticleOption options, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            if (options.getState() == null || options.getState().isAir()) {
                return null;
            }
            return new TerrainParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
