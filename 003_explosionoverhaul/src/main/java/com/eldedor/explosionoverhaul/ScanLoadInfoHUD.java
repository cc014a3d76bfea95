/*
 * Renders a centred, bordered explanation of the two choices offered when stored scan data exists,
 * drawn only while its static flag is set. ScanKeyHandler toggles it with the info key while
 * ScanLoadPromptHUD is visible. Hiding ScanLoadPromptHUD also clears this flag, so the panel
 * closes together with the prompt. Each frame follows the same order as ScanInfoHUD: measure,
 * size, centre, then draw.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ModKeyMappings;
import com.eldedor.explosionoverhaul.client.compat.RenderGuiOverlayEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(value = Dist.CLIENT)
public class ScanLoadInfoHUD {
    /**
     * Starts false and changes only through setVisible. There is no per-frame reset, so it stays
     * true until a key press or the prompt closing clears it.
     */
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

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Only show in multiplayer for ops, or in singleplayer
        if (!mc.player.hasPermissions(2) && !mc.hasSingleplayerServer()) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();

        // Detailed information about load vs new scan
        String[] infoLines = {
                "§6§lExisting Scan Data Found",
                "",
                "§eThis world has previously scanned block data.",
                "§eYou have two options:",
                "",
                "§a§l[" + ModKeyMappings.ACCEPT_SCAN.getTranslatedKeyMessage().getString() +
                        "] Load Data §r§7- Load existing scan results",
                "§7• Instant setup - no waiting time",
                "§7• Uses previously found block positions",
                "§7• May miss blocks placed after last scan",
                "§7• Recommended for established worlds",
                "",
                "§c§l[" + ModKeyMappings.DECLINE_SCAN.getTranslatedKeyMessage().getString() +
                        "] New Scan §r§7- Perform fresh scan",
                "§7• Scans all chunks for current blocks",
                "§7• Takes time but finds all blocks",
                "§7• Replaces old data with new results",
                "§7• Recommended if world changed significantly",
                "",
                "§eNote: §7Block changes are tracked automatically",
                "§7after loading, so both options work well for",
                "§7ongoing gameplay.",
                "",
                "§cPress [" + ModKeyMappings.INFO_SCAN.getTranslatedKeyMessage().getString() +
                        "] again to close this info"
        };

        // Calculate window size
        int maxWidth = 0;
        for (String line : infoLines) {
            int lineWidth = mc.font.width(line);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }

        int windowWidth = maxWidth + 20;
        // With the 22 lines here the panel is 22*12+20 = 284 pixels high, and a widest line of 230
        // gives a width of 250.
        int windowHeight = infoLines.length * 12 + 20;

        // Center the window
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int x = (screenWidth - windowWidth) / 2;
        // On a scaled screen of 640 by 360, x = (640-250)/2 = 195 and y = (360-284)/2 = 38.
        int y = (screenHeight - windowHeight) / 2;

        // Draw background with border
        guiGraphics.fill(x - 5, y - 5, x + windowWidth, y + windowHeight, 0xE0000000);
        // The 0xFF444444 border is opaque, while the 0xE0000000 background is mostly opaque black.
        // Each strip is one pixel thick and lies outside the fill's x-5 to x+windowWidth span.
        guiGraphics.fill(x - 6, y - 6, x + windowWidth + 1, y - 5, 0xFF444444); // Top
        guiGraphics.fill(x - 6, y + windowHeight, x + windowWidth + 1, y + windowHeight + 1, 0xFF444444); // Bottom
        guiGraphics.fill(x - 6, y - 5, x - 5, y + windowHeight, 0xFF444444); // Left
        guiGraphics.fill(x + windowWidth, y - 5, x + windowWidth + 1, y + windowHeight, 0xFF444444); // Right

        // Draw info lines
        for (int i = 0; i < infoLines.length; i++) {
            String line = infoLines[i];
            if (!line.isEmpty()) { // Empty lines are skipped but still take up their row
                guiGraphics.drawString(mc.font, line, x + 10, y + 10 + i * 12, 0xFFFFFF);
            }
        }
    }
}
