/*
 * Describes one custom smoke particle: size, lifetime, RGBA colour, a heavy flag, wind speed, a
 * height percentage and an optional sprite set. It also supplies the named-field MapCodec and the
 * network StreamCodec. Both codecs carry the nine plain values but never the sprite set, so
 * decoded instances always have null sprites, and only a direct constructor call can attach one.
 * getType ties every instance to ModParticles.CUSTOM_SMOKE.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SmokeParticleOptions implements ParticleOptions {
    /**
     * The quoted names are the keys of the data form, and each getter supplies its value when
     * encoding. The final lambda passes the nine values to the full constructor in the same order,
     * with sprites null.
     */
    public static final MapCodec<SmokeParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance ->
        instance.group(
            Codec.FLOAT.fieldOf("scale").forGetter(SmokeParticleOptions::getScale),
            Codec.INT.fieldOf("lifetime").forGetter(SmokeParticleOptions::getLifetime),
            Codec.FLOAT.fieldOf("r").forGetter(SmokeParticleOptions::getRed),
            Codec.FLOAT.fieldOf("g").forGetter(SmokeParticleOptions::getGreen),
            Codec.FLOAT.fieldOf("b").forGetter(SmokeParticleOptions::getBlue),
            Codec.FLOAT.fieldOf("a").forGetter(SmokeParticleOptions::getAlpha),
            Codec.BOOL.fieldOf("isHeavy").forGetter(SmokeParticleOptions::isHeavy),
            Codec.FLOAT.fieldOf("windSpeed").forGetter(SmokeParticleOptions::getWindSpeed),
            Codec.FLOAT.fieldOf("heightPercent").forGetter(SmokeParticleOptions::getHeightPercent)
        ).apply(instance, (scale, lifetime, r, g, b, a, isHeavy, windSpeed, heightPercent) ->
            new SmokeParticleOptions(scale, lifetime, r, g, b, a, isHeavy, windSpeed, heightPercent, null))
    );

    /**
     * The decoder reads nine values in the exact order writeToNetwork writes them: float, int,
     * four floats, boolean, two floats. Java evaluates constructor arguments left to right, which
     * is what keeps this inline read in step with the writer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SmokeParticleOptions> STREAM_CODEC = StreamCodec.ofMember(
        (particle, buf) -> particle.writeToNetwork(buf),
        buf -> new SmokeParticleOptions(buf.readFloat(), buf.readInt(), buf.readFloat(),
            buf.readFloat(), buf.readFloat(), buf.readFloat(),
            buf.readBoolean(), buf.readFloat(), buf.readFloat(), null)
    );

    private final float scale;
    private final int lifetime;
    private final float r, g, b, a;
    private final boolean isHeavy;
    private final float windSpeed;
    private final float heightPercent;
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

    // Constructor without heavy, wind and heightPercent parameters
    public SmokeParticleOptions(float scale, int lifetime, float r, float g, float b, float a, SpriteSet sprites) {
        // Defaults to a non-heavy particle with wind speed 0 and heightPercent 0, and these values
        // still travel through both codecs.
        this(scale, lifetime, r, g, b, a, false, 0.0f, 0.0f, sprites);
    }

    @Override
    public ParticleType<?> getType() {
        return ModParticles.CUSTOM_SMOKE.get();
    }

    public void writeToNetwork(FriendlyByteBuf buffer) {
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

    /**
     * Locale.ROOT keeps the decimal point a dot whatever the system locale. For scale 1.5,
     * lifetime 40, colour 0.5, 0.25, 1, 0.8 and not heavy, the text after the registry key reads
     * "1.50 40 0.50 0.25 1.00 0.80 false". windSpeed, heightPercent and sprites are not written.
     */
    public String writeToString() {
        return String.format(Locale.ROOT, "%s %.2f %d %.2f %.2f %.2f %.2f %b",
            BuiltInRegistries.PARTICLE_TYPE.getKey(ModParticles.CUSTOM_SMOKE.get()),
            this.scale, this.lifetime, this.r, this.g, this.b, this.a, this.isHeavy);
    }

    public float getScale() { return scale; }
    public int getLifetime() { return lifetime; }
    public float getRed() { return r; }
    public float getGreen() { return g; }
    public float getBlue() { return b; }
    public float getAlpha() { return a; }
    public boolean isHeavy() { return isHeavy; }
    public float getWindSpeed() { return windSpeed; }
    public float getHeightPercent() { return heightPercent; }
    public SpriteSet getSprites() { return sprites; }
}
