/*
 * Builds and registers one creative-mode item tab under the explosionoverhaul namespace. Its icon
 * is the mod logo item and its only entry is the Eldedor the Light item. Registration runs in the
 * static initializer of MAIN, so the empty init() only serves to force this class to load at a
 * chosen point.
 */
package com.eldedor.explosionoverhaul;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ModCreativeTabs {

	public static final RegistryHolder<class_1761> MAIN = register("main",
			FabricItemGroup.builder()
					.method_47320(() -> new class_1799(ModItems.MOD_LOGO.get()))
					.method_47321(class_2561.method_43471("itemGroup.explosionoverhaul.main"))
					.method_47317((enabledFeatures, output) -> {
						output.method_45421(ModItems.ELDEDOR_THE_LIGHT.get());
					})
					.method_47324());

	public static void init() {
	}

	private static RegistryHolder<class_1761> register(String name, class_1761 tab) {
		return new RegistryHolder<>(
				(class_1761) class_2378.method_10230(
						class_7923.field_44687,
						new class_2960("explosionoverhaul", name),
						tab
				)
		);
	}

	public static final class RegistryHolder<T> {
		private final T value;
		private RegistryHolder(T value) {
			this.value = value;
		}
		public T get() {
			return value;
		}
	}
}
