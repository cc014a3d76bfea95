package com.eldedor.explosionoverhaul.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "explosionoverhaul", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class IntroMusicTickHandler {
    /**
     * Set at class load. The first delta after a long idle spell covers that whole gap.
     */
    private static long lastTickTime = System.currentTimeMillis();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the manager is ticked once per client tick.
        if (event.phase != TickEvent.Phase.END) return;

        // Tick the intro music manager while it plays or fades out
        IntroMusicManager musicManager = IntroMusicManager.getInstance();

        // Continue ticking if music is playing OR fading out
        if (musicManager.isPlaying() || musicManager.isFadingOut()) {
            long currentTime = System.currentTimeMillis();
            float deltaTime = (currentTime - lastTickTime) / 1000.0f;
            lastTickTime = currentTime;

            musicManager.tick(deltaTime);
        }
    }
}
