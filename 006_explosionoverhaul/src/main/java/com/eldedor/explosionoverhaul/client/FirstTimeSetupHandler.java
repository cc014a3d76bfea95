/*
 * Watches client ticks until a TitleScreen is first current, then asks Config.isFirstLaunch once.
 * If that returns true, it opens IntroSplashScreen in place of the title screen. The two static
 * flags last for the whole client session, so the check and the intro each happen at most once.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "explosionoverhaul", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class FirstTimeSetupHandler {
    
    private static boolean hasChecked = false;
    private static boolean pendingShowIntro = false;
    
    static {
        ExplosionOverhaul.LOGGER.info("FirstTimeSetupHandler class loaded (waiting for TitleScreen)");
    }
    
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase runs this once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        Minecraft mc = Minecraft.m_91087_();
        
        // Detect when client reaches TitleScreen first
        if (!hasChecked && mc.f_91080_ instanceof TitleScreen) {
            // Set before the config check, so isFirstLaunch is consulted once per session whatever
            // it returns.
            hasChecked = true;
            ExplosionOverhaul.LOGGER.info("Detected TitleScreen on client, hasChecked=true");
            
            // Check if this is first launch
            if (Config.isFirstLaunch()) {
                pendingShowIntro = true;
            }
        }
        
        // Show intro screen only if pending and we're on TitleScreen
        if (!pendingShowIntro) return;
        
        // The first check also requires a TitleScreen, so the intro normally opens on that same
        // tick; the flag is cleared first so the screen opens only once.
        if (mc.f_91080_ instanceof TitleScreen) {
            pendingShowIntro = false;
            
            ExplosionOverhaul.LOGGER.info("Showing IntroSplashScreen (first launch)");
            
            // Show the simple intro splash screen
            mc.m_91152_(new IntroSplashScreen());
        }
    }
}
