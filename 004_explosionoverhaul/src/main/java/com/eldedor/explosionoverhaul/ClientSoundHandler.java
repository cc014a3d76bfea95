package com.eldedor.explosionoverhaul;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class ClientSoundHandler {
    
    private static boolean suppressVanillaExplosionSound = false;
    /**
     * Counted down once per client tick by the listener in register(). With 10, the flag stays set
     * for ten decrements and is cleared on the eleventh tick.
     */
    private static int suppressionTicksRemaining = 0;
    private static boolean registered = false;

    /**
     * Called when server sends suppression packet
     */
    public static void setSuppressVanillaExplosionSound(boolean suppress, int durationTicks) {
        suppressVanillaExplosionSound = suppress;
        suppressionTicksRemaining = durationTicks;
    }

    /**
     * Check if vanilla explosion sound should be suppressed
     */
    public static boolean shouldSuppressVanillaExplosionSound() {
        return suppressVanillaExplosionSound;
    }

    /**
     * Register client tick handler (only the first call has an effect)
     */
    public static void register() {
        // Guards against adding the tick listener twice, which would make the countdown run twice
        // as fast.
        if (registered) return;
        registered = true;
        
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Handle suppression timing
            if (suppressionTicksRemaining > 0) {
                suppressionTicksRemaining--;
            } else if (suppressionTicksRemaining == 0 && suppressVanillaExplosionSound) {
                suppressVanillaExplosionSound = false;
            }
        });
    }
}
