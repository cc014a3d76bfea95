/*
 * Holds a single float power for the plasma particle type and gives it a map codec, a network
 * stream codec and a text form.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class PlasmaParticleOptions implements ParticleOptions {
    public static final MapCodec<PlasmaParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.FLOAT.fieldOf("power").forGetter(PlasmaParticleOptions::getPower)
            ).apply(instance, PlasmaParticleOptions::new)
    );

    /**
     * Writes through writeToNetwork and reads exactly one float back, so both lambdas must change
     * together if fields are added.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlasmaParticleOptions> STREAM_CODEC = StreamCodec.ofMember(
            (op, buf) -> op.writeToNetwork((FriendlyByteBuf) buf),
            buf -> new PlasmaParticleOptions(((RegistryFriendlyByteBuf) buf).readFloat())
    );

    private final float power;
    public PlasmaParticleOptions(float power) { this.power = power; }

    @Override
    public ParticleType<?> getType() { return ModParticles.PLASMA.get(); }

    public void writeToNetwork(FriendlyByteBuf buffer) {
        buffer.writeFloat(this.power);
    }

    public String writeToString() {
        // Locale.ROOT keeps the decimal separator a dot under any system locale; power 1.5 prints
        // as the particle type's registry key followed by 1.50.
        return String.format(Locale.ROOT, "%s %.2f",
                BuiltInRegistries.PARTICLE_TYPE.getKey(ModParticles.PLASMA.get()), this.power);
    }

    public float getPower() { return power; }
}
