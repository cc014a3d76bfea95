/*
 * On client ticks, waits for the first time the title screen appears and asks the config whether
 * this is the first launch. If it is, the title screen is replaced with the intro splash screen.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "explosionoverhaul", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class FirstTimeSetupHandler {

    private static boolean hasChecked = false;
    private static boolean pendingShowIntro = false;

    static {
        // 静态初始化块，确保类被加载时输出
        ExplosionOverhaul.LOGGER.info("FirstTimeSetupHandler class loaded (waiting for TitleScreen)");
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // 只在主菜单首次检查
        if (!hasChecked && mc.screen instanceof TitleScreen) {
            // Set before the config check, so the first-launch question is asked only once per
            // game session, whatever the answer.
            hasChecked = true;
            ExplosionOverhaul.LOGGER.info("Detected TitleScreen on client, hasChecked=true");

            // 如果是第一次打开游戏，标记待显示介绍屏幕
            if (Config.isFirstLaunch()) {
                pendingShowIntro = true;
            }
        }

        // 检查是否有待显示的介绍屏幕且当前在主菜单
        if (!pendingShowIntro) return;

        if (mc.screen instanceof TitleScreen) {
            // Cleared before opening the intro so it shows once; this happens on the same tick
            // that first detects the title screen.
            pendingShowIntro = false;
            ExplosionOverhaul.LOGGER.info("Showing IntroSplashScreen (first launch)");
            mc.setScreen(new IntroSplashScreen());
        }
    }
}
