/*
 * Declares the mod's blocks in a deferred register under the explosionoverhaul namespace. The
 * block is built by its supplier once register has attached the register to the mod event bus, and
 * it uses the block class's default properties.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(BuiltInRegistries.BLOCK, "explosionoverhaul");

    public static final Supplier<Block> ELDEDOR_THE_LIGHT = BLOCKS.register(
            "eldedor_the_light",
            () -> new EldedorTheLightBlock(EldedorTheLightBlock.defaultProperties())
    );

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
