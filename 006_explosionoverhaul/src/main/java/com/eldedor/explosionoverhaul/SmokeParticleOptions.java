/*
 * Immutable parameters for the CUSTOM_SMOKE particle: scale, lifetime, RGBA colour, a heavy flag,
 * wind speed, height percent, and a sprite set. The nine value fields travel three ways: through
 * CODEC for serialized data, through DESERIALIZER.m_5739_ for space-separated command text, and
 * through m_7711_ paired with DESERIALIZER.m_6507_ for network buffers. Every decoding path builds
 * the object with sprites set to null, so sprites exist only on instances made directly with a
 * constructor.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

public class SmokeParticleOptions implements ParticleOptions {
    /**
     * The field names here are the keys in encoded data. The getters feed encoding, and the lambda
     * rebuilds an instance from the values in the same order, leaving sprites null.
     */
    public static final Codec<SmokeParticleOptions> CODEC = RecordCodecBuilder.create((instance) -> {
        return instance.group(Codec.FLOAT.fieldOf("scale").forGetter(SmokeParticleOptions::getScale),
                                        Codec.INT.fieldOf("lifetime").forGetter(SmokeParticleOptions::getLifetime),
                                        Codec.FLOAT.fieldOf("r").forGetter(SmokeParticleOptions::getRed),
                                        Codec.FLOAT.fieldOf("g").forGetter(SmokeParticleOptions::getGreen),
                                        Codec.FLOAT.fieldOf("b").forGetter(SmokeParticleOptions::getBlue),
                                        Codec.FLOAT.fieldOf("a").forGetter(SmokeParticleOptions::getAlpha),
                                        Codec.BOOL.fieldOf("isHeavy").forGetter(SmokeParticleOptions::isHeavy),
                                        Codec.FLOAT.fieldOf("windSpeed").forGetter(SmokeParticleOptions::getWindSpeed),
                        Codec.FLOAT.fieldOf("heightPercent").forGetter(SmokeParticleOptions::getHeightPercent))
                                .apply(instance, (scale, lifetime, r, g, b, a, isHeavy, windSpeed, heightPercent) ->
                                        new SmokeParticleOptions(scale, lifetime, r, g, b, a, isHeavy, windSpeed, heightPercent, null));});

    public static final Deserializer<SmokeParticleOptions> DESERIALIZER = new Deserializer<SmokeParticleOptions>() {
        @Override
        public SmokeParticleOptions m_5739_(ParticleType<SmokeParticleOptions> pParticleType, StringReader pReader) throws CommandSyntaxException {
            // Each value must be preceded by exactly one space, in the order scale, lifetime, r,
            // g, b, a, isHeavy, windSpeed, heightPercent, for example " 1.5 40 0.2 0.2 0.2 0.8
            // false 0.1 0.5". A missing space or a malformed value throws CommandSyntaxException.
            pReader.expect(' ');
            float scale = (float)pReader.readFloat();
            pReader.expect(' ');
            int lifetime = (int)pReader.readInt();
            pReader.expect(' ');
            float r = pReader.readFloat();
            pReader.expect(' ');
            float g = pReader.readFloat();
            pReader.expect(' ');
            float b = pReader.readFloat();
            pReader.expect(' ');
            float a = pReader.readFloat();
            pReader.expect(' ');
            boolean isHeavy = pReader.readBoolean();
            pReader.expect(' ');
            float windSpeed = pReader.readFloat();
            pReader.expect(' ');
            float heightPercent = pReader.readFloat();
            return new SmokeParticleOptions(scale, lifetime, r, g, b, a, isHeavy, windSpeed, heightPercent, null);
        }

        @Override
        public SmokeParticleOptions m_6507_(ParticleType<SmokeParticleOptions> particleType, FriendlyByteBuf buffer) {
            return new SmokeParticleOptions(
                    buffer.readFloat(),
                    buffer.readInt(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readBoolean(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    null
            );
        }
    };

    private final float scale;
    private final int lifetime;
    private final float r, g, b, a;
    private final boolean isHeavy;
    private final float windSpeed;
    private final float heightPercent;

    /**
     * Sprites are not part of any encoding and are null on every decoded instance, so getSprites
     * returns null for those.
     */
    private final SpriteSet sprites;

    public SmokeParticleOptions(float scale, int lifetime, float r, float g, float b, float a, boolean isHeavy, float windSpeed, float heightPercent, SpriteSet sprites) {
        this.scale = scale;
        this.lifetime = lifetime;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        this.isHeavy = isHeavy;
        this.windSpeed = windSpeed;
        this.heightPercent = heightPercent;
        this.sprites = sprites;
    }

    /**
     * Defaults isHeavy to false and both windSpeed and heightPercent to 0.
     */
    public SmokeParticleOptions(float scale, int lifetime, float r, float g, float b, float a, SpriteSet sprites) {
        this(scale, lifetime, r, g, b, a, false, 0.0f, 0.0f, sprites);
    }

    @Override
    public ParticleType<?> m_6012_() {
        // Every instance reports the CUSTOM_SMOKE type, whatever its values.
        return ModParticles.CUSTOM_SMOKE.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buffer) {
        // The write order defines the wire layout that DESERIALIZER.m_6507_ reads back: 33 bytes
        // in total, made of seven 4-byte floats, one 4-byte int, and one boolean byte.
        buffer.writeFloat(scale);
        buffer.writeInt(lifetime);
        buffer.writeFloat(r);
        buffer.writeFloat(g);
        buffer.writeFloat(b);
        buffer.writeFloat(a);
        buffer.writeBoolean(isHeavy);
        buffer.writeFloat(windSpeed);
        buffer.writeFloat(heightPercent);
    }

    @Override
    public String m_5942_() {
        // Locale.ROOT keeps '.' as the decimal mark regardless of the system locale. %.2f rounds
        // each float, so a scale of 1.234 prints as 1.23.
        return String.format(Locale.ROOT, "%s %.2f %d %.2f %.2f %.2f %.2f %b",
                ModParticles.CUSTOM_SMOKE.getId(), scale, lifetime, r, g, b, a, isHeavy);
    }

    /**
     * The getters also serve as CODEC's field accessors, so renaming them or changing their return
     * types changes serialization.
     */
    public float getScale() {
        return scale;
    }

    public int getLifetime() {
        return lifetime;
    }

    public float getRed() {
        return r;
    }

    public float getGreen() {
        return g;
    }

    public float getBlue() {
        return b;
    }

    public float getAlpha() {
        return a;
    }

    public boolean isHeavy() {
        return isHeavy;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public float getHeightPercent() {
        return heightPercent;
    }

    public SpriteSet getSprites() {
        return sprites;
    }
}
