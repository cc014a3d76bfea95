/*
 * Draws a centred, framed panel of fixed text about chunk scanning over the GUI overlay, but only
 * while the static isVisible flag is set. ScanInfoPacket and ScanKeyHandler change that flag
 * through setVisible, and ScanProgressHUD reads it to hold back its own panel. The panel size and
 * position are recomputed from the text on every Post overlay event.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class ScanInfoHUD {
    private static boolean isVisible = false;

    public static boolean isVisible() {
        return isVisible;
    }

    public static void setVisible(boolean visible) {
        isVisible = visible;
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!isVisible) return;
        
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn while mc.f_91074_ is null, and the flag is left as it is.
        if (mc.f_91074_ == null) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        
        // Informationen über das Scanning
        String[] infoLines = {
            "§6§lChunk Scanning Information",
            "",
            "§eWhat is chunk scanning?",
            "§7Chunk scanning analyzes your world to find",
            "§7and index specific blocks for explosion effects:",
            "",
            "§a• §7Redstone Lamps §7- for lamp flickering effects",
            "§a• §7Pointed Dripstone §7- for dripstone collapse in caves", 
            "§a• §7Glass Blocks §7- for realistic glass breaking",
            "",
            "§eWhy scan chunks?",
            "§7This allows the mod to create more realistic",
            "§7explosion effects by knowing where these",
            "§7blocks are located in your world.",
            "",
            "§ePerformance:",
            "§7Scanning happens in background and won't",
            "§7affect your gameplay. You can adjust speed",
            "§7in mod settings if needed.",
            "",
            "§cPress [3] again to close this info"
        };

        // Berechne Fenster-Größe
        int maxWidth = 0;
        // The window width is the largest m_92895_ result over all the lines, plus 20 pixels of
        // padding.
        for (String line : infoLines) {
            int lineWidth = mc.f_91062_.m_92895_(line);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }
        
        int windowWidth = maxWidth + 20;
        // Each of the 21 lines gets a 12-pixel row, plus 20 pixels of padding: 21 * 12 + 20 = 272.
        int windowHeight = infoLines.length * 12 + 20;
        
        // Zentriere das Fenster
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        int x = (screenWidth - windowWidth) / 2;
        // Integer division centres the window, so a 480-high screen gives y = (480 - 272) / 2 =
        // 104.
        int y = (screenHeight - windowHeight) / 2;
        
        // Hintergrund
        guiGraphics.m_280509_(x - 5, y - 5, x + windowWidth, y + windowHeight, 0xE0000000);
        
        // Rahmen
        guiGraphics.m_280509_(x - 6, y - 6, x + windowWidth + 1, y - 5, 0xFF444444); // Oben
        // These strips and the top one above are one pixel thick and wrap the background
        // rectangle, from (x - 5, y - 5) to (x + windowWidth, y + windowHeight), without
        // overlapping it.
        guiGraphics.m_280509_(x - 6, y + windowHeight, x + windowWidth + 1, y + windowHeight + 1, 0xFF444444); // Unten
        guiGraphics.m_280509_(x - 6, y - 5, x - 5, y + windowHeight, 0xFF444444); // Links
        guiGraphics.m_280509_(x + windowWidth, y - 5, x + windowWidth + 1, y + windowHeight, 0xFF444444); // Rechts
        
        // Text zeichnen
        for (int i = 0; i < infoLines.length; i++) {
            String line = infoLines[i];
            // Empty strings are not drawn but keep their index, so each leaves a blank row; the
            // last line, i = 20, lands at y + 250.
            if (!line.isEmpty()) {
                guiGraphics.m_280488_(mc.f_91062_, line, x + 10, y + 10 + i * 12, 0xFFFFFF);
            }
        }
    }
}
