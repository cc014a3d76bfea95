/*
 * Draws EldedorTheLightBlockEntity through GeckoLib with a new EldedorTheLightModel for each
 * renderer; the context argument is not read.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class EldedorTheLightRenderer extends GeoBlockRenderer<EldedorTheLightBlockEntity> {
    public EldedorTheLightRenderer(BlockEntityRendererProvider.Context context) {
        super(new EldedorTheLightModel<>());
    }
}
