/*
 * Declares the mod's two items: the placeable item for the eldedor_the_light block and a plain
 * logo item used as the creative tab icon.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "explosionoverhaul");

    /**
     * Binds the item to the registered block, so ModBlocks must register on the same bus for get()
     * to resolve.
     */
    public static final RegistryObject<Item> ELDEDOR_THE_LIGHT =
            ITEMS.register("eldedor_the_light", () ->
                    new EldedorTheLightItem(ModBlocks.ELDEDOR_THE_LIGHT.get(), new Item.Properties()));

    /**
     * A plain item with default properties; the creative tab shows it as its icon.
     */
    public static final RegistryObject<Item> MOD_LOGO =
            ITEMS.register("mod_logo", () -> new Item(new Item.Properties()));

    /**
     * Must be attached to the mod event bus, or neither item is registered.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
