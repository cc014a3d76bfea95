package com.eldedor.explosionoverhaul;

import com.mojang.blaze3d.platform.InputConstants;
import com.eldedor.explosionoverhaul.client.ModKeyMappings;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Client-side routing of the accept, decline and info keys while one of the scan prompts is on
 * screen.
 */
@EventBusSubscriber(value = Dist.CLIENT)
public class ScanKeyHandler {

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();

        // Only process if player exists and no screen is currently open
        if (mc.player == null || mc.screen != null) return;

        // Only allow ops in multiplayer or singleplayer
        if (!mc.player.hasPermissions(2) && !mc.hasSingleplayerServer()) return;

        // Only process key press events
        if (event.getAction() != 1) return;

        // Key actions other than 1 (a GLFW press) were dropped above, so repeats and releases are
        // ignored. The key is resolved from both key code and scan code so that equals() matches
        // the binding stored in each mapping.
        InputConstants.Key key = InputConstants.getKey(event.getKey(), event.getScanCode());

        // Handle scan load prompt (for existing data)
        if (ScanLoadPromptHUD.isVisible()) {
            // The load prompt is checked first and ends in a return. While it is visible, the
            // normal scan prompt ignores every key.
            if (key.equals(ModKeyMappings.ACCEPT_SCAN.getKey())) {
                // Load existing data
                PacketHandler.INSTANCE.sendToServer(new ScanLoadControlPacket(true));
                ScanLoadPromptHUD.setVisible(false);
                ScanLoadInfoHUD.setVisible(false);

                // Only consume key events for non-number keys
                if (event.getKey() != InputConstants.KEY_1 && event.getKey() != InputConstants.KEY_2) {
                    // Presses on 1 or 2 are not drained, so other mappings on those keys, such as
                    // hotbar slots, still receive them. Any other key is drained.
                    consumeKey(event.getKey());
                }

            } else if (key.equals(ModKeyMappings.DECLINE_SCAN.getKey())) {
                // Start new scan
                PacketHandler.INSTANCE.sendToServer(new ScanLoadControlPacket(false));
                ScanLoadPromptHUD.setVisible(false);
                ScanLoadInfoHUD.setVisible(false);

                // Only consume key events for non-number keys
                if (event.getKey() != InputConstants.KEY_1 && event.getKey() != InputConstants.KEY_2) {
                    consumeKey(event.getKey());
                }

            } else if (key.equals(ModKeyMappings.INFO_SCAN.getKey())) {
                // Toggle info for load prompt
                boolean currentlyVisible = ScanLoadInfoHUD.isVisible();
                ScanLoadInfoHUD.setVisible(!currentlyVisible);
                // The info toggle always drains the press, even when it is bound to 1 or 2.
                consumeKey(event.getKey());
            }
            return;
        }

        // Handle normal scan prompt
        if (ScanPromptHUD.isVisible()) {
            // Same three keys for the normal prompt. Accept or decline also closes its info panel.
            if (key.equals(ModKeyMappings.ACCEPT_SCAN.getKey())) {
                PacketHandler.INSTANCE.sendToServer(new ScanControlPacket(true));
                ScanPromptHUD.setVisible(false);
                ScanInfoHUD.setVisible(false);

                // Only consume key events for non-number keys
                if (event.getKey() != InputConstants.KEY_1 && event.getKey() != InputConstants.KEY_2) {
                    consumeKey(event.getKey());
                }

            } else if (key.equals(ModKeyMappings.DECLINE_SCAN.getKey())) {
                PacketHandler.INSTANCE.sendToServer(new ScanControlPacket(false));
                ScanPromptHUD.setVisible(false);
                ScanInfoHUD.setVisible(false);

                // Only consume key events for non-number keys
                if (event.getKey() != InputConstants.KEY_1 && event.getKey() != InputConstants.KEY_2) {
                    consumeKey(event.getKey());
                }

            } else if (key.equals(ModKeyMappings.INFO_SCAN.getKey())) {
                // Toggle info
                boolean currentlyVisible = ScanInfoHUD.isVisible();
                ScanInfoHUD.setVisible(!currentlyVisible);
                consumeKey(event.getKey());
            }
        }
    }

    /**
     * Empties the pending clicks of every mapping whose key code matches, so one press does not
     * also fire another action bound to that key. Matching uses the code value only, not the key
     * type.
     */
    private static void consumeKey(int keyCode) {
        Minecraft mc = Minecraft.getInstance();

        // Drain pending clicks of every key mapping bound to this key code
        for (KeyMapping mapping : mc.options.keyMappings) {
            if (mapping.getKey().getValue() == keyCode) {
                // consumeClick returns true while clicks remain, so the loop ends once the count
                // reaches zero.
                while (mapping.consumeClick()) {
                    // Keep consuming
                }
            }
        }
    }
}
