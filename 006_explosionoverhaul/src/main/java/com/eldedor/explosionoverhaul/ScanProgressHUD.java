package com.eldedor.explosionoverhaul;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client overlay for scan progress. All state lives in static fields that updateProgress writes
 * and each frame reads.
 */
@Mod.EventBusSubscriber(Dist.CLIENT)
public class ScanProgressHUD {
    private static int totalChunks = 0;
    private static int scannedChunks = 0;
    private static boolean isComplete = false;
    private static boolean isVisible = false;
    private static long hideTime = 0;
    /**
     * After completion, the HUD stays up for 4000 ms, counted from the first complete update.
     */
    private static final long HIDE_DELAY = 4000; // 4 Sekunden in Millisekunden

    // Block counters
    private static int lampsFound = 0;
    private static int dripstonesFound = 0;
    private static int glassBlocksFound = 0;

    // Zeit-Tracking für Schätzung
    private static long startTime = 0;
    private static double chunksPerSecond = 0.0;

    /**
     * Shorthand that reports all block counts as 0.
     */
    public static void updateProgress(int total, int scanned, boolean complete) {
        updateProgress(total, scanned, complete, 0, 0, 0);
    }

    /**
     * While block indexing is disabled in Config, every update is discarded and all state is
     * reset.
     */
    public static void updateProgress(int total, int scanned, boolean complete, int lamps, int dripstones, int glass) {
        // Prüfe, ob Block Indexing aktiviert ist
        if (!Config.COMMON.scan.enableBlockIndexing.get()) {
            // Wenn deaktiviert, zeige nichts an
            reset();
            return;
        }

        totalChunks = total;
        scannedChunks = scanned;
        // Kept before overwriting, so the switch to complete is detected exactly once.
        boolean wasComplete = isComplete;
        isComplete = complete;

        // Update block counters
        lampsFound = lamps;
        dripstonesFound = dripstones;
        glassBlocksFound = glass;

        // Tracke Start-Zeit für Schätzung
        if (scannedChunks == 0 && totalChunks > 0 && !isComplete) {
            // Scan beginnt
            startTime = System.currentTimeMillis();
            chunksPerSecond = 0.0;
        }

        // The rate is measured only after a start time exists. That start time is set by an update
        // with 0 scanned chunks, total above 0 and not complete. Without such an update the rate
        // stays 0 and the ETA shows "Calculating...".
        if (scannedChunks > 0 && !isComplete && startTime > 0) {
            // Berechne Chunks pro Sekunde
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - startTime;

            // Within the first 1000 ms the previous rate is kept.
            if (elapsedTime > 1000) { // Mindestens 1 Sekunde für stabile Berechnung
                // For example, 200 chunks after 10000 ms gives 200 / 10.0 = 20 chunks per second.
                chunksPerSecond = (double) scannedChunks / (elapsedTime / 1000.0);
            }
        }

        // Zeige die HUD an, wenn totalChunks > 0
        if (total > 0) {
            // The hide timer is set only on the switch to complete. Later complete updates do not
            // push it back or show the HUD again.
            if (complete && !wasComplete) {
                // Scan gerade erst abgeschlossen - starte Timer für Ausblenden
                hideTime = System.currentTimeMillis() + HIDE_DELAY;
                isVisible = true;
            } else if (!complete) {
                // Scan läuft noch - zeige HUD an
                isVisible = true;
                hideTime = 0; // Kein Ausblenden-Timer während des Scans
            }
        } else if (total == 0) {
            // Scan ist beendet/reset - verstecke HUD
            reset();
        }
    }

    /**
     * Clears the start time too, so the next scan measures its rate from scratch.
     */
    public static void reset() {
        totalChunks = 0;
        scannedChunks = 0;
        isComplete = false;
        isVisible = false;
        hideTime = 0;

        // Reset block counters
        lampsFound = 0;
        dripstonesFound = 0;
        glassBlocksFound = 0;

        // Reset Zeit-Tracking
        startTime = 0;
        chunksPerSecond = 0.0;
    }

    private static String getEstimatedTimeRemaining() {
        if (isComplete) {
            return "Complete!";
        }

        // An ETA appears only above 0.1 chunks per second, which also keeps the division away from
        // zero.
        if (totalChunks <= 0 || scannedChunks <= 0 || chunksPerSecond <= 0.1) {
            return "Calculating...";
        }

        int remainingChunks = totalChunks - scannedChunks;
        double secondsRemaining = remainingChunks / chunksPerSecond;

        if (secondsRemaining < 0) {
            return "Calculating...";
        }

        // Konvertiere zu Minuten und Sekunden
        int minutes = (int) (secondsRemaining / 60);
        int seconds = (int) (secondsRemaining % 60);

        return String.format("ETA: %02d:%02d", minutes, seconds);
    }

