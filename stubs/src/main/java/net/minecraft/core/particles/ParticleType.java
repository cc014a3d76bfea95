// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleType: a plain replacement written from this mod's callers.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A kind of particle, with the codecs of its options. */
public abstract class ParticleType<T extends ParticleOptions> {
    /**
     * Only stored; the game exposes it through getOverrideLimiter.
     */
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    public abstract MapCodec<T> codec();

    public abstract StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();
}
