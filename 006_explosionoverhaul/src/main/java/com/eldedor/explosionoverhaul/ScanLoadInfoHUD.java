/*
 * Draws a centred, framed panel that explains the two answers to the existing-scan-data prompt,
 * only while its static isVisible flag is set. ScanKeyHandler toggles the flag with key 3,
 * ScanLoadPromptHUD clears it when that prompt closes, and ScanProgressHUD reads it to keep its
 * own panel hidden. The size and position are recomputed from the text on every Post overlay
 * event.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class ScanLoadInfoHUD {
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
        // Nothing is drawn while mc.f_91074_ is null, and the flag is left unchanged.
        if (mc.f_91074_ == null) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        
        // Informationen über die Entscheidung
        String[] infoLines = {
            "§6§lExisting Scan Data Found",
            "",
            "§eThis world has previously scanned block data.",
            "§eYou have two options:",
            "",
            "§a§l[1] Load Data §r§7- Load existing scan results",
            "§7• Instant setup - no waiting time",
            "§7• Uses previously found block positions",
            "§7• May miss blocks placed after last scan",
            "§7• Recommended for established worlds",
            "",
            "§c§l[2] New Scan §r§7- Perform fresh scan",
            "§7• Scans all chunks for current blocks",
            "§7• Takes time but finds all blocks",
            "§7• Replaces old data with new results",
            "§7• Recommended if world changed significantly",
            "",
            "§eNote: §7Block changes are tracked automatically",
            "§7after loading, so both options work well for",
            "§7ongoing gameplay.",
            "",
            "§cPress [3] again to close this info"
        };

        // Berechne Fenster-Größe
        int maxWidth = 0;
        // The window width is the largest m_92895_ result over the lines, plus 20 pixels of
        // padding.
        for (String line : infoLines) {
            int lineWidth = mc.f_91062_.m_92895_(line);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }
        
        int windowWidth = maxWidth + 20;
        // There are 22 lines at 12 pixels each, plus 20 of padding: 22 * 12 + 20 = 284.
        int windowHeight = infoLines.length * 12 + 20;
        
        // Zentriere das Fenster
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        int x = (screenWidth - windowWidth) / 2;
        // A 480-high screen gives y = (480 - 284) / 2 = 98.
        int y = (screenHeight - windowHeight) / 2;
        
        // Hintergrund
        guiGraphics.m_280509_(x - 5, y - 5, x + windowWidth, y + windowHeight, 0xE0000000);
        
        // Rahmen
        guiGraphics.m_280509_(x - 6, y - 6, x + windowWidth + 1, y - 5, 0xFF444444); // Oben
        // These strips and the top one above are one pixel thick and enclose the background
        // rectangle without overlapping it.
        guiGraphics.m_280509_(x - 6, y + windowHeight, x + windowWidth + 1, y + windowHeight + 1, 0xFF444444); // Unten
        guiGraphics.m_280509_(x - 6, y - 5, x - 5, y + windowHeight, 0xFF444444); // Links
        guiGraphics.m_280509_(x + windowWidth, y - 5, x + windowWidth + 1, y + windowHeight, 0xFF444444); // Rechts
        
        // Text zeichnen
        for (int i = 0; i < infoLines.length; i++) {
            String line = infoLines[i];
            // Blank entries are skipped but keep their index, so each leaves an empty row; the
            // last line, i = 21, is drawn at y + 262.
            if (!line.isEmpty()) {
                guiGraphics.m_280488_(mc.f_91062_, line, x + 10, y + 10 + i * 12, 0xFFFFFF);
            }
        }
    }
}
