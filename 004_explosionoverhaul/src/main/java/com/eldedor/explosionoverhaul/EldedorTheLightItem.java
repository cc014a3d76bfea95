/*
 * Wraps a block as a GeckoLib animatable item: the block and properties go straight to the
 * superclass, and no animation controllers are registered. Rendering is reached through
 * getRenderProvider, whose supplier GeoItem.makeRenderer builds once per item from this object.
 * createRenderer hands GeckoLib a RenderProvider whose custom renderer is an
 * EldedorTheLightItemRenderer.
 */
package com.eldedor.explosionoverhaul;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_756;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.RenderProvider;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

@SuppressWarnings("deprecation")
public class EldedorTheLightItem extends class_1747 implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final Supplier<Object> renderProvider = GeoItem.makeRenderer(this);
    
    public EldedorTheLightItem(class_2248 block, class_1792.class_1793 properties) {
        // Use the vanilla BlockItem constructor
        super(block, properties);
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations
    }
    
    @Override
    public Supplier<Object> getRenderProvider() {
        return this.renderProvider;
    }
    
    @Override
    public void createRenderer(Consumer<Object> consumer) {
        consumer.accept(new RenderProvider() {
            // Created when the provider is built, so every getCustomRenderer call on this provider
            // returns the same renderer instance.
            private final EldedorTheLightItemRenderer renderer = new EldedorTheLightItemRenderer();
            
            @Override
            public class_756 getCustomRenderer() {
                return this.renderer;
            }
        });
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
