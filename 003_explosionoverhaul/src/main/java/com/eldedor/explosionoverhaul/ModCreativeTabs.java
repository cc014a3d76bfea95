/*
 * Registers one creative tab under the mod namespace, with the logo item as its icon and the light
 * item as its only entry. register must be given the mod event bus so the deferred entry is
 * created.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "explosionoverhaul");

    /**
     * Icon and entries are read through item suppliers inside lambdas, so the ModItems entries are
     * resolved only when the tab is built or displayed.
     */
    public static final Supplier<CreativeModeTab> MAIN = CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
            .icon(() -> new ItemStack(ModItems.MOD_LOGO.get()))
            .title(Component.translatable("itemGroup.explosionoverhaul.main"))
            .displayItems((parameters, output) -> {
                output.accept(ModItems.ELDEDOR_THE_LIGHT.get());
            })
            .build());

    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
