/*
 * Describes a plasma particle by one float, power, and gives it matching codec, buffer and text
 * forms. The codec stores the float under the key "power". The buffer form writes and reads one
 * float. The text form is the particle id, a space and the power, and the string reader parses it
 * back.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

public class PlasmaParticleOptions implements ParticleOptions {

    public static final Codec<PlasmaParticleOptions> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.FLOAT.fieldOf("power").forGetter(PlasmaParticleOptions::getPower)
            ).apply(instance, PlasmaParticleOptions::new));

    public static final ParticleOptions.Deserializer<PlasmaParticleOptions> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public PlasmaParticleOptions m_5739_(ParticleType<PlasmaParticleOptions> particleType, StringReader reader) throws CommandSyntaxException {
            // Text input needs a space before the number. Without it, expect throws a
            // CommandSyntaxException.
            reader.expect(' ');
            float power = reader.readFloat();
            return new PlasmaParticleOptions(power);
        }

        @Override
        public PlasmaParticleOptions m_6507_(ParticleType<PlasmaParticleOptions> particleType, FriendlyByteBuf buffer) {
            // This must read exactly what m_7711_ writes, which is a single float.
            return new PlasmaParticleOptions(buffer.readFloat());
        }
    };

    private final float power;

    public PlasmaParticleOptions(float power) { this.power = power; }

    @Override
    public ParticleType<?> m_6012_() {
        // The type always comes from ModParticles.PLASMA, whatever power is set.
        return ModParticles.PLASMA.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.writeFloat(this.power);
    }

    @Override
    public String m_5942_() {
        // Locale.ROOT keeps a dot as the decimal mark, so readFloat can parse it back. Two
        // decimals means a power of 1.2345 prints as 1.23, and the rest is lost on a text round
        // trip.
        return String.format(Locale.ROOT, "%s %.2f", ModParticles.PLASMA.getId(), this.power);
    }

    public float getPower() {
        return this.power;
    }
}
