/*
 * Shows a small fixed banner in the top-left corner, while the static isVisible flag is set,
 * announcing that saved scan data exists and listing the three key choices in different colours.
 * Hiding the banner through setVisible(false) also hides ScanLoadInfoHUD, so closing the prompt
 * closes its info panel. Showing the banner leaves the info panel as it was.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class ScanLoadPromptHUD {
    private static boolean isVisible = false;

    public static boolean isVisible() {
        return isVisible;
    }

    public static void setVisible(boolean visible) {
        isVisible = visible;
        if (!visible) {
            // Wenn der Hauptprompt geschlossen wird, schließe auch das Info
            ScanLoadInfoHUD.setVisible(false);
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!isVisible) return;
        
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        
        String promptText = "Found existing scan data for this world!";
        // At this fixed origin, the background spans from (5, 5) to (290, 45), whatever the text
        // widths are.
        int x = 10, y = 10;
        
        // Hintergrund
        guiGraphics.m_280509_(x - 5, y - 5, x + 280, y + 35, 0x80000000);
        
        // Hauptnachricht in weiß
        guiGraphics.m_280488_(mc.f_91062_, promptText, x, y, 0xFFFFFF);
        
        // Optionen mit verschiedenen Farben
        int currentX = x;
        // The options line sits 12 pixels below the headline and is built from separately coloured
        // pieces drawn left to right.
        int textY = y + 12;
        String prefixText = "Press ";
        String load = "[1] = Load Data";
        String separator = ", ";
        String newScan = "[2] = New Scan";
        String info = "[3] = Info";

        // "Press " in weiß
        guiGraphics.m_280488_(mc.f_91062_, prefixText, currentX, textY, 0xFFFFFF);
        // Each piece advances currentX by its m_92895_ result, so the next piece starts where this
        // one ends. The final [3] piece needs no advance because nothing follows it.
        currentX += mc.f_91062_.m_92895_(prefixText);

        // "[1] = Load Data" in grün
        guiGraphics.m_280488_(mc.f_91062_, load, currentX, textY, 0x00FF00);
        currentX += mc.f_91062_.m_92895_(load);

        // ", " in weiß
        guiGraphics.m_280488_(mc.f_91062_, separator, currentX, textY, 0xFFFFFF);
        currentX += mc.f_91062_.m_92895_(separator);

        // "[2] = New Scan" in rot
        guiGraphics.m_280488_(mc.f_91062_, newScan, currentX, textY, 0xFF0000);
        currentX += mc.f_91062_.m_92895_(newScan);

        // ", " in weiß
        guiGraphics.m_280488_(mc.f_91062_, separator, currentX, textY, 0xFFFFFF);
        currentX += mc.f_91062_.m_92895_(separator);

        // "[3] = Info" in gelb
        guiGraphics.m_280488_(mc.f_91062_, info, currentX, textY, 0xFFFF00);
    }
}
