package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.ModKeyMappings;
import com.eldedor.explosionoverhaul.mixin.KeyMappingAccessor;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * Client tick handler. It turns single key presses into prompt answers and info toggles, and acts
 * only for operators or in singleplayer.
 */
public class ScanKeyHandler {
    /**
     * Tracks the last state per key code, not per mapping. If two mappings share a key, the first
     * one checked records it as down, and the later one never sees a fresh press.
     */
    private static final Map<Integer, Boolean> wasDown = new HashMap<>();
    
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(ScanKeyHandler::handleTick);
    }
    
    private static void handleTick(class_310 client) {
        // Returns early while a screen is open, so keys typed in chat or menus never answer a
        // prompt. wasDown is not updated during that time.
        if (client.field_1724 == null || client.field_1755 != null) return;
        
        // Check if player is operator or in singleplayer
        if (!client.field_1724.method_5687(2) && !client.method_1496()) return;
        
        // Get window handle for direct key state checking
        long window = client.method_22683().method_4490();
        // A zero handle means there is no window to poll.
        if (window == 0) return;
        
        // Handle accept/decline keys for scan prompts using direct key state checking
        checkKey(window, getKeyCode(ModKeyMappings.ACCEPT_SCAN), () -> {
            // The load prompt takes precedence. When both prompts are visible, only the load
            // prompt is answered.
            if (ScanLoadPromptHUD.isVisible()) {
                ClientPacketHandler.sendToServer(new ScanLoadControlPacket(true));
                ScanLoadPromptHUD.setVisible(false);
                // Also hide info window if it's open
                ScanLoadInfoHUD.setVisible(false);
            } else if (ScanPromptHUD.isVisible()) {
                ClientPacketHandler.sendToServer(new ScanControlPacket(true));
                ScanPromptHUD.setVisible(false);
                // Also hide info window if it's open
                ScanInfoHUD.setVisible(false);
            }
        });
        
        checkKey(window, getKeyCode(ModKeyMappings.DECLINE_SCAN), () -> {
            if (ScanLoadPromptHUD.isVisible()) {
                ClientPacketHandler.sendToServer(new ScanLoadControlPacket(false));
                ScanLoadPromptHUD.setVisible(false);
                // Also hide info window if it's open
                ScanLoadInfoHUD.setVisible(false);
            } else if (ScanPromptHUD.isVisible()) {
                ClientPacketHandler.sendToServer(new ScanControlPacket(false));
                ScanPromptHUD.setVisible(false);
                // Also hide info window if it's open
                ScanInfoHUD.setVisible(false);
            }
        });
        
        // Handle info key for toggling info window
        checkKey(window, getKeyCode(ModKeyMappings.INFO_SCAN), () -> {
            // Toggle info window if either prompt is visible
            if (ScanLoadPromptHUD.isVisible()) {
                ScanLoadInfoHUD.setVisible(!ScanLoadInfoHUD.isVisible());
            } else if (ScanPromptHUD.isVisible()) {
                ScanInfoHUD.setVisible(!ScanInfoHUD.isVisible());
            }
        });
    }
    
    private static int getKeyCode(class_304 mapping) {
        if (mapping == null) return class_3675.field_16237.method_1444(); // Unknown key if mapping is null
        // Reads the current binding on every tick, so a rebinding takes effect immediately.
        return ((KeyMappingAccessor)mapping).getKey().method_1444();
    }
    
    private static void checkKey(long window, int keyCode, Runnable action) {
        if (keyCode == class_3675.field_16237.method_1444()) return; // Skip unbound keys
        
        boolean isDown = class_3675.method_15987(window, keyCode);
        boolean previouslyDown = wasDown.getOrDefault(keyCode, false);
        
        // Runs once per press, on the change from up to down. Holding the key does not repeat the
        // action.
        if (isDown && !previouslyDown) {
            action.run();
        }
        
        wasDown.put(keyCode, isDown);
    }
}
