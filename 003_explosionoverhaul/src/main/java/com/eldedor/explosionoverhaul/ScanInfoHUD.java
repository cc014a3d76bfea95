/*
 * Draws a centred, bordered panel explaining chunk scanning over the in-game GUI while its static
 * flag is set. ScanKeyHandler toggles the flag with the info key while ScanPromptHUD is showing,
 * and clears it when accept or decline is pressed. ScanInfoPacket can also set it from the
 * network. On each frame the text is rebuilt and its widest line measured; the panel is then sized
 * and centred from that, and background, border and lines are drawn in that order.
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
public class ScanInfoHUD {
    /**
     * Shared by the key handler and the packet handler. Nothing resets it per frame, so the panel
     * stays up until something clears it.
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

        // Detailed information about scanning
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
                "§cPress [" + ModKeyMappings.INFO_SCAN.getTranslatedKeyMessage().getString() +
                        "] again to close this info"
        };

        // Calculate window size
        int maxWidth = 0;
        // Measured every frame because the info key's label follows its current binding.
        for (String line : infoLines) {
            int lineWidth = mc.font.width(line);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }

        // Ten pixels of padding per side and 12 pixels per row: 21 lines with a widest line of 200
        // give a panel of 220 by 21*12+20 = 272.
        int windowWidth = maxWidth + 20;
        int windowHeight = infoLines.length * 12 + 20;

        // Center the window
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        // Integer halves of the spare space; on a 480 high scaled screen, y = (480-272)/2 = 104.
        int x = (screenWidth - windowWidth) / 2;
        int y = (screenHeight - windowHeight) / 2;

        // Draw background with border
        guiGraphics.fill(x - 5, y - 5, x + windowWidth, y + windowHeight, 0xE0000000);
        // One-pixel strips drawn just outside the background's x-5 to x+windowWidth span, so they
        // never overlap the fill.
        guiGraphics.fill(x - 6, y - 6, x + windowWidth + 1, y - 5, 0xFF444444); // Top
        guiGraphics.fill(x - 6, y + windowHeight, x + windowWidth + 1, y + windowHeight + 1, 0xFF444444); // Bottom
        guiGraphics.fill(x - 6, y - 5, x - 5, y + windowHeight, 0xFF444444); // Left
        guiGraphics.fill(x + windowWidth, y - 5, x + windowWidth + 1, y + windowHeight, 0xFF444444); // Right

        // Draw info lines
        for (int i = 0; i < infoLines.length; i++) {
            String line = infoLines[i];
            if (!line.isEmpty()) { // Empty lines are skipped but still take up their row
                // Row i sits at y+10+i*12, so the last of 21 rows lands at y+250, inside the 272
                // high panel.
                guiGraphics.drawString(mc.font, line, x + 10, y + 10 + i * 12, 0xFFFFFF);
            }
        }
    }
}
