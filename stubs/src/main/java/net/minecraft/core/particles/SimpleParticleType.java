// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.SimpleParticleType: a plain replacement written from this mod's callers.
package net.minecraft.core.particles;

import java.util.Map;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A particle type without options: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final MapCodec<SimpleParticleType> codec = new MapCodec<>() {
        @Override
        public <T> DataResult<SimpleParticleType> decode(DynamicOps<T> ops, Map<T, T> input) {
            return DataResult.success(SimpleParticleType.this);
        }

        @Override
        public <T> DataResult<Map<T, T>> encode(SimpleParticleType input, DynamicOps<T> ops, Map<T, T> output) {
            return DataResult.success(output);
        }
    };
    private final StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec = StreamCodec.unit(this);

    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }

    @Override
    public MapCodec<SimpleParticleType> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec() {
        return streamCodec;
    }
}
