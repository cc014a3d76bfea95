package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ModKeyMappings;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;

// Client-side HUD to display the load data/new scan choice prompt.
// Shows accept/decline/info prompt when existing scan data is found.
public class ScanLoadPromptHUD {
    private static boolean isVisible = false;
    
    public static boolean isVisible() {
        return isVisible;
    }
    
    public static void setVisible(boolean visible) {
        // Hiding this prompt also hides its info window, so the info window never stays open on
        // its own. Showing the prompt leaves the info window as it is.
        isVisible = visible;
        // Hide info window when this window is hidden
        if (!visible) {
            ScanLoadInfoHUD.setVisible(false);
        }
    }
    
    public static void register() {
        HudRenderCallback.EVENT.register((ctx, tickDelta) -> render(ctx));
    }
    
    private static void render(class_332 ctx) {
        if (!isVisible) return;
        
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        
        // Check if player is operator or in singleplayer
        if (!mc.field_1724.method_5687(2) && !mc.method_1496()) return;
        
        String promptText = "Found existing scan data for this world!";
        int x = 10;
        int y = 10;
        
        // Get actual key names from user's keybindings with formatting
        String key1Text = "[" + ModKeyMappings.ACCEPT_SCAN.method_16007().getString() + "] = Load Data";
        String key2Text = "[" + ModKeyMappings.DECLINE_SCAN.method_16007().getString() + "] = New Scan";
        String key3Text = "[" + ModKeyMappings.INFO_SCAN.method_16007().getString() + "] = Info";
        
        // Measured on the joined second row, so the background covers the pieces drawn one by one
        // below. The background is 35 px tall, enough for the rows at y and y+12.
        int maxWidth = Math.max(mc.field_1772.method_1727(promptText), 
                               mc.field_1772.method_1727("Press " + key1Text + ", " + key2Text + ", " + key3Text));
        
        // Draw background
        ctx.method_25294(x - 5, y - 5, x + maxWidth + 10, y + 35, 0x80000000);
        
        // Draw prompt text
        ctx.method_51433(mc.field_1772, promptText, x, y, 0xFFFFFF, false);
        
        // Draw colored key mappings
        int currentX = x;
        // The second row is drawn in pieces so each key gets its own colour. currentX advances by
        // each piece's width, so the pieces sit edge to edge.
        int textY = y + 12;
        
        ctx.method_51433(mc.field_1772, "Press ", currentX, textY, 0xFFFFFF, false);
        currentX += mc.field_1772.method_1727("Press ");
        
        ctx.method_51433(mc.field_1772, key1Text, currentX, textY, 0x00FF00, false); // Green
        currentX += mc.field_1772.method_1727(key1Text);
        
        ctx.method_51433(mc.field_1772, ", ", currentX, textY, 0xFFFFFF, false);
        currentX += mc.field_1772.method_1727(", ");
        
        ctx.method_51433(mc.field_1772, key2Text, currentX, textY, 0xFF0000, false); // Red
        currentX += mc.field_1772.method_1727(key2Text);
        
        ctx.method_51433(mc.field_1772, ", ", currentX, textY, 0xFFFFFF, false);
        currentX += mc.field_1772.method_1727(", ");
        
        ctx.method_51433(mc.field_1772, key3Text, currentX, textY, 0xFFFF00, false); // Yellow
    }
}
