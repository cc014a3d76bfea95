/*
 * Draws a centered, bordered panel of fixed text explaining chunk scanning onto the HUD every
 * frame, but only while a static flag is set. Other code flips that flag through setVisible, and
 * register hooks render into the HUD render callback. Render draws nothing unless the flag is set,
 * a player exists and the player passes the operator-or-singleplayer check. The panel's width
 * follows its widest line and its height follows its line count.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ModKeyMappings;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;

// Client-side HUD to display detailed chunk scanning information.
// Shows scanning explanation and performance details.
public class ScanInfoHUD {
    /**
     * One static flag for the whole client, read on every frame; it starts hidden, so nothing is
     * drawn until setVisible(true) is called.
     */
    private static boolean isVisible = false;
    
    public static boolean isVisible() {
        return isVisible;
    }
    
    public static void setVisible(boolean visible) {
        isVisible = visible;
    }
    
    public static void register() {
        // Call this once, because each call adds another listener and the panel would then be
        // drawn more than once per frame.
        HudRenderCallback.EVENT.register((ctx, tickDelta) -> render(ctx));
    }
    
    private static void render(class_332 ctx) {
        // Cheap early exit, so that client lookups and text measuring only happen while the panel
        // is shown.
        if (!isVisible) return;
        
        class_310 mc = class_310.method_1551();
        // With no player there is nothing to check permissions against, so the panel is skipped.
        if (mc.field_1724 == null) return;
        
        // Check if player is operator or in singleplayer
        if (!mc.field_1724.method_5687(2) && !mc.method_1496()) return;
        
        // The array is rebuilt every frame, so the last line always shows the current INFO_SCAN
        // key name; § codes are Minecraft formatting codes and empty strings act as spacer rows.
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
            "§cPress [" + ModKeyMappings.INFO_SCAN.method_16007().getString() + "] again to close this info"
        };
        
        // Calculate required width and height
        int maxWidth = 0;
        // The widest measured line sets the panel width.
        for (String line : infoLines) {
            int lineWidth = mc.field_1772.method_1727(line);
            if (lineWidth > maxWidth) maxWidth = lineWidth;
        }
        
        // Text is drawn at x+10, so adding 20 gives 10 px of padding on each side; the height is
        // 12 px per row plus 10 px top and bottom, for example 21 rows give 21*12+20 = 272.
        int windowWidth = maxWidth + 20;
        int windowHeight = infoLines.length * 12 + 20;
        
        // Center the window on screen
        int screenWidth = ctx.method_51421();
        int screenHeight = ctx.method_51443();
        // Integer division centers the panel, for example a 480-wide screen and a 220-wide window
        // give x = 130; a window wider than the screen makes x negative.
        int x = (screenWidth - windowWidth) / 2;
        int y = (screenHeight - windowHeight) / 2;
        
        // Draw background
        ctx.method_25294(x - 5, y - 5, x + windowWidth, y + windowHeight, 0xE0000000);
        
        // Draw border
        ctx.method_25294(x - 6, y - 6, x + windowWidth + 1, y - 5, 0xFF444444); // top
        // Each border strip is one pixel thick and sits just outside the background, which spans
        // x-5 to x+windowWidth.
        ctx.method_25294(x - 6, y + windowHeight, x + windowWidth + 1, y + windowHeight + 1, 0xFF444444); // bottom
        ctx.method_25294(x - 6, y - 5, x - 5, y + windowHeight, 0xFF444444); // left
        ctx.method_25294(x + windowWidth, y - 5, x + windowWidth + 1, y + windowHeight, 0xFF444444); // right
        
        // Draw text lines
        for (int i = 0; i < infoLines.length; i++) {
            String line = infoLines[i];
            // Blank rows still use their 12 px slot, because i keeps counting.
            if (line.isEmpty()) continue; // Skip empty lines
            
            // Row i is drawn at y+10+i*12, so the last row (i = 20) lands at y+250, inside the 272
            // px height.
            ctx.method_51433(mc.field_1772, line, x + 10, y + 10 + (i * 12), 0xFFFFFF, false);
        }
    }
}
