/*
 * Draws a centered, bordered HUD panel that explains the choice between loading existing scan data
 * and starting a new scan, only while a static flag is set. ScanLoadPromptHUD clears this flag
 * whenever it is hidden, and register hooks render into the HUD render callback. Render draws
 * nothing unless the flag is set, a player exists and the operator-or-singleplayer check passes.
 * The panel is sized from its widest line and its line count.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ModKeyMappings;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;

// Client-side HUD to display detailed explanation of the load data/new scan choice.
// Shows detailed information about both options.
public class ScanLoadInfoHUD {
    /**
     * One static flag for the whole client, starting hidden; the key handler toggles it and the
     * prompt HUD clears it.
     */
    private static boolean isVisible = false;
    
    public static boolean isVisible() {
        return isVisible;
    }
    
    public static void setVisible(boolean visible) {
        isVisible = visible;
    }
    
    public static void register() {
        // Register only once, because every call adds another listener and the panel would then be
        // drawn repeatedly.
        HudRenderCallback.EVENT.register((ctx, tickDelta) -> render(ctx));
    }
    
    private static void render(class_332 ctx) {
        if (!isVisible) return;
        
        class_310 mc = class_310.method_1551();
        // With no player the permission check cannot run, so nothing is drawn.
        if (mc.field_1724 == null) return;
        
        // Check if player is operator or in singleplayer
        if (!mc.field_1724.method_5687(2) && !mc.method_1496()) return;
        
        // All three key names are read fresh every frame, so rebinding shows up at once; §r resets
        // formatting in the middle of a line, so the descriptions drop the bold.
        String[] infoLines = {
            "§6§lExisting Scan Data Found",
            "",
            "§eThis world has previously scanned block data.",
            "§eYou have two options:",
            "",
            "§a§l[" + ModKeyMappings.ACCEPT_SCAN.method_16007().getString() + "] Load Data §r§7- Load existing scan results",
            "§7• Instant setup - no waiting time",
            "§7• Uses previously found block positions",
            "§7• May miss blocks placed after last scan",
            "§7• Recommended for established worlds",
            "",
            "§c§l[" + ModKeyMappings.DECLINE_SCAN.method_16007().getString() + "] New Scan §r§7- Perform fresh scan",
            "§7• Scans all chunks for current blocks",
            "§7• Takes time but finds all blocks",
            "§7• Replaces old data with new results",
            "§7• Recommended if world changed significantly",
            "",
            "§eNote: §7Block changes are tracked automatically",
            "§7after loading, so both options work well for",
            "§7ongoing gameplay.",
            "",
            "§cPress [" + ModKeyMappings.INFO_SCAN.method_16007().getString() + "] again to close this info"
        };
        
        // Calculate required width and height
        int maxWidth = 0;
        // The widest measured line decides the panel width.
        for (String line : infoLines) {
            int lineWidth = mc.field_1772.method_1727(line);
            if (lineWidth > maxWidth) maxWidth = lineWidth;
        }
        
        // 20 px gives 10 px of padding on each side of text drawn at x+10; the height for these 22
        // rows is 22*12+20 = 284.
        int windowWidth = maxWidth + 20;
        int windowHeight = infoLines.length * 12 + 20;
        
        // Center the window on screen
        int screenWidth = ctx.method_51421();
        int screenHeight = ctx.method_51443();
        // Integer division centers the panel; on a screen narrower than the window, x becomes
        // negative.
        int x = (screenWidth - windowWidth) / 2;
        int y = (screenHeight - windowHeight) / 2;
        
        // Draw background
        ctx.method_25294(x - 5, y - 5, x + windowWidth, y + windowHeight, 0xE0000000);
        
        // Draw border
        ctx.method_25294(x - 6, y - 6, x + windowWidth + 1, y - 5, 0xFF444444); // top
        // The border strips are one pixel thick and surround the background rectangle from x-5 to
        // x+windowWidth.
        ctx.method_25294(x - 6, y + windowHeight, x + windowWidth + 1, y + windowHeight + 1, 0xFF444444); // bottom
        ctx.method_25294(x - 6, y - 5, x - 5, y + windowHeight, 0xFF444444); // left
        ctx.method_25294(x + windowWidth, y - 5, x + windowWidth + 1, y + windowHeight, 0xFF444444); // right
        
        // Draw text lines
        for (int i = 0; i < infoLines.length; i++) {
            String line = infoLines[i];
            // Skipped rows still take up their slot, because i advances.
            if (line.isEmpty()) continue; // Skip empty lines
            
            // Row i sits at y+10+i*12, so the last row (i = 21) is at y+262, inside the 284 px
            // height.
            ctx.method_51433(mc.field_1772, line, x + 10, y + 10 + (i * 12), 0xFFFFFF, false);
        }
    }
}
