/*
 * Registers four particle types in a deferred register: three with custom option classes whose
 * codec and stream codec come from those classes, and one simple spark type. The map codec lets
 * options be read from text data, and the stream codec lets them be sent over the network.
 * register attaches the deferred register to the mod event bus so the types exist before any use.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "explosionoverhaul");

    /**
     * The boolean constructor argument is true here and for LINE_SPARK, and false for PLASMA and
     * CUSTOM_SMOKE; it is the vanilla overrideLimiter flag of ParticleType.
     */
    public static final Supplier<ParticleType<CustomGlowParticleOptions>> CUSTOM_GLOW =
            PARTICLE_TYPES.register("custom_glow", () -> new ParticleType<CustomGlowParticleOptions>(true) {
                // Both overrides hand back the option class's own codecs, so the text and wire
                // formats for these options are defined there and not in this file.
                @Override
                @SuppressWarnings({"deprecation", "removal"})
                public MapCodec<CustomGlowParticleOptions> codec() {
                    return CustomGlowParticleOptions.CODEC;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, CustomGlowParticleOptions> streamCodec() {
                    return CustomGlowParticleOptions.STREAM_CODEC;
                }
            });

    public static final Supplier<ParticleType<PlasmaParticleOptions>> PLASMA =
            PARTICLE_TYPES.register("plasma", () -> new ParticleType<PlasmaParticleOptions>(false) {
                @Override
                @SuppressWarnings({"deprecation", "removal"})
                public MapCodec<PlasmaParticleOptions> codec() {
                    return PlasmaParticleOptions.CODEC;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, PlasmaParticleOptions> streamCodec() {
                    return PlasmaParticleOptions.STREAM_CODEC;
                }
            });

    /**
     * Registered under the id smoke while the field is CUSTOM_SMOKE; the explosionoverhaul
     * namespace keeps it apart from the vanilla smoke type.
     */
    public static final Supplier<ParticleType<SmokeParticleOptions>> CUSTOM_SMOKE =
            PARTICLE_TYPES.register("smoke", () -> new ParticleType<SmokeParticleOptions>(false) {
                @Override
                @SuppressWarnings({"deprecation", "removal"})
                public MapCodec<SmokeParticleOptions> codec() {
                    return SmokeParticleOptions.CODEC;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, SmokeParticleOptions> streamCodec() {
                    return SmokeParticleOptions.STREAM_CODEC;
                }
            });

    /**
     * A simple type carries no extra data, which is why ModCommands can send it straight through
     * ServerLevel.sendParticles.
     */
    public static final Supplier<SimpleParticleType> LINE_SPARK =
        PARTICLE_TYPES.register("line_spark", () -> new SimpleParticleType(true));

    public static void register(IEventBus eventBus) {
        PARTICLE_TYPES.register(eventBus);
    }
}
