/*
 * Registers the block entity type for the eldedor_the_light block in the explosionoverhaul
 * namespace through a Forge deferred register.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "explosionoverhaul");

    /**
     * The supplier runs during registration, after blocks exist, so the block lookup resolves; the
     * type is valid on that one block only.
     */
    public static final RegistryObject<BlockEntityType<EldedorTheLightBlockEntity>> ELDEDOR_THE_LIGHT =
            BLOCK_ENTITIES.register("eldedor_the_light", () ->
                    BlockEntityType.Builder.m_155273_(EldedorTheLightBlockEntity::new,
                            ModBlocks.ELDEDOR_THE_LIGHT.get()).m_58966_(null));

    /**
     * Must be attached to the mod event bus, or nothing in BLOCK_ENTITIES gets registered.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
