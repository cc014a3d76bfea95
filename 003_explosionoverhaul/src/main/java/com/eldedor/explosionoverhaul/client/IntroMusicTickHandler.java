/*
 * Ticks the intro music manager on each client tick while its music is playing or fading, passing
 * the wall-clock seconds since the last tick it handled.
 */
package com.eldedor.explosionoverhaul.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Registered automatically on the game event bus, on the client side only.
 */
@EventBusSubscriber(modid = "explosionoverhaul", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public class IntroMusicTickHandler {

    /**
     * Only updated while music is active, so the first delta after an idle spell includes that
     * whole idle span.
     */
    private static long lastTickTime = System.currentTimeMillis();

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        IntroMusicManager musicManager = IntroMusicManager.getInstance();

        if (musicManager.isPlaying() || musicManager.isFadingOut()) {
            long currentTime = System.currentTimeMillis();
            float deltaTime = (currentTime - lastTickTime) / 1000.0f;
            lastTickTime = currentTime;

            musicManager.tick(deltaTime);
        }
    }
}
