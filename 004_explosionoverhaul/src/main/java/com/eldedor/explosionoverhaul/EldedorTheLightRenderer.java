/*
 * Draws EldedorTheLightBlockEntity with GeckoLib's block renderer, each renderer owning its own
 * EldedorTheLightModel instance.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.class_5614;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class EldedorTheLightRenderer extends GeoBlockRenderer<EldedorTheLightBlockEntity> {

    public EldedorTheLightRenderer(class_5614.class_5615 context) {
        super(new EldedorTheLightModel<>());
    }
}
