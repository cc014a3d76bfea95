/*
 * Turns number-key presses into answers for whichever scan prompt is showing, and the load-data
 * prompt takes precedence over the scan prompt. In both prompts, keys 1 and 2 send a control
 * packet to the server and close the prompt and its info panel, while key 3 only toggles the info
 * panel on the client. All state lives in the static visibility flags of the HUD classes, so each
 * key event reads them fresh.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class ScanKeyHandler {

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        // Every key is ignored while mc.f_91074_ is null or mc.f_91080_ is non-null.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;

        // Nur bei Tastendruck (nicht loslassen)
        if (event.getAction() != 1) return; // 1 = GLFW_PRESS

        if (ScanLoadPromptHUD.isVisible()) {
            // Load existing data prompt
            if (event.getKey() == 49) { // 1
                // [1] Load existing data
                PacketHandler.INSTANCE.sendToServer(new ScanLoadControlPacket(true));
                ScanLoadPromptHUD.setVisible(false);
                ScanLoadInfoHUD.setVisible(false);
            } else if (event.getKey() == 50) { // 2
                // [2] New scan
                PacketHandler.INSTANCE.sendToServer(new ScanLoadControlPacket(false));
                ScanLoadPromptHUD.setVisible(false);
                ScanLoadInfoHUD.setVisible(false);
            } else if (event.getKey() == 51) { // 3
                // [3] Toggle info (show/hide)
                boolean currentlyVisible = ScanLoadInfoHUD.isVisible();
                // Key 3 leaves the prompt open, so the info panel can be shown and hidden any
                // number of times before answering.
                ScanLoadInfoHUD.setVisible(!currentlyVisible);
            }
            return; // Beende hier, damit normale Scan-Handler nicht ausgelöst werden
        }

        if (ScanPromptHUD.isVisible()) {
            // While this prompt shows, any key other than 49, 50 or 51 has no effect.
            if (event.getKey() == 49) { // 1
                // [1] Block Indexing
                PacketHandler.INSTANCE.sendToServer(new ScanControlPacket(true));
                // Schließe beide Prompts
                ScanPromptHUD.setVisible(false);
                ScanInfoHUD.setVisible(false);
            } else if (event.getKey() == 50) { // 2
                // [2] Ablehnen (Prompt schließen)
                PacketHandler.INSTANCE.sendToServer(new ScanControlPacket(false));
                ScanPromptHUD.setVisible(false);
                ScanInfoHUD.setVisible(false);
            } else if (event.getKey() == 51) { // 3
                // [3] Toggle Info (anzeigen/ausblenden)
                boolean currentlyVisible = ScanInfoHUD.isVisible();
                ScanInfoHUD.setVisible(!currentlyVisible);
            }
        }
    }
}
