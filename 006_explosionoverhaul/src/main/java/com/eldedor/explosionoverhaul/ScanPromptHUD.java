/*
 * Client-only overlay that draws a prompt box after the GUI overlays, asking whether to scan
 * chunks. Visibility lives in one static flag that ScanPromptPacket sets from the network, and
 * hiding the prompt also hides ScanInfoHUD. The title switches between rescan wording and
 * first-scan wording according to BlockIndexManager.isRescanMode(), which is read fresh on every
 * frame.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class ScanPromptHUD {

    // Tracks whether the prompt HUD is visible
    private static boolean isVisible = false;

    public static boolean isVisible() {
        return isVisible;
    }

    /**
     * Showing the prompt leaves ScanInfoHUD alone; only hiding cascades, so info text cannot
     * outlive its prompt.
     */
    public static void setVisible(boolean visible) {
        isVisible = visible;
        // If we're hiding the prompt, also hide any info messages
        if (!visible) {
            ScanInfoHUD.setVisible(false);
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!isVisible) return;

        Minecraft mc = Minecraft.m_91087_();
        // The frame is skipped while mc.f_91074_ is null.
        if (mc.f_91074_ == null) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();

        String promptText = BlockIndexManager.isRescanMode() ?
                "Rescan all chunks?" :
                "Start chunk scanning?";

        // With x = y = 10, the backdrop spans 5..250 horizontally and 5..45 vertically, a 245 by
        // 40 box. Its colour 0x80000000 has alpha 0x80, which gives roughly half-opaque black.
        int x = 10;
        int y = 10;

        // Background semi-transparent black rectangle for better visibility
        guiGraphics.m_280509_(x - 5, y - 5, x + 240, y + 35, 0x80000000);

        // Draw prompt title
        guiGraphics.m_280488_(mc.f_91062_, promptText, x, y, 0xFFFFFF);

        // Draw the key hint line in colored segments
        int currentX = x;
        // The key hint sits 12 pixels below the title, at y 22.
        int textY = y + 12;

        // "Press "
        guiGraphics.m_280488_(mc.f_91062_, "Press ", currentX, textY, 0xFFFFFF);
        // Each segment moves currentX forward by m_92895_ of the same string, so the next segment
        // starts where the last one ended; the final segment needs no advance.
        currentX += mc.f_91062_.m_92895_("Press ");
        // "[1] = Yes" in green
        guiGraphics.m_280488_(mc.f_91062_, "[1] = Yes", currentX, textY, 0x00FF00);
        currentX += mc.f_91062_.m_92895_("[1] = Yes");
        // ", "
        guiGraphics.m_280488_(mc.f_91062_, ", ", currentX, textY, 0xFFFFFF);
        currentX += mc.f_91062_.m_92895_(", ");
        // "[2] = No" in red
        guiGraphics.m_280488_(mc.f_91062_, "[2] = No", currentX, textY, 0xFF0000);
        currentX += mc.f_91062_.m_92895_("[2] = No");
        // ", "
        guiGraphics.m_280488_(mc.f_91062_, ", ", currentX, textY, 0xFFFFFF);
        currentX += mc.f_91062_.m_92895_(", ");
        // "[3] = Info" in yellow
        guiGraphics.m_280488_(mc.f_91062_, "[3] = Info", currentX, textY, 0xFFFF00);
    }
}
