package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ModKeyMappings;
import com.eldedor.explosionoverhaul.client.compat.RenderGuiOverlayEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Client-only yes/no/info prompt for starting a chunk scan. It is shown and hidden only through
 * setVisible.
 */
@EventBusSubscriber(value = Dist.CLIENT)
public class ScanPromptHUD {

    private static boolean isVisible = false;

    public static boolean isVisible() {
        return isVisible;
    }

    /**
     * Hiding also closes the info HUD, but showing does not open it.
     */
    public static void setVisible(boolean visible) {
        isVisible = visible;
        if (!visible) {
            // Hiding the prompt also hides the info HUD
            ScanInfoHUD.setVisible(false);
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!isVisible) {
            return;
        }

        // Even with the flag set, the prompt is drawn only for players with permission level 2 or
        // in singleplayer.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }

        // Check if player is admin (permission level 2+) or in singleplayer
        if (!mc.player.hasPermissions(2) && !mc.hasSingleplayerServer()) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();

        // Check if we're in rescan mode
        boolean isRescanMode = BlockIndexManager.isRescanMode();
        String promptText = isRescanMode ? "Rescan all chunks?" : "Start chunk scanning?";

        int x = 10;
        int y = 10;

        // Key names are read every frame, so a rebound key shows its new name at once.
        String key1Text = "[" + ModKeyMappings.ACCEPT_SCAN.getTranslatedKeyMessage().getString() + "] = Yes";
        String key2Text = "[" + ModKeyMappings.DECLINE_SCAN.getTranslatedKeyMessage().getString() + "] = No";
        String key3Text = "[" + ModKeyMappings.INFO_SCAN.getTranslatedKeyMessage().getString() + "] = Info";

        // Calculate max width for background
        int maxWidth = Math.max(mc.font.width(promptText),
                mc.font.width("Press " + key1Text + ", " + key2Text + ", " + key3Text));

        // Draw a semi-transparent background
        guiGraphics.fill(x - 5, y - 5, x + maxWidth + 10, y + 35, 0x80000000);

        // Draw the main prompt text
        guiGraphics.drawString(mc.font, promptText, x, y, 0xFFFFFF);

        // Draw instructions
        int currentX = x;
        // The second row is 12 px below the first. The background reaches y+35 to cover both rows.
        int textY = y + 12;

        // Draw "Press " in white
        guiGraphics.drawString(mc.font, "Press ", currentX, textY, 0xFFFFFF);
        // Each segment advances x by its own width. The pieces therefore line up, and their total
        // matches the combined string measured for the background.
        currentX += mc.font.width("Press ");

        // Draw accept key in green
        guiGraphics.drawString(mc.font, key1Text, currentX, textY, 0x00FF00);
        currentX += mc.font.width(key1Text);

        // Draw ", " in white
        guiGraphics.drawString(mc.font, ", ", currentX, textY, 0xFFFFFF);
        currentX += mc.font.width(", ");

        // Draw decline key in red
        guiGraphics.drawString(mc.font, key2Text, currentX, textY, 0xFF0000);
        currentX += mc.font.width(key2Text);

        // Draw ", " in white
        guiGraphics.drawString(mc.font, ", ", currentX, textY, 0xFFFFFF);
        currentX += mc.font.width(", ");

        // Draw info key in yellow
        guiGraphics.drawString(mc.font, key3Text, currentX, textY, 0xFFFF00);
    }
}
