/*
 * GeckoLib item renderer for the block item, drawing it with the fixed resources that
 * EldedorTheLightModel returns.
 */
package com.eldedor.explosionoverhaul;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class EldedorTheLightItemRenderer extends GeoItemRenderer<EldedorTheLightItem> {
    
    public EldedorTheLightItemRenderer() {
        super(new EldedorTheLightModel<>());
    }
}