    /**
     * Each gate returns before any drawing. The config checks come first, so disabling them hides
     * the HUD at once.
     */
    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        // Prüfe, ob Block Indexing aktiviert ist - wenn nicht, zeige nichts an
        if (!Config.COMMON.scan.enableBlockIndexing.get()) {
            return;
        }

        // Prüfe, ob Scan Progress HUD angezeigt werden soll
        if (!Config.COMMON.scan.showScanProgressHUD.get()) {
            return;
        }

        if (!isVisible) return;
        if (totalChunks <= 0) return;
        
        // Don't render if scan prompts are visible
        if (ScanPromptHUD.isVisible() || ScanInfoHUD.isVisible() ||
            ScanLoadPromptHUD.isVisible() || ScanLoadInfoHUD.isVisible()) {
            // Yields to any open prompt or info box without clearing isVisible, so the HUD returns
            // once they close.
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        
        // Check op permissions
        if (!mc.f_91074_.m_20310_(2)) return;

        // Prüfe ob HUD ausgeblendet werden soll (nach Completion)
        if (isComplete && System.currentTimeMillis() > hideTime) {
            // Hiding is done here at render time because no further update is needed after
            // completion.
            isVisible = false;
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        Font font = mc.f_91062_;

        // Berechne Fortschritt
        float progress = totalChunks > 0 ? (float) scannedChunks / totalChunks : 0.0f;
        // Rounded, so 333 of 1000 shows 33%. Completion always shows 100.
        int percentage = isComplete ? 100 : Math.round(progress * 100);

        // Text vorbereiten
        String statusText;
        if (isComplete) {
            statusText = "Scan Complete! (100%)";
        } else {
            statusText = String.format("Scanning Chunks: %d%%", percentage);
        }
        String detailText = String.format("%d / %d chunks", scannedChunks, totalChunks);
        String blockCountText = String.format("Lamps: %d; Dripstones: %d; Glass: %d",
            lampsFound, dripstonesFound, glassBlocksFound);
        String timeText = getEstimatedTimeRemaining();

        // Position (links oben)
        int x = 10;
        int y = 10;

        // Farbe basierend auf Status
        int textColor = isComplete ? 0x00FF00 : 0xFFFFFF; // Grün wenn fertig, weiß während des Scans
        int shadowColor = 0x000000;

        // Berechne Breite für Hintergrund basierend auf längstem Text
        int maxWidth = Math.max(Math.max(Math.max(
            font.m_92895_(statusText),
            font.m_92895_(detailText)),
            font.m_92895_(blockCountText)),
            font.m_92895_(timeText));
        // At least 100 wide, so the background always covers the 100-wide bar.
        int bgWidth = Math.max(maxWidth, 100) + 10; // Mindestbreite + padding
        // Text rows sit at y, y + 12, y + 24 and y + 36, and the bar runs from y + 52 to y + 56.
        // The background spans y - 2 to y + 64.
        int bgHeight = 64; // Höhe für 4 Zeilen (status, chunks, blocks, time) + progress bar

        // Halbtransparenter Hintergrund
        guiGraphics.m_280509_(x - 5, y - 2, x + bgWidth, y + bgHeight, 0x80000000);

        // Status-Text
        guiGraphics.m_280488_(font, statusText, x, y, textColor);

        // Detail-Text
        guiGraphics.m_280488_(font, detailText, x, y + 12, 0xAAAAAA);

        // Block-Count-Text
        guiGraphics.m_280488_(font, blockCountText, x, y + 24, 0xCCCCCC);

        // Zeit-Schätzung
        int timeTextColor = isComplete ? 0x00FF00 : 0xFFFF00; // Grün wenn fertig, gelb während des Scans
        guiGraphics.m_280488_(font, timeText, x, y + 36, timeTextColor);

        // Fortschrittsbalken - immer anzeigen
        int barWidth = 100;
        int barHeight = 4;
        int barX = x;
        int barY = y + 52;

        // Hintergrund des Balkens
        guiGraphics.m_280509_(barX, barY, barX + barWidth, barY + barHeight, 0xFF333333);

        // Fortschritt (oder voller Balken wenn fertig)
        int progressWidth = isComplete ? barWidth : (int) (barWidth * progress);
        // Hellgrüner Balken wenn fertig, dunkelgrüner Balken während des Scans
        int barColor = isComplete ? 0xFF00FF00 : 0xFF00AA00;
        // The fill width is truncated, so 0.333 of 100 gives 33.
        guiGraphics.m_280509_(barX, barY, barX + progressWidth, barY + barHeight, barColor);
    }
}
