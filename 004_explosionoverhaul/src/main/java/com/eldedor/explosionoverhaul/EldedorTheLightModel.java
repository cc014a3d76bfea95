/*
 * Supplies GeckoLib with one fixed geometry, texture and animation resource in the
 * explosionoverhaul namespace, whichever animatable asks. The type parameter accepts any
 * GeoAnimatable, so the same class can back both block and item renderers.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.class_2960;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class EldedorTheLightModel<T extends GeoAnimatable> extends GeoModel<T> {
    /**
     * These paths must match the asset file names, which use a different base name from the class.
     */
    private static final class_2960 MODEL = new class_2960("explosionoverhaul", "geo/vinlanxthelight.geo.json");
    private static final class_2960 TEXTURE = new class_2960("explosionoverhaul", "textures/block/vinlanxthelight.png");
    private static final class_2960 ANIMATION = new class_2960("explosionoverhaul", "animations/vinlanxthelight.animation.json");

    @Override
    public class_2960 getModelResource(T animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(T animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(T animatable) {
        return ANIMATION;
    }
}
