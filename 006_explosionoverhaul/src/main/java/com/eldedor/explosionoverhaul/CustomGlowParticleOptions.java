/*
 * Carries seven settings for a custom glow particle: zone, power, scale, animation type, centre
 * height, maximum radius and height percent. It converts them to and from a codec record, command
 * text and network bytes. The codec group, the buffer writer and the buffer reader all use the
 * same field order, and so do the text reader and formatter. Adding or reordering a field means
 * changing all of them together.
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
            Codec.INT.fieldOf("animationType").forGetter(CustomGlowParticleOptions::getAnimationType),
            Codec.FLOAT.fieldOf("centerY").forGetter(CustomGlowParticleOptions::getCenterY),
            Codec.FLOAT.fieldOf("maxRadius").forGetter(CustomGlowParticleOptions::getMaxRadius),
            Codec.FLOAT.fieldOf("heightPercent").forGetter(CustomGlowParticleOptions::getHeightPercent)
        ).apply(instance, CustomGlowParticleOptions::new)
    );

    /**
     * Parses command text in which each of the seven values is preceded by one space, in field
     * order. A missing space or malformed number throws CommandSyntaxException.
     */
    public static final ParticleOptions.Deserializer<CustomGlowParticleOptions> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public CustomGlowParticleOptions m_5739_(ParticleType<CustomGlowParticleOptions> particleType, StringReader reader) throws CommandSyntaxException {
            reader.expect(' ');
            int zone = reader.readInt();
            reader.expect(' ');
            float power = reader.readFloat();
            reader.expect(' ');
            float scale = reader.readFloat();
            reader.expect(' ');
            int animationType = reader.readInt();
            reader.expect(' ');
            float centerY = reader.readFloat();
            reader.expect(' ');
            float maxRadius = reader.readFloat();
            reader.expect(' ');
            float heightPercent = reader.readFloat();
            return new CustomGlowParticleOptions(zone, power, scale, animationType, centerY, maxRadius, heightPercent);
        }

        // Reads fields in exactly the order m_7711_ writes them; any mismatch would shift every
        // later value.
        @Override
        public CustomGlowParticleOptions m_6507_(ParticleType<CustomGlowParticleOptions> particleType, FriendlyByteBuf buffer) {
            return new CustomGlowParticleOptions(
                buffer.readInt(), 
                buffer.readFloat(), 
                buffer.readFloat(), 
                buffer.readInt(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat()
            );
        }
    };

    private final int zone;
    private final float power;
    private final float scale;
    private final int animationType;
    private final float centerY;
    private final float maxRadius;
    private final float heightPercent;

    public CustomGlowParticleOptions(int zone, float power, float scale, int animationType, float centerY, float maxRadius, float heightPercent) {
        this.zone = zone;
        this.power = power;
        this.scale = scale;
        this.animationType = animationType;
        this.centerY = centerY;
        this.maxRadius = maxRadius;
        this.heightPercent = heightPercent;
    }
    
    /**
     * Sets centreY and heightPercent to 0 and makes maxRadius twice the power but at least 1.
     * Power 0.3 therefore gives a maxRadius of 1.0, and power 5 gives 10.
     */
    public CustomGlowParticleOptions(int zone, float power, float scale, int animationType) {
        this(zone, power, scale, animationType, 0.0f, Math.max(1.0f, power * 2.0f), 0.0f);
    }
    
    /**
     * Same defaults as the four-argument form, with animation type 0.
     */
    public CustomGlowParticleOptions(int zone, float power, float scale) {
        this(zone, power, scale, 0, 0.0f, Math.max(1.0f, power * 2.0f), 0.0f);
    }

    @Override
    public ParticleType<?> m_6012_() {
        return ModParticles.CUSTOM_GLOW.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.writeInt(zone);
        buffer.writeFloat(power);
        buffer.writeFloat(scale);
        buffer.writeInt(animationType);
        buffer.writeFloat(centerY);
        buffer.writeFloat(maxRadius);
        buffer.writeFloat(heightPercent);
    }

    /**
     * Produces the particle id followed by the seven fields, with floats rounded to two decimals,
     * so the text form can lose precision that the codec and buffer forms keep. Locale.ROOT keeps
     * the decimal point a dot whatever the default locale.
     */
    @Override
    public String m_5942_() {
        return String.format(Locale.ROOT, "%s %d %.2f %.2f %d %.2f %.2f %.2f", 
            ModParticles.CUSTOM_GLOW.getId(), zone, power, scale, animationType, centerY, maxRadius, heightPercent);
    }

    public int getZone() { return zone; }
    public float getPower() { return power; }
    public float getScale() { return scale; }
    public int getAnimationType() { return animationType; }
    public float getCenterY() { return centerY; }
    public float getMaxRadius() { return maxRadius; }
    public float getHeightPercent() { return heightPercent; }
}
