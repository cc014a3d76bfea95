/*
 * GeckoLib model that maps any animatable to one fixed set of resources in the explosionoverhaul
 * namespace: a geometry file, a block texture and an animation file. Each getter ignores its
 * argument and returns the same constant, so every user of this model gets identical resources.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class EldedorTheLightModel<T extends GeoAnimatable> extends GeoModel<T> {
    
    /**
     * These paths are relative to the namespace's assets folder, so each file must exist under
     * assets/explosionoverhaul at exactly that path.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
        "explosionoverhaul", "geo/vinlanxthelight.geo.json");
    
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "explosionoverhaul", "textures/block/vinlanxthelight.png");
    
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
        "explosionoverhaul", "animations/vinlanxthelight.animation.json");

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return ANIMATION;
    }
}
