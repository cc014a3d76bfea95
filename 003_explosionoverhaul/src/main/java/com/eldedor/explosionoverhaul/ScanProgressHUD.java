package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.compat.RenderGuiOverlayEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Client-only overlay for block-indexing scan progress. All state is static: updateProgress writes
 * it and the render handler reads it every frame.
 */
@EventBusSubscriber(value = Dist.CLIENT)
public class ScanProgressHUD {

    private static int totalChunks = 0;
    private static int scannedChunks = 0;
    private static boolean isComplete = false;
    private static boolean isVisible = false;
    private static long hideTime = 0;
    private static final long HIDE_DELAY = 4000; // Show completion for 4 seconds

    private static int lampsFound = 0;
    private static int dripstonesFound = 0;
    private static int glassBlocksFound = 0;

    // For time estimation
    private static long startTime = 0;
    private static double chunksPerSecond = 0;

    // Update progress from server
    public static void updateProgress(int total, int scanned, boolean complete) {
        updateProgress(total, scanned, complete, 0, 0, 0);
    }

    /**
     * Each packet replaces the counts rather than adding to them. If block indexing is disabled or
     * total is 0, all state is cleared instead.
     */
    public static void updateProgress(int total, int scanned, boolean complete, int lamps, int dripstones, int glass) {
        // Check if block indexing is enabled
        if (!Config.COMMON.scan.enableBlockIndexing.get()) {
            reset();
            return;
        }

        totalChunks = total;
        scannedChunks = scanned;
        // Captured before overwriting so the hide timer starts only on the first complete packet.
        // Repeated complete packets do not push hideTime later.
        boolean wasComplete = isComplete;
        isComplete = complete;
        lampsFound = lamps;
        dripstonesFound = dripstones;
        glassBlocksFound = glass;

        // Track timing for estimation
        if (scannedChunks == 0 && totalChunks > 0 && !isComplete) {
            // A packet with 0 scanned marks the start. If the first packet seen already has
            // scanned > 0, startTime stays 0 and the ETA stays "Calculating..." for the whole
            // scan.
            startTime = System.currentTimeMillis();
            chunksPerSecond = 0;
        }

        // Update estimation
        if (scannedChunks > 0 && !isComplete && startTime > 0) {
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - startTime;
            // The rate is left at 0 for the first second. For example, 50 chunks after 2500 ms
            // gives 50 / 2.5 = 20 chunks/s.
            if (elapsedTime > 1000) { // At least 1 second has passed
                chunksPerSecond = scannedChunks / (elapsedTime / 1000.0);
            }
        }

        // Show HUD when scanning starts or completes
        if (total > 0) {
            // A complete packet that arrives while already complete changes neither hideTime nor
            // visibility.
            if (complete && !wasComplete) {
                // Scan just completed
                hideTime = System.currentTimeMillis() + HIDE_DELAY;
                isVisible = true;
            } else if (!complete) {
                // Scanning in progress
                isVisible = true;
                hideTime = 0;
            }
        } else if (total == 0) {
            // Reset when no chunks to scan
            reset();
        }
    }

    // Reset the progress
    public static void reset() {
        totalChunks = 0;
        scannedChunks = 0;
        isComplete = false;
        isVisible = false;
        hideTime = 0;
        lampsFound = 0;
        dripstonesFound = 0;
        glassBlocksFound = 0;
        startTime = 0;
        chunksPerSecond = 0;
    }

