/*
 * Describes the settings of one custom glow particle: a zone, power, scale, animation type,
 * vertical centre, maximum radius and height fraction. It converts them four ways: through a
 * named-field codec, through a space-separated text form read and written by the same class, and
 * through a binary buffer. The buffer writer and reader, and the text writer and parser, must keep
 * the same field order. The particle type always comes from ModParticles.CUSTOM_GLOW, whichever
 * constructor built the object.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2540;

public class CustomGlowParticleOptions implements class_2394 {
    /**
     * Maps each of the seven fields to a named key and rebuilds through the full constructor.
     * Every key is required, so data written through a shorter constructor still carries the
     * derived maxRadius and the zero defaults.
     */
    public static final Codec<CustomGlowParticleOptions> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("zone").forGetter(CustomGlowParticleOptions::getZone),
            Codec.FLOAT.fieldOf("power").forGetter(CustomGlowParticleOptions::getPower),
            Codec.FLOAT.fieldOf("scale").forGetter(CustomGlowParticleOptions::getScale),
            Codec.INT.fieldOf("animationType").forGetter(CustomGlowParticleOptions::getAnimationType),
            Codec.FLOAT.fieldOf("centerY").forGetter(CustomGlowParticleOptions::getCenterY),
            Codec.FLOAT.fieldOf("maxRadius").forGetter(CustomGlowParticleOptions::getMaxRadius),
            Codec.FLOAT.fieldOf("heightPercent").forGetter(CustomGlowParticleOptions::getHeightPercent)
    ).apply(instance, (zone, power, scale, animationType, centerY, maxRadius, heightPercent) ->
            new CustomGlowParticleOptions(zone, power, scale, animationType, centerY, maxRadius, heightPercent)));

    /**
     * Builds options from the arguments that follow the particle type, either parsed from command
     * text or read back from a buffer.
     */
    public static final class_2394.class_2395<CustomGlowParticleOptions> DESERIALIZER = new class_2394.class_2395<>() {
        @Override
        public CustomGlowParticleOptions method_10296(class_2396<CustomGlowParticleOptions> particleType, StringReader reader) throws CommandSyntaxException {
            // Every value must be preceded by exactly one space, matching the text form that
            // method_10293 produces. For example " 1 2.50 1.00 0 0.00 5.00 0.00" parses as zone 1,
            // power 2.5, scale 1, animation 0, centre 0, radius 5, height 0. A missing value or
            // non-numeric text raises CommandSyntaxException.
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

        @Override
        public CustomGlowParticleOptions method_10297(class_2396<CustomGlowParticleOptions> particleType, class_2540 buffer) {
            // Java evaluates arguments left to right, so the reads happen in the same int, float,
            // float, int, float, float, float order that method_10294 writes. Reordering either
            // side would shift every later value.
            return new CustomGlowParticleOptions(buffer.readInt(), buffer.readFloat(), buffer.readFloat(), buffer.readInt(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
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
     * Fills centerY and heightPercent with 0 and derives maxRadius as twice the power, never below
     * 1. For example, power 4 gives 8, while power 0.3 gives 0.6 and is raised to 1.0.
     */
    public CustomGlowParticleOptions(int zone, float power, float scale, int animationType) {
        this(zone, power, scale, animationType, 0.0f, Math.max(1.0f, power * 2.0f), 0.0f);
    }

    /**
     * Same defaults as the four-argument form, with animationType also set to 0.
     */
    public CustomGlowParticleOptions(int zone, float power, float scale) {
        this(zone, power, scale, 0, 0.0f, Math.max(1.0f, power * 2.0f), 0.0f);
    }

    @Override
    public class_2396<?> method_10295() {
        return ModParticles.CUSTOM_GLOW.get();
    }

    @Override
    public void method_10294(class_2540 buffer) {
        buffer.writeInt(this.zone);
        buffer.writeFloat(this.power);
        buffer.writeFloat(this.scale);
        buffer.writeInt(this.animationType);
        buffer.writeFloat(this.centerY);
        buffer.writeFloat(this.maxRadius);
        buffer.writeFloat(this.heightPercent);
    }

    @Override
    public String method_10293() {
        // Locale.ROOT keeps the decimal separator a dot, so the text can be read back with
        // readFloat whatever the default locale is. The floats keep only two decimals, so a power
        // of 1.234 comes back as 1.23.
        return String.format(Locale.ROOT, "%s %d %.2f %.2f %d %.2f %.2f %.2f",
                ModParticles.CUSTOM_GLOW.getId(),
                this.zone,
                this.power,
                this.scale,
                this.animationType,
                this.centerY,
                this.maxRadius,
                this.heightPercent);
    }

    /**
     * These accessors are the getters the codec uses to encode each field.
     */
    public int getZone() { return zone; }
    public float getPower() { return power; }
    public float getScale() { return scale; }
    public int getAnimationType() { return animationType; }
    public float getCenterY() { return centerY; }
    public float getMaxRadius() { return maxRadius; }
    public float getHeightPercent() { return heightPercent; }
}
