/*
 * Registers two items under the explosionoverhaul namespace in static field initializers and keeps
 * each registered instance in a small holder. ELDEDOR_THE_LIGHT reads ModBlocks.ELDEDOR_THE_LIGHT
 * during initialization, so that block must already be obtainable by then. The empty init() only
 * triggers this class's static initialization.
 */
package com.eldedor.explosionoverhaul;

import net.fabricmc.fabric.api.item.v1.FabricItemSettings;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ModItems {


	public static final RegistryHolder<class_1792> ELDEDOR_THE_LIGHT = register(
			"eldedor_the_light",
			new EldedorTheLightItem(ModBlocks.ELDEDOR_THE_LIGHT.get(), new FabricItemSettings())
	);

	public static final RegistryHolder<class_1792> MOD_LOGO = register(
			"mod_logo",
			new class_1792(new FabricItemSettings())
	);


	public static void init() {
	}


	private static RegistryHolder<class_1792> register(String name, class_1792 item) {
		return new RegistryHolder<>(
				(class_1792) class_2378.method_10230(
						class_7923.field_41178,
						new class_2960("explosionoverhaul", name),
						item
				)
		);
	}

	public static class RegistryHolder<T> {
		private final T value;
		public RegistryHolder(T value) { this.value = value; }
		public T get() { return value; }
	}
}
