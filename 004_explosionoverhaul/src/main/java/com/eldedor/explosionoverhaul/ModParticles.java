/*
 * Registers four particle types under the explosionoverhaul namespace when the class initializes,
 * which a call to the empty init() triggers. The three option-carrying types (custom glow, plasma,
 * smoke) are anonymous subclasses that pair a deserializer with a codec from their options class.
 * LINE_SPARK is a plain Fabric simple type. Each type is wrapped in a holder that can also resolve
 * its registry id.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.serialization.Codec;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2396;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ModParticles {
	public static final ModParticles.RegistryHolder<class_2396<CustomGlowParticleOptions>> CUSTOM_GLOW = register(
			"custom_glow",
			new class_2396<CustomGlowParticleOptions>(true, CustomGlowParticleOptions.DESERIALIZER) {
				@Override
				public Codec<CustomGlowParticleOptions> method_29138() {
					return CustomGlowParticleOptions.CODEC;
				}
			}
	);

	public static final ModParticles.RegistryHolder<class_2396<PlasmaParticleOptions>> PLASMA = register(
			"plasma",
			new class_2396<PlasmaParticleOptions>(false, PlasmaParticleOptions.DESERIALIZER) {
				@Override
				public Codec<PlasmaParticleOptions> method_29138() {
					return PlasmaParticleOptions.CODEC;
				}
			}
	);

	public static final RegistryHolder<class_2396<SmokeParticleOptions>> CUSTOM_SMOKE = register(
			"smoke",
			new class_2396<SmokeParticleOptions>(false, SmokeParticleOptions.DESERIALIZER) {
				@Override
				public Codec<SmokeParticleOptions> method_29138() {
					return SmokeParticleOptions.CODEC;
				}
			}
	);

	public static final ModParticles.RegistryHolder<class_2400> LINE_SPARK = register(
			"line_spark",
			FabricParticleTypes.simple(true)
	);

	public static void init() {
	}

	private static <T extends class_2396<?>> ModParticles.RegistryHolder<T> register(String name, T particleType) {
		return new ModParticles.RegistryHolder(
				(class_2396)class_2378.method_10230(
						class_7923.field_41180,
						new class_2960("explosionoverhaul", name),
						particleType
				)
		);
	}

	public static class RegistryHolder<T> {
		private final T value;
		public RegistryHolder(T value) { this.value = value; }
		public T get() { return value; }
		public class_2960 getId() {
			// getId looks the stored type up in the same particle registry it was added to, so
			// CUSTOM_SMOKE resolves to explosionoverhaul:smoke, not custom_smoke.
			return class_7923.field_41180.method_10221((class_2396) value);
		}
	}
}
