/*
 * Registers the mod's creative tab, which uses the logo item as its icon and lists the
 * eldedor_the_light item.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "explosionoverhaul");

    /**
     * The icon, title translation key and item list are all suppliers, resolved after items exist
     * rather than when this class loads.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = CREATIVE_MODE_TABS.register("main",
            () -> CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack(ModItems.MOD_LOGO.get()))
                    .m_257941_(Component.m_237115_("itemGroup.explosionoverhaul.main"))
                    .m_257501_((parameters, output) -> {
                        // Adds our custom light source to the tab.
                        output.m_246326_(ModItems.ELDEDOR_THE_LIGHT.get());
                    })
                    .m_257652_());

    /**
     * Must be attached to the mod event bus, or the tab never appears.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
