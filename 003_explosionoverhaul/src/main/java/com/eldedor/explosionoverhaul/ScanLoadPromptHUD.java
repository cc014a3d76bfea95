/*
 * Draws the compact top-left prompt that asks whether to load stored scan data or rescan, with
 * each choice's key in its own colour. ScanLoadPromptPacket sets the flag, and ScanKeyHandler
 * clears it when accept or decline is pressed. Clearing it also closes ScanLoadInfoHUD.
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
public class ScanLoadPromptHUD {
    private static boolean isVisible = false;

    public static boolean isVisible() {
        return isVisible;
    }

    public static void setVisible(boolean visible) {
        isVisible = visible;
        // Hiding cascades to the info panel so the detailed explanation cannot stay open after its
        // prompt is gone; showing the prompt does not open the panel.
        if (!visible) {
            ScanLoadInfoHUD.setVisible(false);
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!isVisible) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Only show in multiplayer for ops, or in singleplayer
        if (!mc.player.hasPermissions(2) && !mc.hasSingleplayerServer()) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        String promptText = "Found existing scan data for this world!";

        // Position in top-left corner
        int x = 10;
        int y = 10;

        // Show key information
        String key1Text = "[" + ModKeyMappings.ACCEPT_SCAN.getTranslatedKeyMessage().getString() + "] = Load Data";
        String key2Text = "[" + ModKeyMappings.DECLINE_SCAN.getTranslatedKeyMessage().getString() + "] = New Scan";
        String key3Text = "[" + ModKeyMappings.INFO_SCAN.getTranslatedKeyMessage().getString() + "] = Info";

        // Calculate maximum width for background
        int maxWidth = Math.max(mc.font.width(promptText),
                mc.font.width("Press " + key1Text + ", " + key2Text + ", " + key3Text));

        // The backdrop spans x-5 to x+maxWidth+10 and y-5 to y+35, which fits the two text rows at
        // y and y+12. maxWidth measures the joined key line, so it matches the pieces drawn
        // separately below.
        guiGraphics.fill(x - 5, y - 5, x + maxWidth + 10, y + 35, 0x80000000);
        guiGraphics.drawString(mc.font, promptText, x, y, 0xFFFFFF);

        // Draw keys with different colors
        int currentX = x;
        int textY = y + 12;

        guiGraphics.drawString(mc.font, "Press ", currentX, textY, 0xFFFFFF);
        // Each piece is drawn at currentX, then the cursor moves on by that piece's width. For
        // example, if "Press " is 30 wide, the accept label starts at x+30 = 40.
        currentX += mc.font.width("Press ");
        guiGraphics.drawString(mc.font, key1Text, currentX, textY, 0x00FF00); // Green for accept
        currentX += mc.font.width(key1Text);
        guiGraphics.drawString(mc.font, ", ", currentX, textY, 0xFFFFFF);
        currentX += mc.font.width(", ");

        guiGraphics.drawString(mc.font, key2Text, currentX, textY, 0xFF0000); // Red for decline
        currentX += mc.font.width(key2Text);
        guiGraphics.drawString(mc.font, ", ", currentX, textY, 0xFFFFFF);
        currentX += mc.font.width(", ");

        guiGraphics.drawString(mc.font, key3Text, currentX, textY, 0xFFFF00); // Yellow for info
    }
}
