// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.ParticleRenderType: a plain replacement written from this mod's callers.
package net.minecraft.client.particle;

/**
 * How a group of particles is drawn (which sheet, blending). Only the names matter here.
 */
public interface ParticleRenderType {
    ParticleRenderType TERRAIN_SHEET = new Named("TERRAIN_SHEET");
    ParticleRenderType PARTICLE_SHEET_OPAQUE = new Named("PARTICLE_SHEET_OPAQUE");
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new Named("PARTICLE_SHEET_TRANSLUCENT");
    ParticleRenderType PARTICLE_SHEET_LIT = new Named("PARTICLE_SHEET_LIT");
    ParticleRenderType CUSTOM = new Named("CUSTOM");
    ParticleRenderType NO_RENDER = new Named("NO_RENDER");

    String name();

    record Named(String name) implements ParticleRenderType {
        @Override
        public String toString() {
            return this.name;
        }
    }
}
