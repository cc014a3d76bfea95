/*
 * Block entity for the ELDEDOR_THE_LIGHT type that plugs into GeckoLib. It holds an animation
 * instance cache built from itself but registers no animation controllers, so GeckoLib has state
 * to track and nothing to play. EldedorTheLightRenderer draws it through EldedorTheLightModel.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class EldedorTheLightBlockEntity extends BlockEntity implements GeoBlockEntity {
    /**
     * One cache per block entity, created with this instance as its owner and handed back
     * unchanged by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public EldedorTheLightBlockEntity(BlockPos pPos, BlockState pBlockState) {
        // The type is fetched from ModBlockEntities on each construction, so that registry entry
        // must exist before any instance is made.
        super((BlockEntityType<?>) ModBlockEntities.ELDEDOR_THE_LIGHT.get(), pPos, pBlockState);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations registered
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
