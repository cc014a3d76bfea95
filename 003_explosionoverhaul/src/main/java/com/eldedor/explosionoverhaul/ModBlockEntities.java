/*
 * Declares the mod's block entity types in a deferred register under the explosionoverhaul
 * namespace. register must be handed the mod event bus so the entries are created. The block
 * entity type is bound to the block from ModBlocks, so that block must be registered before the
 * type's supplier runs.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "explosionoverhaul");

    /**
     * Resolves only after registration; calling get earlier fails.
     */
    public static final Supplier<BlockEntityType<EldedorTheLightBlockEntity>> ELDEDOR_THE_LIGHT =
            BLOCK_ENTITIES.register("eldedor_the_light", () ->
                    BlockEntityType.Builder
                            .of(EldedorTheLightBlockEntity::new, ModBlocks.ELDEDOR_THE_LIGHT.get())
                            .build(null));

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
