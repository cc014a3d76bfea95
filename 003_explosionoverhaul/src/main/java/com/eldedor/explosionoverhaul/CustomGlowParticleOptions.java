/*
 * Holds the seven settings of one custom glow particle (zone, power, scale, animation type, center
 * height, maximum radius and height percent) and converts them three ways: a map codec with named
 * fields, a binary stream codec and a space-separated text line. The stream codec writes through
 * writeToNetwork and reads the same seven values back in the same order, so the two must always
 * change together. The shorter constructors fill in the last values with defaults, and maxRadius
 * is derived from power.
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

public class CustomGlowParticleOptions implements ParticleOptions {

    /**
     * Every field uses fieldOf with no default, so a map that lacks any of the seven keys fails to
     * decode. The lambda hands the values to the full constructor in group order.
     */
    public static final MapCodec<CustomGlowParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.INT.fieldOf("zone").forGetter(CustomGlowParticleOptions::getZone),
                    Codec.FLOAT.fieldOf("power").forGetter(CustomGlowParticleOptions::getPower),
                    Codec.FLOAT.fieldOf("scale").forGetter(CustomGlowParticleOptions::getScale),
                    Codec.INT.fieldOf("animationType").forGetter(CustomGlowParticleOptions::getAnimationType),
                    Codec.FLOAT.fieldOf("centerY").forGetter(CustomGlowParticleOptions::getCenterY),
                    Codec.FLOAT.fieldOf("maxRadius").forGetter(CustomGlowParticleOptions::getMaxRadius),
                    Codec.FLOAT.fieldOf("heightPercent").forGetter(CustomGlowParticleOptions::getHeightPercent)
            ).apply(instance, (zone, power, scale, animType, centerY, maxR, heightP) -> new CustomGlowParticleOptions(zone, power, scale, animType, centerY, maxR, heightP))
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, CustomGlowParticleOptions> STREAM_CODEC = StreamCodec.ofMember(
            (options, buf) -> options.writeToNetwork(buf),
            (buf) -> {
                // Reads int, float, float, int, float, float, float to match writeToNetwork. Java
                // evaluates the arguments left to right, so the buffer is consumed in exactly that
                // order.
                return new CustomGlowParticleOptions(
                        buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readInt(),
                        buf.readFloat(), buf.readFloat(), buf.readFloat()
                );
            }
    );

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
     * centerY and heightPercent default to 0, and maxRadius is twice the power but never below 1.
     * For example, power 0.3 gives 0.6, which is raised to 1.0, while power 4 gives 8.
     */
    public CustomGlowParticleOptions(int zone, float power, float scale, int animationType) {
        this(zone, power, scale, animationType, 0.0f, Math.max(1.0f, power * 2.0f), 0.0f);
    }

    /**
     * Same defaults as above, with the animation type also set to 0.
     */
    public CustomGlowParticleOptions(int zone, float power, float scale) {
        this(zone, power, scale, 0, 0.0f, Math.max(1.0f, power * 2.0f), 0.0f);
    }

    @Override
    public ParticleType<?> getType() {
        // Looks up the registered particle type through the ModParticles holder on each call.
        return ModParticles.CUSTOM_GLOW.get();
    }

    /**
     * Writes two ints and five floats at 4 bytes each, 28 bytes in all, in the order the
     * STREAM_CODEC reader expects.
     */
    public void writeToNetwork(FriendlyByteBuf buffer) {
        buffer.writeInt(this.zone);
        buffer.writeFloat(this.power);
        buffer.writeFloat(this.scale);
        buffer.writeInt(this.animationType);
        buffer.writeFloat(this.centerY);
        buffer.writeFloat(this.maxRadius);
        buffer.writeFloat(this.heightPercent);
    }

    /**
     * Locale.ROOT keeps '.' as the decimal separator whatever the system locale is. Floats are
     * rounded to two places, so for example power 1.5 prints as "1.50" and finer precision is lost
     * in this text form.
     */
    public String writeToString() {
        return String.format(Locale.ROOT, "%s %d %.2f %.2f %d %.2f %.2f %.2f",
                BuiltInRegistries.PARTICLE_TYPE.getKey(ModParticles.CUSTOM_GLOW.get()),
                this.zone, this.power, this.scale, this.animationType,
                this.centerY, this.maxRadius, this.heightPercent);
    }

    public int getZone() { return this.zone; }
    public float getPower() { return this.power; }
    public float getScale() { return this.scale; }
    public int getAnimationType() { return this.animationType; }
    public float getCenterY() { return this.centerY; }
    public float getMaxRadius() { return this.maxRadius; }
    public float getHeightPercent() { return this.heightPercent; }
}
