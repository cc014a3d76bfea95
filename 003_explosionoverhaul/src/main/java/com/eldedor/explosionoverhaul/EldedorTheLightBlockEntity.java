/*
 * Block entity that makes the block a GeckoLib animatable by holding its own animatable instance
 * cache. It registers no animation controllers, so no animations are driven for it.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class EldedorTheLightBlockEntity extends BlockEntity implements GeoBlockEntity {
    
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    public EldedorTheLightBlockEntity(BlockPos pos, BlockState state) {
        // Binds every instance to the ELDEDOR_THE_LIGHT block entity type, so that type must
        // already be registered when a block entity is created.
        super(ModBlockEntities.ELDEDOR_THE_LIGHT.get(), pos, state);
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
