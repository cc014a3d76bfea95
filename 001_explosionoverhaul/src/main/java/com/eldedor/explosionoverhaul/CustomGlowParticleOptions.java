/*
 * Holds the immutable settings of one custom glow particle: zone, power, scale and animation type.
 * It supports three encodings that must agree: CODEC with named fields, DESERIALIZER for command
 * text and buffers, and m_7711_/m_5942_ for writing them back out. The buffer writer and reader
 * both use the order int, float, float, int. The text form is the particle id followed by the four
 * values, the format the text reader parses after the id.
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

public class CustomGlowParticleOptions implements ParticleOptions {

    public static final Codec<CustomGlowParticleOptions> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.fieldOf("zone").forGetter(CustomGlowParticleOptions::getZone),
                    Codec.FLOAT.fieldOf("power").forGetter(CustomGlowParticleOptions::getPower),
                    Codec.FLOAT.fieldOf("scale").forGetter(CustomGlowParticleOptions::getScale),
                    Codec.INT.fieldOf("animationType").forGetter(CustomGlowParticleOptions::getAnimationType)
            ).apply(instance, (zone, power, scale, animationType) -> new CustomGlowParticleOptions(zone, power, scale, animationType))
    );

    /**
     * Each value must be preceded by one space, so text " 2 1.5 0.80 1" yields zone 2, power 1.5,
     * scale 0.8 and animation type 1; a missing space or a bad number throws
     * CommandSyntaxException.
     */
    public static final Deserializer<CustomGlowParticleOptions> DESERIALIZER = new Deserializer<>() {
        public CustomGlowParticleOptions m_5739_(ParticleType<CustomGlowParticleOptions> particleType, StringReader reader) throws CommandSyntaxException {
            reader.expect(' ');
            int zone = reader.readInt();
            reader.expect(' ');
            float power = reader.readFloat();
            reader.expect(' ');
            float scale = reader.readFloat();
            reader.expect(' ');
            int animationType = reader.readInt();
            return new CustomGlowParticleOptions(zone, power, scale, animationType);
        }

        // Reads in the same order m_7711_ writes; changing one without the other corrupts every
        // particle sent.
        public CustomGlowParticleOptions m_6507_(ParticleType<CustomGlowParticleOptions> particleType, FriendlyByteBuf buffer) {
            return new CustomGlowParticleOptions(buffer.readInt(), buffer.readFloat(), buffer.readFloat(), buffer.readInt());
        }
    };

    private final int zone;
    private final float power;
    private final float scale;
    private final int animationType;

    public CustomGlowParticleOptions(int zone, float power, float scale, int animationType) {
        this.zone = zone;
        this.power = power;
        this.scale = scale;
        this.animationType = animationType;
    }

    /**
     * Uses animation type 0 when none is given.
     */
    public CustomGlowParticleOptions(int zone, float power, float scale) {
        this(zone, power, scale, 0);
    }


    @Override
    public ParticleType<?> m_6012_() {
        return ModParticles.CUSTOM_GLOW.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.writeInt(this.zone);
        buffer.writeFloat(this.power);
        buffer.writeFloat(this.scale);
        buffer.writeInt(this.animationType);
    }

    @Override
    public String m_5942_() {
        // Locale.ROOT keeps '.' as the decimal separator so the text parses back; power and scale
        // are rounded to two decimals, so 1.234 prints as 1.23.
        return String.format(Locale.ROOT, "%s %d %.2f %.2f %d", ModParticles.CUSTOM_GLOW.getId(), this.zone, this.power, this.scale, this.animationType);
    }

    public int getZone() { return zone; }
    public float getPower() { return power; }
    public float getScale() { return scale; }
    public int getAnimationType() { return animationType; }
}
