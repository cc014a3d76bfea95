package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_442;

/**
 * Handles the first-time setup dialog (intro splash) for new users.
 */
public class FirstTimeSetupHandler {
    
    /**
     * Set on the first tick that shows the title screen, so the first-launch check runs once per
     * session even when the title screen returns later.
     */
    private static boolean hasChecked = false;
    private static boolean pendingShowIntro = false;
    
    static {
        ExplosionOverhaul.LOGGER.info("FirstTimeSetupHandler class loaded (waiting for TitleScreen)");
    }
    
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(FirstTimeSetupHandler::tick);
    }
    
    /**
     * Check every client tick to see if we've reached the main menu (TitleScreen).
     */
    private static void tick(class_310 mc) {
        // Check if we're on the Title Screen
        if (!hasChecked && mc.field_1755 instanceof class_442) {
            hasChecked = true;
            ExplosionOverhaul.LOGGER.info("Detected TitleScreen on client, hasChecked=true");

            // First launch: show the intro
            if (Config.isFirstLaunch()) {
                pendingShowIntro = true;
            }
        }
        
        // If we have a pending intro show and we're now on the TitleScreen
        if (!pendingShowIntro) {
            return;
        }

        // The intro opens only while the title screen is current; otherwise the pending flag waits
        // for a later tick.
        if (mc.field_1755 instanceof class_442) {
            // Reset the flag
            pendingShowIntro = false;
            ExplosionOverhaul.LOGGER.info("Showing IntroSplashScreen (first launch)");
            mc.method_1507(new IntroSplashScreen());
        }
    }
}
