package com.eldedor.explosionoverhaul.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Small "test build" watermark in the bottom-right corner of the HUD, drawn by the mod's HUD layer.
 * Shown in test (non-production) runs; a production game doesn't show it.
 */
@OnlyIn(Dist.CLIENT)
public class TestWatermarkOverlay {

    public static boolean enabled = !FMLEnvironment.production;

    private static final String TEXT = "Explosion Overhaul - test build";
    private static final int COLOR = 0x80FFFFFF; // half-transparent white
    private static final int MARGIN = 2;

    public static void render(GuiGraphics guiGraphics) {
        if (!enabled) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        Font font = mc.font;
        int x = mc.getWindow().getGuiScaledWidth() - font.width(TEXT) - MARGIN;
        int y = mc.getWindow().getGuiScaledHeight() - font.lineHeight - MARGIN;
        guiGraphics.drawString(font, TEXT, x, y, COLOR, false);
    }
}
