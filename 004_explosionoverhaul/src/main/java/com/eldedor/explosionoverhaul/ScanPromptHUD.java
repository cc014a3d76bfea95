package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ModKeyMappings;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Handles the HUD prompt that asks the player whether to start (or rerun)
 * chunk scanning.
 */
public class ScanPromptHUD {
    /**
     * Changed only through setVisible; render draws nothing while this is false.
     */
    private static boolean isVisible = false;
    
    /**
     * Returns whether the prompt is currently visible.
     */
    public static boolean isVisible() {
        return isVisible;
    }
    
    /**
     * Sets whether the prompt is visible, and also hides the scan info HUD if necessary.
     */
    public static void setVisible(boolean visible) {
        // Showing the prompt does not show the info HUD; only hiding is passed on.
        isVisible = visible;
        
        // If the prompt is no longer visible, also ensure the info HUD is hidden
        if (!visible) {
            ScanInfoHUD.setVisible(false);
        }
    }
    
    /**
     * Registers the HUD overlay with Fabric's HUD rendering callback.
     */
    public static void register() {
        // Register the HUD overlay with Fabric's HUD render callback.
        HudRenderCallback.EVENT.register((ctx, tickDelta) -> render(ctx));
    }
    
    private static void render(class_332 ctx) {
        if (!isVisible) return;
        
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        
        // Only show for admins or in single-player.
        boolean isAdmin = mc.field_1724.method_5687(2) || mc.method_1496();
        // A non-admin sees nothing, but isVisible keeps whatever value was set.
        if (!isAdmin) return;
        
        // The wording depends only on rescan mode. The key labels below follow the current key
        // bindings, so rebinding a key changes the prompt.
        String promptText = BlockIndexManager.isRescanMode() ? "Rescan all chunks?" : "Start chunk scanning?";
        
        // Position the prompt at the top-left of the screen with padding.
        int x = 10;
        int y = 10;
        
        // Set up all text pieces.
        String key1Text = "[" + ModKeyMappings.ACCEPT_SCAN.method_16007().getString() + "] = Yes";
        String key2Text = "[" + ModKeyMappings.DECLINE_SCAN.method_16007().getString() + "] = No";
        String key3Text = "[" + ModKeyMappings.INFO_SCAN.method_16007().getString() + "] = Info";
        
        // Calculate the maximum width needed to ensure the background is wide enough.
        int maxWidth = Math.max(
            mc.field_1772.method_1727(promptText),
            mc.field_1772.method_1727("Press " + key1Text + ", " + key2Text + ", " + key3Text)
        );
        
        // Draw a background for better readability.
        ctx.method_25294(x - 5, y - 5, x + maxWidth + 10, y + 35, 0x80000000);
        
        // Draw the main prompt text.
        ctx.method_51433(mc.field_1772, promptText, x, y, 0xFFFFFF, false);
        
        // Draw the key instructions line with appropriate colors for each action.
        int currentX = x;
        // The second line sits 12 pixels below the first. With x = y = 10, the background spans
        // (5, 5) to (maxWidth + 20, 45).
        int textY = y + 12;
        
        // Draw "Press" text.
        ctx.method_51433(mc.field_1772, "Press ", currentX, textY, 0xFFFFFF, false);
        // Each piece moves currentX on by its own width, so the drawn pieces join into the same
        // string that was measured for maxWidth. A changed label must change in both places.
        currentX += mc.field_1772.method_1727("Press ");
        
        // Draw the accept key in green.
        ctx.method_51433(mc.field_1772, key1Text, currentX, textY, 0x00FF00, false);
        currentX += mc.field_1772.method_1727(key1Text);
        
        // Draw ", " text.
        ctx.method_51433(mc.field_1772, ", ", currentX, textY, 0xFFFFFF, false);
        currentX += mc.field_1772.method_1727(", ");
        
        // Draw the decline key in red.
        ctx.method_51433(mc.field_1772, key2Text, currentX, textY, 0xFF0000, false);
        currentX += mc.field_1772.method_1727(key2Text);
        
        // Draw ", " text.
        ctx.method_51433(mc.field_1772, ", ", currentX, textY, 0xFFFFFF, false);
        currentX += mc.field_1772.method_1727(", ");
        
        // Draw the info key in yellow.
        ctx.method_51433(mc.field_1772, key3Text, currentX, textY, 0xFFFF00, false);
    }
}
