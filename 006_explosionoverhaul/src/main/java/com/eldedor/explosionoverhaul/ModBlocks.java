/*
 * Declares the mod's block, eldedor_the_light, on a deferred block register.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "explosionoverhaul");

    /**
     * The block is built only when Forge runs registration, using the block class's default
     * properties.
     */
    public static final RegistryObject<Block> ELDEDOR_THE_LIGHT =
            BLOCKS.register("eldedor_the_light", () ->
                    new EldedorTheLightBlock(EldedorTheLightBlock.defaultProperties()));

    /**
     * Must be attached to the mod event bus so the block registers before items and block entities
     * refer to it.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
