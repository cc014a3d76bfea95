package com.eldedor.explosionoverhaul;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

// Client-side HUD to display chunk scanning progress.
// Updated through updateProgress and automatically hides after completion.
public class ScanProgressHUD {
    /**
     * All state is static. updateProgress writes it and render reads it.
     */
    private static int totalChunks = 0;
    private static int scannedChunks = 0;
    private static boolean isComplete = false;
    private static boolean isVisible = false;
    private static long hideTime = 0;
    /**
     * In milliseconds.
     */
    private static final long HIDE_DELAY = 4000; // 4 seconds after completion
    
    // Block discovery tracking
    private static int lampsFound = 0;
    private static int dripstonesFound = 0;
    private static int glassBlocksFound = 0;
    
    // Time estimation tracking
    private static long startTime = 0;
    private static double chunksPerSecond = 0.0;
    
    /**
     * For callers without block counts; the counts show as zero.
     */
    public static void updateProgress(int total, int scanned, boolean complete) {
        updateProgress(total, scanned, complete, 0, 0, 0);
    }
    
    public static void updateProgress(int total, int scanned, boolean complete, int lamps, int dripstones, int glass) {
        // Check if block indexing is enabled
        if (!com.eldedor.explosionoverhaul.Config.COMMON.scan.enableBlockIndexing.get()) {
            // While indexing is off, updates are discarded and the HUD is cleared.
            reset();
            return;
        }
        
        totalChunks = total;
        scannedChunks = scanned;
        // Keeps the previous value so hiding is scheduled only on the change to complete. Repeated
        // complete updates do not push hideTime later.
        boolean wasComplete = isComplete;
        isComplete = complete;
        
        // Update block discovery counts
        lampsFound = lamps;
        dripstonesFound = dripstones;
        glassBlocksFound = glass;
        
        // Initialize timing on first progress update
        if (scannedChunks == 0 && totalChunks > 0 && !isComplete) {
            // Timing starts only from an update with zero scanned chunks. If the first update
            // already has progress, startTime stays 0 and the ETA keeps showing "Calculating...".
            startTime = System.currentTimeMillis();
            chunksPerSecond = 0.0;
        }
        
        // Calculate chunks per second
        if (scannedChunks > 0 && !isComplete && startTime > 0) {
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - startTime;
            // The rate waits for more than one second of data. Example: 300 chunks after 2500 ms
            // gives 300 / 2.5 = 120 chunks/s.
            if (elapsedTime > 1000) { // Only calculate after at least 1 second
                chunksPerSecond = scannedChunks / (elapsedTime / 1000.0);
            }
        }
        
        // A negative total matches neither branch, so the values are stored but visibility does
        // not change.
        if (total > 0) {
            if (complete && !wasComplete) {
                // Just completed, schedule hiding
                hideTime = System.currentTimeMillis() + HIDE_DELAY;
                isVisible = true;
            } else if (!complete) {
                // Still scanning, make visible
                isVisible = true;
                hideTime = 0;
            }
        } else if (total == 0) {
            // No world or no scanning needed
            reset();
        }
    }
    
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
        chunksPerSecond = 0.0;
    }
    
    private static String getEstimatedTimeRemaining() {
        if (isComplete) {
            return "Complete!";
        }
        
        // Need at least some progress to estimate
        if (totalChunks <= 0 || scannedChunks <= 0 || chunksPerSecond <= 0.1) {
            // A rate at or below 0.1 chunks/s counts as not yet known.
            return "Calculating...";
        }
        
        // Calculate remaining chunks and time
        int remainingChunks = totalChunks - scannedChunks;
        double secondsRemaining = remainingChunks / chunksPerSecond;
        
        // Don't show unrealistic estimates
        if (secondsRemaining < 0) {
            // Reached only when scanned exceeds total.
            return "Calculating...";
        }
        
        // Format as MM:SS
        int minutes = (int)(secondsRemaining / 60);
        // Example: 900 remaining at 120 chunks/s is 7.5 s, shown as "ETA: 00:07". Minutes are not
        // capped at 59.
        int seconds = (int)(secondsRemaining % 60);
        
        return String.format("ETA: %02d:%02d", minutes, seconds);
    }
    
    public static void register() {
        HudRenderCallback.EVENT.register((ctx, tickDelta) -> render(ctx));
    }
    
    private static void render(class_332 ctx) {
        // Check if block indexing is enabled
        if (!Config.COMMON.scan.enableBlockIndexing.get()) {
            return;
        }
        
        // Check if scan progress HUD is enabled
        if (!Config.COMMON.scan.showScanProgressHUD.get()) {
            return;
        }
        
        // Don't render if invisible
        if (!isVisible) {
            return;
        }
        
        // Don't render if there's no progress to show
        if (totalChunks <= 0) {
            return;
        }
        
        // Don't render if any scan prompt windows are open
        if (ScanPromptHUD.isVisible() || ScanInfoHUD.isVisible() || 
            ScanLoadPromptHUD.isVisible() || ScanLoadInfoHUD.isVisible()) {
            // While a prompt is shown, the delayed hide below is not checked. It is applied on the
            // first frame after the prompts close.
            return;
        }
        
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        
        // Check if player is operator or in singleplayer
        if (!mc.field_1724.method_5687(2) && !mc.method_1496()) return;
        
        // Hide after delay if completed
        if (isComplete && System.currentTimeMillis() > hideTime) {
            // Hiding happens here, during rendering, not on a timer. Nothing is drawn once
            // hideTime has passed.
            isVisible = false;
            return;
        }
        
        class_327 font = mc.field_1772;
        
        // Calculate progress
        float progress = totalChunks > 0 ? (float) scannedChunks / totalChunks : 0f;
        // Rounded, so 199 of 200 chunks (99.5%) already reads 100% while scanning. The bar below
        // truncates the same value to 99 px.
        int percentage = isComplete ? 100 : Math.round(progress * 100);
        
        // Prepare text
        String statusText;
        if (isComplete) {
            statusText = "Scan Complete! (100%)";
        } else {
            statusText = String.format("Scanning Chunks: %d%%", percentage);
        }
        
        String detailText = String.format("%d / %d chunks", scannedChunks, totalChunks);
        String blockCountText = String.format("Lamps: %d; Dripstones: %d; Glass: %d", lampsFound, dripstonesFound, glassBlocksFound);
        String timeText = getEstimatedTimeRemaining();
        
        // Position in top-left corner
        int x = 10;
        int y = 10;
        
        // Text colors
        int textColor = isComplete ? 0x00FF00 : 0xFFFFFF; // Green when complete
        int shadowColor = 0x000000;
        
        // Calculate background size
        int maxWidth = Math.max(Math.max(Math.max(font.method_1727(statusText), font.method_1727(detailText)), font.method_1727(blockCountText)), font.method_1727(timeText));
        // At least 100 wide so the 100 px bar fits, plus a 10 px margin.
        int bgWidth = Math.max(maxWidth, 100) + 10;
        // Rows sit at y, y+12, y+24 and y+36, and the bar at y+52..y+56. The background spans y-2
        // to y+64.
        int bgHeight = 64; // For status, detail, block count, time, and progress bar
        
        // Draw semi-transparent background
        ctx.method_25294(x - 5, y - 2, x + bgWidth, y + bgHeight, 0x80000000);
        
        // Draw text without shadow
        ctx.method_51433(font, statusText, x, y, textColor, false);
        ctx.method_51433(font, detailText, x, y + 12, 0xAAAAAA, false);
        ctx.method_51433(font, blockCountText, x, y + 24, 0xCCCCCC, false);
        
        int timeTextColor = isComplete ? 0x00FF00 : 0xFFFF00; // Green when complete, yellow while scanning
        ctx.method_51433(font, timeText, x, y + 36, timeTextColor, false);
        
        // Draw progress bar
        int barWidth = 100;
        int barHeight = 4;
        int barX = x;
        int barY = y + 52;
        
        // Background bar
        ctx.method_25294(barX, barY, barX + barWidth, barY + barHeight, 0xFF333333);
        
        // Progress bar (bright green when complete, darker green when scanning)
        int progressWidth = isComplete ? barWidth : (int)(barWidth * progress);
        int barColor = isComplete ? 0xFF00FF00 : 0xFF00AA00; // Bright green when complete, darker green when scanning
        // The fill width assumes scanned does not exceed total. Otherwise the fill extends past
        // the 100 px track.
        ctx.method_25294(barX, barY, barX + progressWidth, barY + barHeight, barColor);
    }
}
