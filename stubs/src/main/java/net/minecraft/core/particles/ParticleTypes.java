// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleTypes: a plain replacement written from this mod's callers.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * The vanilla particle types this mod names. BuiltInRegistries registers these fields under "minecraft:" plus
 * the lower-cased field name.
 */
public class ParticleTypes {
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType(true);
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType(true);
    public static final ParticleType<BlockParticleOption> BLOCK = new BlockStateParticleType(false);
    public static final ParticleType<BlockParticleOption> FALLING_DUST = new BlockStateParticleType(false);

    private ParticleTypes() {
    }

    /**
     * Particle types whose options carry a block state. The options object itself travels from the integrated
     * server to the client here, so these types have no serialised form.
     */
    private static final class BlockStateParticleType extends ParticleType<BlockParticleOption> {
        BlockStateParticleType(boolean overrideLimiter) {
            super(overrideLimiter);
        }

        @Override
        public MapCodec<BlockParticleOption> codec() {
            throw new UnsupportedOperationException("Block particle options have no codec in this stand-in");
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, BlockParticleOption> streamCodec() {
            throw new UnsupportedOperationException("Block particle options have no stream codec in this stand-in");
        }
    }
}