    private static String getEstimatedTimeRemaining() {
        if (isComplete) {
            return "Complete!";
        }

        // A rate of 0.1 chunks/s or less counts as unknown, so a stalled start shows no huge ETA.
        if (totalChunks <= 0 || scannedChunks <= 0 || chunksPerSecond <= 0.1) {
            return "Calculating...";
        }

        // For example, 300 remaining at 20 chunks/s is 15 s, shown as "ETA: 00:15". Minutes are
        // not capped, so past 99 the text just gets wider.
        int remainingChunks = totalChunks - scannedChunks;
        double secondsRemaining = remainingChunks / chunksPerSecond;

        // This is reached when scanned exceeds total.
        if (secondsRemaining < 0) {
            return "Calculating...";
        }

        int minutes = (int) (secondsRemaining / 60);
        int seconds = (int) (secondsRemaining % 60);

        return String.format("ETA: %02d:%02d", minutes, seconds);
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        // Check if block indexing is enabled
        if (!Config.COMMON.scan.enableBlockIndexing.get()) {
            return;
        }

        // Check if scan progress HUD is enabled in config
        if (!Config.COMMON.scan.showScanProgressHUD.get()) {
            return;
        }

        // Hide if not visible
        if (!isVisible) {
            return;
        }

        // Hide if no chunks to scan
        if (totalChunks <= 0) {
            return;
        }

        // Don't show scan progress if the prompt or info HUDs are visible
        if (ScanPromptHUD.isVisible() || ScanInfoHUD.isVisible() ||
                ScanLoadPromptHUD.isVisible() || ScanLoadInfoHUD.isVisible()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }

        // Check if player is admin (permission level 2+) or in singleplayer
        if (!mc.player.hasPermissions(2) && !mc.hasSingleplayerServer()) {
            return;
        }

        // Hide only if complete and time expired
        if (isComplete && System.currentTimeMillis() > hideTime) {
            // Visibility is cleared here during rendering, not by a timer. After that, only an
            // in-progress packet, or a complete packet following an incomplete one, shows the HUD
            // again.
            isVisible = false;
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        Font font = mc.font;

        // Calculate progress percentage
        float progress = totalChunks > 0 ? (float) scannedChunks / (float) totalChunks : 0;
        // For example, 2 of 3 chunks rounds to 67%.
        int percentage = isComplete ? 100 : Math.round(progress * 100);

        // Format text
        String statusText;
        if (isComplete) {
            statusText = "Scan Complete! (100%)";
        } else {
            statusText = String.format("Scanning Chunks: %d%%", percentage);
        }
        String detailText = String.format("%d / %d chunks", scannedChunks, totalChunks);
        String blockCountText = String.format("Lamps: %d; Dripstones: %d; Glass: %d", lampsFound, dripstonesFound, glassBlocksFound);
        String timeText = getEstimatedTimeRemaining();

        int x = 10;
        int y = 10;

        // Change color based on state
        int textColor = isComplete ? 0x00FF00 : 0xFFFFFF; // Green when complete, white otherwise
        int shadowColor = 0x000000;

        // Calculate widest text for background
        int maxWidth = Math.max(
                Math.max(font.width(statusText), font.width(detailText)),
                Math.max(font.width(blockCountText), font.width(timeText))
        );
        // The minimum of 100 keeps the panel at least as wide as the 100 px progress bar.
        int bgWidth = Math.max(maxWidth, 100) + 10;
        // The height covers the four text rows at 12 px steps plus the bar at y+52, which is 4 px
        // tall.
        int bgHeight = 64;

        // Draw a semi-transparent background
        guiGraphics.fill(x - 5, y - 2, x + bgWidth, y + bgHeight, 0x80000000);

        // Draw the text
        guiGraphics.drawString(font, statusText, x, y, textColor);
        guiGraphics.drawString(font, detailText, x, y + 12, 0xAAAAAA);
        guiGraphics.drawString(font, blockCountText, x, y + 24, 0xCCCCCC);

        // Draw time estimate with special color
        int timeTextColor = isComplete ? 0x00FF00 : 0xFFFF00; // Green when complete, yellow otherwise
        guiGraphics.drawString(font, timeText, x, y + 36, timeTextColor);

        // Draw a progress bar
        int barWidth = 100;
        int barHeight = 4;
        int barX = x;
        // The bar sits below the fourth text row, which starts at y+36.
        int barY = y + 52;

        // Background bar
        guiGraphics.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF333333);

        // Progress bar
        int progressWidth = isComplete ? barWidth : (int) (barWidth * progress);
        int barColor = isComplete ? 0xFF00FF00 : 0xFF00AA00; // Bright green when complete
        guiGraphics.fill(barX, barY, barX + progressWidth, barY + barHeight, barColor);
    }
}
