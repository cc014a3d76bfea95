/*
 * Carries one float, power, for the plasma particle type and converts it to and from a Codec
 * record, a command-style string and a class_2540 buffer. Each form holds only that float, so the
 * buffer write in method_10294 and the read in method_10297 must keep the same order and type.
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

public class PlasmaParticleOptions implements class_2394 {
    /**
     * Single-field record codec under the key "power"; decoding needs that field to be present.
     */
    public static final Codec<PlasmaParticleOptions> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(Codec.FLOAT.fieldOf("power").forGetter(PlasmaParticleOptions::getPower))
            .apply(instance, PlasmaParticleOptions::new));

    public static final class_2394.class_2395<PlasmaParticleOptions> DESERIALIZER = new class_2394.class_2395<>() {
        @Override
        public PlasmaParticleOptions method_10296(class_2396<PlasmaParticleOptions> particleType, StringReader reader) throws CommandSyntaxException {
            // The string form is the particle id, a space, then the power, which matches what
            // method_10293 prints.
            reader.expect(' ');
            float power = reader.readFloat();
            return new PlasmaParticleOptions(power);
        }

        @Override
        public PlasmaParticleOptions method_10297(class_2396<PlasmaParticleOptions> particleType, class_2540 buffer) {
            return new PlasmaParticleOptions(buffer.readFloat());
        }
    };

    private final float power;

    public PlasmaParticleOptions(float power) {
        this.power = power;
    }

    @Override
    public class_2396<?> method_10295() {
        return ModParticles.PLASMA.get();
    }

    @Override
    public void method_10294(class_2540 buffer) {
        buffer.writeFloat(this.power);
    }

    @Override
    public String method_10293() {
        // Locale.ROOT forces a dot as the decimal separator so the text reads back through
        // readFloat. For example, power 3.14159 prints as the id followed by 3.14, so only two
        // decimals survive a round trip through text.
        return String.format(Locale.ROOT, "%s %.2f", ModParticles.PLASMA.getId(), this.power);
    }

    public float getPower() {
        return power;
    }
}
