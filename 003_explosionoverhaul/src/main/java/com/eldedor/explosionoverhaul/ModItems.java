/*
 * Declares the mod's two items in a deferred register, which register attaches to the mod event
 * bus so both are created during registry setup.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, "explosionoverhaul");

    /**
     * The block supplier is resolved inside the factory, so this item depends on the ModBlocks
     * entry already existing when items are created.
     */
    public static final Supplier<Item> ELDEDOR_THE_LIGHT = ITEMS.register("eldedor_the_light", () -> new EldedorTheLightItem(ModBlocks.ELDEDOR_THE_LIGHT.get(), new Item.Properties()));
    
    // Logo item, used as the creative tab icon
    public static final Supplier<Item> MOD_LOGO = ITEMS.register("mod_logo",
            () -> new Item(new Item.Properties()));

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
