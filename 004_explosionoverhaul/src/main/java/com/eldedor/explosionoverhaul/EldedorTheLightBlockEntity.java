/*
 * Gives a GeckoLib animatable block entity that registers no animation controllers, so its model
 * is drawn without animation. Each instance creates its own instance cache once and returns that
 * same cache to GeckoLib on every request.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

@SuppressWarnings("deprecation")
public class EldedorTheLightBlockEntity extends class_2586 implements GeoBlockEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public EldedorTheLightBlockEntity(class_2338 pos, class_2680 state) {
        // Takes its type from the ELDEDOR_THE_LIGHT entry in ModBlockEntities, read again on each
        // construction.
        super(ModBlockEntities.ELDEDOR_THE_LIGHT.get(), pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
