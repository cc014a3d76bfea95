package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.ModSounds;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Registered for the client side only, so this tick handler is not subscribed on a dedicated
 * server.
 */
@EventBusSubscriber(modid = "explosionoverhaul", value = Dist.CLIENT)
public class ConcussionAudioEffect {
    // --- CONFIGURATION ---
    /** Sends debug chat messages when true. Disabled by default. */
    public static boolean debugSendDebugMessage = false;
    public static boolean TestingHudHeart = true;

    /** Global safety switch: stops all audio effects when local player dies */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Runs after every client tick, so while the player stays dead stopAll() is called again
        // each tick and every stop() it calls must accept repeated calls.
        if (mc.player != null && !mc.player.isAlive()) {
            stopAll();
        }
    }

    /** Stop all concussion/deafness/lowpass effects instantly */
    public static void stopAll() {
        Blur.stop();
        DeafnessConcussionEffect.stop();
        LowPassConcussionEffect.stop();
        CameraShakeConcussionEffect.stop();
    }

    /**
     * Starts the audio concussion effect depending on explosion power, distance and
     * if the
     * player has direct line of sight (no blocks between player and explosion).
     */
    public static void start(float power, double distance, boolean hasDirectLineOfSight, boolean explosionInCave) {
        // Only on client
        if (!FMLEnvironment.dist.isClient()) {
            // start() may be called on a non-client side, where none of these effects apply.
            return;
        }

        // Global off-switch for concussion system
        if (!Config.CLIENT.enableConcussion.get()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // No level or player means there is nothing to apply the effects to, for example on a menu
        // screen.
        if (mc == null || mc.level == null || mc.player == null) {
            return;
        }

        // Compute base percent using distance-percent mapping (depends on cave vs
        // open air)
        double rawPercent = computePercent(power, distance, explosionInCave);

        // If explosion happened inside a cave, increase effective percent (easier to
        // trigger)
        if (explosionInCave) {
            // The cave bonus is capped at 100. Example: 60 becomes 90, and 70 becomes 100 instead
            // of 105. Occlusion is applied after this.
            rawPercent = Math.min(100.0, rawPercent * 1.5);
        }

        // Apply occlusion: если есть прямая видимость — не ослабляем эффект
        double effectivePercent = hasDirectLineOfSight ? rawPercent : applyOcclusion(rawPercent);

        // Надежно вычислим maxDistance (используется в debug)
        double maxDistance = computeMaxDistance(power, explosionInCave);

        // If result is zero or less — do nothing (no effects)
        if (rawPercent <= 0.0) {
            // The out-of-range exit tests rawPercent, before occlusion. An occluded hit that drops
            // to 0% is stopped instead by the intensity check below.
            LocalPlayer player = mc.player;
            if (player != null && debugSendDebugMessage) {
                double metersToExplosion = distance;
                // Percent falls linearly from 100 at 0 m to 0 at maxDistance, so 1% is reached at
                // 0.99 × maxDistance. Example: max 30 m gives 29.7 m.
                double onePercentDistance = maxDistance * 0.99;
                String outMessage = String.format("\u041f\u043e\u0437\u0430 \u0437\u043e\u043d\u043e\u044e \u043f\u043e\u0440\u0430\u0437\u043a\u0438. \u0412\u0456\u0434\u0441\u0442\u0430\u043d\u044c \u0434\u043e \u0432\u0438\u0431\u0443\u0445\u0443: %.1f \u043c. 1%% \u043f\u043e\u0447\u0438\u043d\u0430\u0454\u0442\u044c\u0441\u044f \u0437: %.1f \u043c.",
                        metersToExplosion, onePercentDistance);
                player.displayClientMessage(Component.literal(outMessage).withStyle(ChatFormatting.GRAY), false);
            }
            return;
        }

        // Normalize percent to 0..1 intensity (используем эффективный percent)
        double normalized = Math.max(0.0, Math.min(1.0, effectivePercent / 100.0));
        // Built from the occluded percent. Values under 1% (intensity < 0.01) end start() just
        // below. That includes every occluded raw percent below 20, which occlusion sets to 0.
        float intensity = (float) normalized;

        // Если слишком слабо — игнорируем
        if (intensity < 0.01f) {
            return;
        }

        // --- Compute silent-seconds using explicit anchor mapping
        // --- Non-cave anchors (percent -> seconds):
        // 100-80 -> 4-5
        // 80-60 -> 2-4
        // 60-40 -> 1-2
        // <=40 -> 0
        // --- Cave anchors:
        // 100-80 -> 7-10
        // 80-60 -> 4-5
        // 60-40 -> 2-3
        // 40-20 -> 2-3
        // <=20 -> 0
        double baseSilentSeconds = computeBaseSilentSeconds(effectivePercent, explosionInCave); // в секундах

        // --- Compute intensity (deafness/beeping) separately so it doesn't live only
        // inside "chance" ---
        double intensityPercent = computeBaseIntensityPercent(effectivePercent); // 0..100

        // --- chance parameter — без суммирования интенсивности ---
        double powerMultiplier = computePowerMultiplier(power);
        // Worked example, non-cave, effective 90% and power 10: base 4.5 s × multiplier 1.667
        // (between 6→1.4 and 12→1.8) = 7.5 s, then scaled by the config duration multiplier.
        double finalSilentSeconds = baseSilentSeconds * powerMultiplier * Config.CLIENT.concussionDurationMultiplier.get();

        // --- Lowpass: power+chance-dependent chance (separate computation, other table)
        double lowpassChance = computeLowpassPowerChance(power, explosionInCave) 
                              * Config.CLIENT.concussionChanceMultiplier.get() 
                              * Config.CLIENT.lowPassChanceMultiplier.get();
        // nextDouble() returns a value in [0, 1), so any chance of 1.0 or more always passes. The
        // config multipliers can push the product above 1.
        boolean lowpassRoll = ThreadLocalRandom.current().nextDouble() <= lowpassChance;

        // --- Deafness: power+chance-dependent chance ---
        double chance = computePowerChance(power, explosionInCave) * Config.CLIENT.concussionChanceMultiplier.get() * Config.CLIENT.deafnessChanceMultiplier.get();
        // Rolled independently of the lowpass roll above, so each explosion can give deafness
        // only, lowpass only, both or neither.
        boolean roll = ThreadLocalRandom.current().nextDouble() <= chance;
        
        // --- Check if ANY effect will activate (deafness OR lowpass) ---
        boolean anyAudioEffectActive = roll || lowpassRoll;

        // --- Новый: Blur (визуальное зрение "смыло") ---
        // New blur timing: base seconds mapped by percent anchors and scaled by power
        double baseBlurSeconds = computeBaseBlurSilentSeconds(effectivePercent, explosionInCave);    // seconds
        // Deafness and blur share the same power table, so both durations scale together with
        // power.
        double blurPowerMultiplier = computeBlurPowerMultiplier(power);  // seconds multiplier (same table as deafness)
        double finalBlurSeconds = baseBlurSeconds * blurPowerMultiplier * Config.CLIENT.concussionDurationMultiplier.get();

        // --- BLUR SYNCHRONIZATION WITH LOWPASS OR DEAFNESS ---
        // - If lowpass triggered → keep finalBlurSeconds as is
        // - If only deafness triggered → sync to finalSilentSeconds (std deafness duration)
        // - If neither triggered → reduce by 1/3
        boolean lowpassReduced = false;
        // Lowpass never rolled: blur is re-timed to the deafness duration if deafness rolled,
        // otherwise cut to a third. Example: 6.0 s becomes 2.0 s. If lowpass rolled, blur keeps
        // its own table time.
        if (!lowpassRoll) {
            // Lowpass didn't trigger, so blur must sync
            if (roll) {
                // Deafness triggered → sync blur to deafness duration
                finalBlurSeconds = finalSilentSeconds;
            } else {
                // Neither triggered → reduce blur to 1/3 (only visual effect shorter)
                finalBlurSeconds = finalBlurSeconds / 3.0;
            }
            // Set in both non-lowpass branches, including the deafness-sync case. It only changes
            // the debug label.
            lowpassReduced = true;
        }
        
        // Whole seconds with a floor of 1, so a near-zero blur time still runs for 1 s. Math.round
        // rounds halves up, so 2.5 becomes 3.
        int blurSeconds = Math.max(1, (int) Math.round(finalBlurSeconds));
        
        // blur intensity 0..1 based on combined base percent table
        double blurIntensityPercent = computeBaseBlurIntensityPercent(effectivePercent); // 0..100
        // The blur table tops out at 50, so this value stays in 0..0.5. Below 60% effective it is
        // 0, and then the guard below keeps blur, sway and the BPM boost off.
        float blurIntensity = (float) (blurIntensityPercent / 100.0);

        // --- Camera sway intensity: percent-based, controlled by config ---
        // Base sway uses already computed percent table (may be 0 in low percent regions)
        double swayIntensityPercent = computeBaseSwayIntensityPercent(effectivePercent) * Config.CLIENT.cameraSwayIntensity.get();
        // Scaled by config, so this can exceed 1.0 when cameraSwayIntensity is above 1.
        float swayIntensity = (float) (swayIntensityPercent / 100.0);

        // --- Start the blur effect tied to the blur timing and intensity ---
        // Guard: do not start Blur when the explosion is fully outside radius (rawPercent == 0)
        // OR when no audio effect will activate (deafness or lowpass), to avoid creating a Blur instance
        // that never gets stopped/faded.
        // ALSO: guard against creating a Blur when the computed display intensity is effectively 0.
        if (rawPercent > 0.0 && blurIntensity >= 0.01f && anyAudioEffectActive) {
            // Increase global BPM based on explosion percentage
            float addedBPM = 0f;
            // Small explosions add little, big ones add a lot
            if (rawPercent > 80) addedBPM = 60f;      // Scary close range
            else if (rawPercent > 60) addedBPM = 40f; // Close range
            else if (rawPercent > 30) addedBPM = 20f; // Medium range
            
            // The boost accumulates across explosions up to 200 and decays only inside
            // updateHeartbeat. Its tiers use rawPercent, so occlusion does not lower it.
            explosionBPMMod = Math.min(200f, explosionBPMMod + addedBPM);

            // Throwable is swallowed so that a failure in blur or sway never stops the lowpass and
            // deafness steps further down.
            try {
                Blur.start(blurSeconds, blurIntensity);
                // Start camera sway in sync if enabled in config
                if (Config.CLIENT.enableCameraSway.get()) {
                    CameraShakeConcussionEffect.start(blurSeconds, swayIntensity);
                }
                
                if (debugSendDebugMessage && mc.player != null) {
                    String reductionInfo = lowpassReduced ? " [LowPass reduced /3]" : "";
                    String blurMsg = String.format("Blur & Sway %.1f m \u2014 activated (Blur: %.2f, Sway: %.2f, Time: %ds%s)",
                            distance, blurIntensity, swayIntensity, blurSeconds, reductionInfo);
                    mc.player.displayClientMessage(Component.literal(blurMsg).withStyle(ChatFormatting.BLUE), false);
                }
            } catch (Throwable ignored) {}
        } else if (debugSendDebugMessage && mc.player != null) {
            String reason = !anyAudioEffectActive ? "no audio effects" : "out of range";
            String blurMsg = String.format("Blur %.1f m \u2014 not activated (%s)", distance, reason);
            mc.player.displayClientMessage(Component.literal(blurMsg).withStyle(ChatFormatting.GRAY), false);
        }

        // Lowpass lasts as long as the blur
        int lowpassSeconds = blurSeconds;

        // Also compute bar-size % for lowpass independently
        double lowpassIntensityPercent = computeBaseLowpassIntensityPercent(effectivePercent);
        // Raised to 0.01 on the next line when below that, so the intensity test in the lowpass
        // guard always passes. The only gates left there are config, range and roll/active.
        float lowpassIntensity = (float)(lowpassIntensityPercent / 100.0);
        // Если рассчитанная интенсивность ниже 1% — НЕ игнорировать эффект,
        // а использовать минимум 1%.
        if (lowpassIntensity < 0.01f) lowpassIntensity = 0.01f;

        // Also report visibility and integer percent for nicer messages
        String lpVisibility = hasDirectLineOfSight
                ? "\u043f\u0440\u044f\u043c\u0430 \u0432\u0438\u0434\u0438\u043c\u0456\u0441\u0442\u044c"
                : "\u043f\u0435\u0440\u0435\u0448\u043a\u043e\u0434\u0430";
        int lowpassIntensityRound = (int) Math.round(lowpassIntensityPercent);

        // Start or refresh lowpass (если разрешено)
        if (Config.CLIENT.enableLowPass.get() && rawPercent > 0.0 && lowpassIntensity >= 0.01f && (lowpassRoll || LowPassConcussionEffect.isActive())) {
            // Also entered when lowpass is already running and this roll failed. Its timer is then
            // refreshed with intensity 0 and percent 0 rather than being left to expire.
            try {
                // Full intensity only if roll succeeded, otherwise just refresh timer and store params
                float finalLpIntensity = lowpassRoll ? lowpassIntensity : 0.0f;
                int finalLpRound = lowpassRoll ? lowpassIntensityRound : 0;
                LowPassConcussionEffect.start(lowpassSeconds, finalLpIntensity, effectivePercent, lpVisibility, finalLpRound);
                if (debugSendDebugMessage && mc.player != null) {
                    String status = lowpassRoll ? "activated" : "refreshed";
                    String lpMsg = String.format("Low pass %.1f m \u2014 %s (intensity=%.2f chance=%.1f%%)",
                            distance, status, finalLpIntensity, lowpassChance * 100.0);
                    mc.player.displayClientMessage(Component.literal(lpMsg).withStyle(ChatFormatting.DARK_GREEN), false);
                }
            } catch (Throwable ignored) {}
        } else if (debugSendDebugMessage && mc.player != null) {
            String reason = (rawPercent <= 0.0 || lowpassIntensity < 0.01f) ? "out of range" : "chance fail";
            String lpMsg = String.format("Low pass %.1f m \u2014 not activated (%s)", distance, reason);
            mc.player.displayClientMessage(Component.literal(lpMsg).withStyle(ChatFormatting.GRAY), false);
        }

        if (debugSendDebugMessage) {
            // Покажем игроку процентность и штраф за преграды (с учётом пещеры-множителя)
            sendDebugMessage(mc, effectivePercent, rawPercent, hasDirectLineOfSight, distance, maxDistance);
        }

        // Отладочное сообщение: показать chance/интенсивность/решение
        if (debugSendDebugMessage) {
            LocalPlayer player = mc.player;
            if (player != null) {
                String visibility = hasDirectLineOfSight
                        ? "\u043f\u0440\u044f\u043c\u0430 \u0432\u0438\u0434\u0438\u043c\u0456\u0441\u0442\u044c"
                        : "\u043f\u0435\u0440\u0435\u0448\u043a\u043e\u0434\u0430";
                visibility += explosionInCave
                        ? " | \u0432\u0438\u0431\u0443\u0445 \u0443 \u043f\u0435\u0447\u0435\u0440\u0456"
                        : " | \u0432\u0438\u0431\u0443\u0445 \u043d\u0435 \u0432 \u043f\u0435\u0447\u0435\u0440\u0456";
                visibility += String.format(" | \u0444\u0456\u043d\u0430\u043b\u044c\u043d\u0438\u0439 %%: %.1f%%", effectivePercent);
                player.displayClientMessage(Component.literal(visibility).withStyle(ChatFormatting.GRAY), false);
                String chanceMsg = String.format("\u0428\u0430\u043d\u0441 \u043a\u043e\u043d\u0442\u0443\u0437\u0456\u0457: %.1f%%", chance * 100.0);
                player.displayClientMessage(Component.literal(chanceMsg).withStyle(ChatFormatting.YELLOW), false);

                // Новый: покажем таблицу-MAX дальность и фактическую дистанцию, и время — для удобства отладки
                double maxDistanceNormal = computeMaxDistance(power, false);
                double maxDistanceUsed = computeMaxDistance(power, explosionInCave);
                String distMsg = String.format("\u041c\u0430\u043a\u0441 \u0434\u0438\u0441\u0442\u0430\u043d\u0446\u0456\u044f (\u0437\u0432\u0438\u0447\u0430\u0439\u043d\u0430): %.1f \u043c  |  (\u0432 \u043f\u0435\u0447\u0435\u0440\u0456): %.1f \u043c  |  \u0412\u0456\u0434\u0441\u0442\u0430\u043d\u044c \u0434\u043e \u0432\u0438\u0431\u0443\u0445\u0443: %.1f \u043c",
                        maxDistanceNormal, maxDistanceUsed, distance);
                player.displayClientMessage(Component.literal(distMsg).withStyle(ChatFormatting.GRAY), false);

                // Новый: Показать время скручения (и базу, и итог после множителя)
                double baseSilentNormal = computeBaseSilentSeconds(effectivePercent, false);
                double baseSilentCave = computeBaseSilentSeconds(effectivePercent, true);
                String silentMsg = String.format("\u0427\u0430\u0441 \u0441\u043a\u0440\u0443\u0447\u0443\u0432\u0430\u043d\u043d\u044f (\u0437\u0432\u0438\u0447\u0430\u0439\u043d\u0438\u0439): %.1fs  |  (\u0432 \u043f\u0435\u0447\u0435\u0440\u0456): %.1fs  |  \u0412\u0418\u041a\u041e\u0420\u0418\u0421\u0422\u0410\u041d\u041e: %.1fs",
                        baseSilentNormal, baseSilentCave, baseSilentSeconds * powerMultiplier);
                player.displayClientMessage(Component.literal(silentMsg).withStyle(ChatFormatting.GRAY), false);

                // Сообщение для дефнесса — показываем интенсивность и шанс
                if (roll) {
                    String deafnessMsg = String.format("Deafness %.1f m \u2014 activated (intensity=%.1f%% chance=%.1f%%)",
                            distance, intensityPercent, chance * 100.0);
                    player.displayClientMessage(Component.literal(deafnessMsg).withStyle(ChatFormatting.RED), false);
                } else {
                    String deafnessMsg = String.format("Deafness %.1f m \u2014 not activated (chance)",
                            distance);
                    player.displayClientMessage(Component.literal(deafnessMsg).withStyle(ChatFormatting.GRAY), false);
                }
            }
        }

        // Deafness only triggers if explicitly enabled in config
        if (!roll) return;
        // Deafness needs both a successful roll and the config switch. The roll still counted
        // toward starting blur above.
        if (!Config.CLIENT.enableDeafness.get()) return;

        // Осталось только включить/обновить beeping и дефнесс-эффект
        int intensityRound = (int) Math.round(intensityPercent);
        String visibility = hasDirectLineOfSight
                ? "\u043f\u0440\u044f\u043c\u0430 \u0432\u0438\u0434\u0438\u043c\u0456\u0441\u0442\u044c"
                : "\u043f\u0435\u0440\u0435\u0448\u043a\u043e\u0434\u0430";
        float intensityFromIntensityPercent = (float) (intensityPercent / 100.0);
        // Intensity goes in as 0..1. The duration already includes the power multiplier and the
        // config duration multiplier.
        DeafnessConcussionEffect.start(intensityFromIntensityPercent, (float) finalSilentSeconds, effectivePercent, visibility, intensityRound);
    }

    // --- Вычисление percent по таблице расстояний ---
    private static double computePercent(float power, double distance, boolean explosionInCave) {
        // Linear falloff from 100 at distance 0 to 0 at maxDistance. A negative distance counts as
        // 0 and anything past maxDistance gives 0. Example: power 10 open air gives a 30 m max, so
        // 15 m gives 50%.
        double maxDistance = computeMaxDistance(power, explosionInCave);
        if (maxDistance <= 0.0) return 0.0;

        // Linear falloff from 100% at 0 to 0% at maxDistance
        double normalized = 1.0 - (Math.max(0.0, distance) / maxDistance);
        return Math.max(0.0, Math.min(1.0, normalized)) * 100.0;
    }

    /**
     * Max distance table (power -> distance).
     * For explosionInCave == false (normal):
     * 1 -> 2, 3 -> 5, 10 -> 30, 25 -> 70,
     * 50 -> 100, 80 -> 150, 120 -> 200
     *
     * For explosionInCave == true (cave):
     * 1 -> 5, 3 -> 10, 10 -> 50, 25 -> 90,
     * 50 -> 150, 80 -> 200, 120 -> 200 (cap)
     */
    private static double computeMaxDistance(float power, boolean explosionInCave) {
        double[][] points;

        if (!explosionInCave) {
            points = new double[][] {
                    { 1.0, 2.0 },
                    { 3.0, 5.0 },
                    { 10.0, 30.0 },
                    { 25.0, 70.0 },
                    { 50.0, 100.0 },
                    { 80.0, 150.0 },
                    { 120.0, 200.0 }
            };
        } else {
            points = new double[][] {
                    { 1.0, 5.0 },
                    { 3.0, 10.0 },
                    { 10.0, 50.0 },
                    { 25.0, 90.0 },
                    { 50.0, 150.0 },
                    { 80.0, 200.0 },
                    { 120.0, 200.0 }
            };
        }

        // Power is clamped to 1..120 and then linearly interpolated between anchor points, which
        // must stay sorted by power. Example: power 4 open air gives 5 + 25 × (1/7) ≈ 8.57 m. In
        // caves the distance stays at 200 from power 80 upward.
        double clampedPower = Math.max(points[0][0], Math.min(points[points.length - 1][0], power));
        for (int i = 1; i < points.length; i++) {
            double lowerP = points[i - 1][0];
            double upperP = points[i][0];
            if (clampedPower <= upperP) {
                double lowerD = points[i - 1][1];
                double upperD = points[i][1];
                double t = (clampedPower - lowerP) / (upperP - lowerP);
                return lowerD + (upperD - lowerD) * t;
            }
        }
        // Reached only if the loop finds no segment. Clamping means the last segment always
        // matches.
        return points[points.length - 1][1];
    }

    /**
     * Усиленное ослабление по преградам:
     * - percent >= 80%  /1.2 (ослабление)
     * - percent >= 60%  /1.4 (ослабление)
     * - percent >= 40%  /1.6 (ослабление)
     * - percent >= 20%  /3 (ослабление)
     * - ниже 20% - 0 (полное отсутствие эффекта)
     */
    private static double applyOcclusion(double percent) {
        // The divisor changes in steps, so the result is not continuous: 80 gives 66.7 but 79.9
        // gives 57.1, and 20 gives 6.67 but 19.9 gives 0.
        if (percent >= 80)
            return percent / 1.2;
        if (percent >= 60)
            return percent / 1.4;
        if (percent >= 40)
            return percent / 1.6;
        if (percent >= 20)
            return percent / 3;
        if (percent >= 1)
            return 0;
        return 0;
    }

    // Отправляет сообщение игроку (client-side) — не трогает window / screen
    private static void sendDebugMessage(Minecraft mc, double effectivePercent, double rawPercent,
            boolean hasDirectLineOfSight, double distance, double maxDistance) {
        LocalPlayer player = mc.player;
        if (player == null)
            return;

        // Clamped only for display. Colour and text use this value, while the raw line uses its
        // own clamp.
        double clamped = Math.max(0.0, Math.min(100.0, effectivePercent));
        if (rawPercent <= 0.0) {
            double metersToExplosion = distance;
            double onePercentDistance = maxDistance * 0.99;
            String outMessage = String.format("\u041f\u043e\u0437\u0430 \u0437\u043e\u043d\u043e\u044e \u043f\u043e\u0440\u0430\u0437\u043a\u0438. \u0412\u0456\u0434\u0441\u0442\u0430\u043d\u044c \u0434\u043e \u0432\u0438\u0431\u0443\u0445\u0443: %.1f \u043c. 1%% \u043f\u043e\u0447\u0438\u043d\u0430\u0454\u0442\u044c\u0441\u044f \u0437: %.1f \u043c.",
                    metersToExplosion, onePercentDistance);
            player.displayClientMessage(Component.literal(outMessage).withStyle(ChatFormatting.GRAY), false);
            return;
        }

        ChatFormatting color = pickColor(clamped);
        String visibility = hasDirectLineOfSight
                ? "\u043f\u0440\u044f\u043c\u0430 \u0432\u0438\u0434\u0438\u043c\u0456\u0441\u0442\u044c"
                : "\u043f\u0435\u0440\u0435\u0448\u043a\u043e\u0434\u0430";
        String message = String.format("\u041f\u043e\u0442\u0443\u0436\u043d\u0456\u0441\u0442\u044c \u043a\u043e\u043d\u0442\u0443\u0437\u0456\u0457 %.1f%% (%s)", clamped, visibility);
        player.displayClientMessage(Component.literal(message).withStyle(color), false);

        // Если была преграда — покажем сырое значение до ослабления
        if (!hasDirectLineOfSight && rawPercent > 0.0) {
            String rawMessage = String.format("(\u0434\u043e \u043f\u0435\u0440\u0435\u0448\u043a\u043e\u0434\u0438: %.1f%%)", Math.max(0.0, Math.min(100.0, rawPercent)));
            player.displayClientMessage(Component.literal(rawMessage).withStyle(ChatFormatting.GRAY), false);
        }
    }

    /**
     * The colour bands share the 80/60/40/20 breakpoints used by applyOcclusion.
     */
    private static ChatFormatting pickColor(double percent) {
        if (percent >= 80)
            return ChatFormatting.RED;
        if (percent >= 60)
            return ChatFormatting.GOLD;
        if (percent >= 40)
            return ChatFormatting.YELLOW;
        if (percent >= 20)
            return ChatFormatting.AQUA;
        if (percent > 0)
            return ChatFormatting.BLUE;
        return ChatFormatting.GRAY;
    }

    // ---------------------------
    // Helper mapping functions based on percentage anchors (all in SECONDS except
    // intensity)
    // ---------------------------

    /**
     * Compute base silent-seconds (value used for deafness end-time, before
     * power-multiplier).
     */
    private static double computeBaseSilentSeconds(double effectivePercent, boolean explosionInCave) {
        // Open air: 0 s up to 40%, then about 1 s just above 40. The segments meet at 60 (2 s) and
        // 80 (4 s), and 100% gives 5 s.
        if (!explosionInCave) {
            // Non-cave deafness table:
            // 100-80 -> 4-5s
            // 80-60 -> 2-4s
            // 60-40 -> 1-2s
            // (40 and below -> 0)
            if (effectivePercent <= 40.0) return 0.0;
            if (effectivePercent > 80.0) {
                double t = (effectivePercent - 80.0) / 20.0; // 0..1 -> 80..100
                return 4.0 + 1.0 * t;
            } else if (effectivePercent > 60.0) {
                double t = (effectivePercent - 60.0) / 20.0; // 0..1 -> 60..80
                return 2.0 + 2.0 * t;
            } else {
                 double t = (effectivePercent - 40.0) / 20.0; // 0..1 -> 40..60
                 return 1.0 + 1.0 * t;
            }
        } else {
            // Cave deafness table:
            // 100-80 -> 7-10s
            // 80-60 -> 4-5s
            // 60-40 -> 2-3s
            // 40-20 -> 2-3s
            // 20 and below -> 0
            if (effectivePercent <= 20.0) return 0.0;
            if (effectivePercent > 80.0) {
                 double t = (effectivePercent - 80.0) / 20.0;
                 return 7.0 + 3.0 * t;
            } else if (effectivePercent > 60.0) {
                 double t = (effectivePercent - 60.0) / 20.0;
                 return 4.0 + 1.0 * t;
            } else if (effectivePercent <= 40.0) {
                 // Cave (20,40] and (40,60] both ramp 2→3 s. So 40% gives 3 s, 41% gives about
                 // 2.05 s, and at 60 the value jumps from 3 to 4 s.
                 double t = (effectivePercent - 20.0) / 20.0;
                 return 2.0 + 1.0 * t;
            } else {
                 // (40,60]
                 double t = (effectivePercent - 40.0) / 20.0;
                 return 2.0 + 1.0 * t;
            }
        }
    }

    /**
     * Intensity percent for deafness:
     * 60 and below -> 0, 60..70 -> 0..60, 70..85 -> 60..80,
     * 85..90 -> 80..100, above 90 -> 100
     */
    private static double computeBaseIntensityPercent(double effectivePercent) {
        // 60 and below -> 0 (no deafness intensity)
        if (effectivePercent <= 60.0) return 0.0;

        // Volume scaling:
        // 60..70 => scaleVolume 0..60  (storing in 0..100 slot)
        // 70..85 => scaleVolume 60..80
        // 85..90 => scaleVolume 80..100
        // 90..100 => scaleVolume 100 (max)
        if (effectivePercent <= 70.0) {
            // Example: 75% falls in the 70..85 segment, t = 1/3, giving 66.7. The segments meet at
            // 70 (60) and 85 (80), and 90 or more gives 100.
            double t = (effectivePercent - 60.0) / 10.0; // 0..1 -> 60..70
            return 0.0 + 60.0 * t;
        } else if (effectivePercent <= 85.0) {
            double t = (effectivePercent - 70.0) / 15.0; // 0..1 -> 70..85
            return 60.0 + 20.0 * t; // 60 -> 80
        } else if (effectivePercent <= 90.0) {
            double t = (effectivePercent - 85.0) / 5.0; // 0..1 -> 85..90
            return 80.0 + 20.0 * t; // 80 -> 100
        } else {
            return 100.0;
        }
    }

    /**
     * Power multiplier: 2 -> x1, 5 -> x1.2, 6 -> x1.4, 12 -> x1.8,
     * 13 -> x2.0, 22 -> x2.3, 23 -> x2.7, 50 -> x3.0, 51 -> x3.2,
     * 80 -> x5.0, 120 -> x7.0
     * Linear interpolation between anchors. Clamped to anchors.
     */
    private static double computePowerMultiplier(double power) {
        // Anchor pairs one power unit apart, such as 5/6 or 22/23, make steep near-steps. Power at
        // or below 2 gives ×1.0 and at or above 120 gives ×7.0. Example: power 4 gives 1.0 + 0.2 ×
        // (2/3) ≈ 1.133.
        double[][] points = new double[][] {
                { 2.0, 1.0 }, { 5.0, 1.2 }, { 6.0, 1.4 }, { 12.0, 1.8 }, { 13.0, 2.0 },
                { 22.0, 2.3 }, { 23.0, 2.7 }, { 50.0, 3.0 }, { 51.0, 3.2 },
                { 80.0, 5.0 }, { 120.0, 7.0 }
        };

        // Clamp to range endpoints
        double clamped = Math.max(points[0][0], Math.min(points[points.length - 1][0], power));

        for (int i = 1; i < points.length; i++) {
            double lowerP = points[i - 1][0];
            double upperP = points[i][0];
            if (clamped <= upperP) {
                double lowerM = points[i - 1][1];
                double upperM = points[i][1];
                double t = (clamped - lowerP) / (upperP - lowerP);
                return lowerM + (upperM - lowerM) * t;
            }
        }
        return points[points.length - 1][1];
    }

    /**
     * Chance table (linear interpolation):
     * If explosionInCave == false:
     * 1->15%, 2->15%, 3->17.5%, 5->21.5%, 6->22.5%, 10->22.5%, 11->35%, 25->40%,
     * 26->50%, 34->75%, 42->90%, 50->100%
     *
     * If explosionInCave == true:
     * 1->0.25, 2->0.30, 3->0.35, 5->0.40, 6->0.50, 10->0.75, 15->0.90, 20->1.00
     */
    private static double computePowerChance(double power, boolean explosionInCave) {
        // Example, open air power 30: between 26→0.50 and 34→0.75, t = 0.5, giving 0.625. Caves
        // reach certainty from power 20. The config multipliers in start() are applied after this.
        double[][] points;
        if (!explosionInCave) {
            points = new double[][] {
                    { 1.0, 0.15 },
                    { 2.0, 0.15 },
                    { 3.0, 0.175 },
                    { 5.0, 0.215 },
                    { 6.0, 0.225 },
                    { 10.0, 0.225 },
                    { 11.0, 0.35 },
                    { 25.0, 0.40 },
                    { 26.0, 0.50 },
                    { 34.0, 0.75 },
                    { 42.0, 0.90 },
                    { 50.0, 1.00 },
                    { 120.0, 1.00 }
            };
        } else {
            points = new double[][] {
                    { 1.0, 0.25 },
                    { 2.0, 0.3 },
                    { 3.0, 0.35 },
                    { 5.0, 0.4 },
                    { 6.0, 0.5 },
                    { 10.0, 0.75 },
                    { 15.0, 0.9 },
                    { 20.0, 1.0 },
                    { 120.0, 1.0 }
            };
        }

        // Clamp to range endpoints
        double clamped = Math.max(points[0][0], Math.min(points[points.length - 1][0], power));

        for (int i = 1; i < points.length; i++) {
            double lowerP = points[i - 1][0];
            double upperP = points[i][0];
            if (clamped <= upperP) {
                double lowerC = points[i - 1][1];
                double upperC = points[i][1];
                double t = (clamped - lowerP) / (upperP - lowerP);
                return lowerC + (upperC - lowerC) * t;
            }
        }
        // Reached only if no segment matches, which clamping prevents. Both tables already end at
        // 1.0.
        return 1.0;
    }

    // --- BLUR helper functions (time and intensity similar to deafness but
    // different mapping) ---
    private static double computeBaseBlurSilentSeconds(double effectivePercent, boolean explosionInCave) {
        // Open-air blur starts at 0 s just above 40%. Such short times are raised to 1 s in
        // start().
        if (!explosionInCave) {
            // Non-cave blur table:
            // 100-80 -> 6-8s
            // 80-60 -> 2-6s
            // 60-40 -> 0-2s
            // (40 and below -> 0)
            if (effectivePercent <= 40.0) return 0.0;
            if (effectivePercent > 80.0) {
                double t = (effectivePercent - 80.0) / 20.0; // 0..1 -> 80..100
                return 6.0 + 2.0 * t;
            } else if (effectivePercent > 60.0) {
                double t = (effectivePercent - 60.0) / 20.0; // 60..80
                return 2.0 + 4.0 * t;
            } else {
                 // (40..60]
                 double t = (effectivePercent - 40.0) / 20.0; // 0..1
                 return 0.0 + 2.0 * t;
            }
        } else {
            // Cave blur table:
            // 100-80 -> 12-18s
            // 80-60 -> 6-8s
            // 60-40 -> 2-4s
            // 40-20 -> 2-4s
            // 20 and below -> 0s
             if (effectivePercent <= 20.0) return 0.0;

             if (effectivePercent > 80.0) {
                 double t = (effectivePercent - 80.0) / 20.0;
                 return 12.0 + 6.0 * t;
             } else if (effectivePercent > 60.0) {
                 double t = (effectivePercent - 60.0) / 20.0;
                 return 6.0 + 2.0 * t;
             } else if (effectivePercent <= 40.0) { // 20..40
                 double t = (effectivePercent - 20.0) / 20.0;
                 return 2.0 + 2.0 * Math.max(0.0, Math.min(1.0,t));
             } else {
                 double t = (effectivePercent - 40.0) / 20.0; // 40..60
                 return 2.0 + 2.0 * Math.max(0.0, Math.min(1.0,t));
             }
        }
    }

    /**
     * Blur intensity percent, driven directly by percent (0..100) with even slow
     * growth.
     */
    private static double computeBaseBlurIntensityPercent(double effectivePercent) {
        // Linear growth starting at 60%:
        // 60% -> 1, 80% -> 25.5, 100% -> 50
        if (effectivePercent < 60.0) return 0.0;
        // Example: 80% gives 1 + 49 × 0.5 = 25.5. The value is 0 below 60, so 60 is the lowest
        // percent that allows blur.
        double t = (effectivePercent - 60.0) / 40.0; // 0..1 over 60-100
        return 1.0 + 49.0 * t;
    }

    /**
     * Camera sway intensity: starts at 50% and grows linearly to 100 at 100%.
     */
    private static double computeBaseSwayIntensityPercent(double effectivePercent) {
        // < 50% -> 0; 50..100 -> 0..100 linear
        if (effectivePercent < 50.0) return 0.0;
        // Example: 75% gives 50. The value is 0 below 50%, before the config scale.
        double t = (effectivePercent - 50.0) / 50.0;
        return 100.0 * t;
    }

    /**
     * Blur power multiplier.
     * Uses the same power->multiplier table as deafness for consistent behavior.
     */
    private static double computeBlurPowerMultiplier(double power) {
        return computePowerMultiplier(power);
    }

    // ---------------------------
    // HUD Heart Rate Variables
    // ---------------------------
    public static float currentBPM = 23.3f;
    /**
     * Seconds into the current beat. Advanced by 0.05 per updateHeartbeat call and wrapped at the
     * beat length.
     */
    private static double heartbeatCycleTimer = 0.0;
    private static float heartbeatVisualPulse = 0.0f;
    /**
     * Added in start() and decayed each updateHeartbeat call. It also raises the ramp-up speed and
     * can trigger irregular beats.
     */
    private static float explosionBPMMod = 0f;
    private static float jumpBPMMod = 0f;
    private static boolean wasOnGround = true;
    private static int idleTicks = 0;
    
    // Sound Trigger Flags
    private static boolean lubTriggered = false;
    private static boolean dubTriggered = false;

    // ---------------------------
    // Heart Rate HUD Rendering
    // ---------------------------
    public static void renderHeartbeatHUD(GuiGraphics ctx) {
        // Drawn only while Blur is active, so the readout disappears when the blur ends even
        // though BPM keeps settling.
        if (!Config.CLIENT.showHeartbeatHUD.get() || !Blur.isActive()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        float bps = currentBPM / 60.0f;
        String text = String.format("%.2f bps (%.1f BPM)", bps, currentBPM);

        // Right-aligned 10 px from the right edge: text width is subtracted at draw time.
        int x = ctx.guiWidth() - 10;
        int y = 10;
        
        // Color based on BPM intensity
        int color = 0xFFFF0000; // RED
        // Below 30 BPM the text is green, below 50 yellow, otherwise red.
        if (currentBPM < 30f) color = 0xFF55FF55; // Green
        else if (currentBPM < 50f) color = 0xFFFFFF55; // Yellow

        ctx.drawString(mc.font, text, x - mc.font.width(text), y, color, false);
    }

    public static float getCurrentHeartbeatVisual() {
        return heartbeatVisualPulse;
    }

    /**
     * Assumes one call per client tick. Timing adds 0.05 s per call (20 per second), and idle
     * counting is in calls.
     */
    public static void updateHeartbeat(net.minecraft.client.player.LocalPlayer player, float blurIntensity) {
        if (player == null) return;

        // 0) Most base behavior: if blur isn't active, slowly go to resting
        if (!Blur.isActive()) {
            // While blur is off the boosts decay by ×0.98 here and again by ×0.99 or ×0.995 below,
            // so they fall faster than during blur.
            explosionBPMMod *= 0.98f; // Рассасывание стресса
            jumpBPMMod *= 0.98f;
            currentBPM += (23.3f - currentBPM) * 0.05f;
            // Snaps to the resting state once BPM and both boosts are close to rest. The visual
            // pulse is zeroed and the beat timer stops advancing.
            if (currentBPM < 24f && explosionBPMMod < 0.1f && jumpBPMMod < 0.1f) {
                currentBPM = 23.3f;
                explosionBPMMod = 0f;
                jumpBPMMod = 0f;
                heartbeatVisualPulse = 0f;
                return;
            }
        }

        // 1) Базовый пульс 
        float baseBPM = 23.3f; 
        
        // Движение
        boolean isMoving = player.getDeltaMovement().horizontalDistanceSqr() > 0.001;
        if (isMoving) {
            if (player.isSprinting()) {
                baseBPM = 50f; // Спринт - быстро
                if (!player.onGround()) baseBPM = 60f; // Полеты ускоряют сердце
            } else {
                baseBPM = 35f; // Обычная ходьба
            }
        }
        
        // При низком здоровье пульс растёт
        float healthPercent = player.getHealth() / player.getMaxHealth();
        // The health ratio uses max health. Example: 1.5 of 20 is 0.075, which adds 63.3.
        if (healthPercent < 0.1f) baseBPM += 63.3f; // Паника при смерти
        else if (healthPercent < 0.3f) baseBPM += 43.3f;

        // 2) Физические импульсы (прыжки, приземления)
        // Jump: если в воздухе, но ранее были на земле
        if (!player.onGround() && wasOnGround && isMoving) {
             // Counted only on the tick the player leaves the ground while moving. Each jump adds
             // 3.3 up to 13.3.
             jumpBPMMod = Math.min(13.3f, jumpBPMMod + 3.3f); // +3.3 BPM за прыжок
        }
        wasOnGround = player.onGround();
        jumpBPMMod *= 0.99f; // Постепенное снижение
        explosionBPMMod *= 0.995f;

        // 3) Стрессовые факторы
        // Падение с высоты
        if (player.fallDistance > 3.0f) { 
            // Example: a fall distance of 5 adds 8. The cap of 16.6 is reached at about 10.4.
            baseBPM += Math.min(16.6f, player.fallDistance * 1.6f); 
        }
        
        if (player.getAirSupply() <= 0) {
            baseBPM += 5f; // Нехватка воздуха
        }

        // Присед снижает пульс
        if (player.isCrouching()) {
            baseBPM -= 3.3f;
        }

        // 4) Взрыв - не сам взрыв, а пугающий эффект 
        // explosionBPMMod уже накоплен в start(). Здесь мы используем его как импульс.

        // 5) Возвращение в бездействие
        if (!isMoving) {
            idleTicks++;
            // baseBPM is rebuilt every call, so this 1.6 drop only affects the target of the call
            // on which the counter reaches 60, about every 3 s when the player stands still.
            if (idleTicks >= 60) { // Через ~3 секунды неподвижности
                baseBPM -= 1.6f;
                idleTicks = 0;
            }
        } else {
            idleTicks = 0;
        }

        // Собираем итоговый BPM
        float finalTarget = baseBPM + jumpBPMMod + explosionBPMMod;
        // Soft clamp: не позволяет маркеру улетать в космос или падать в < 20
        finalTarget = Math.max(20f, Math.min(130f, finalTarget));

        // Быстрое нарастание (Ramp up), медленное затухание (Ramp down)
        // Ускоряем нарастание, если взрыв большой
        if (finalTarget > currentBPM) {
            // The target is clamped to 20..130 just above. The climb uses 0.4 while blur is active
            // or the explosion boost exceeds 5, and otherwise 0.15. Example: 23.3 toward 83.3 at
            // 0.4 becomes 47.3. The fall always uses 0.04.
            float rampSpeed = (explosionBPMMod > 5f) || Blur.isActive() ? 0.4f : 0.15f;
            currentBPM += (finalTarget - currentBPM) * rampSpeed;
        } else {
            currentBPM += (finalTarget - currentBPM) * 0.04f;
        }

        // 6) Физика пульса (Lub-Dub с паузой)
        double cycleSeconds = 60.0 / Math.max(5f, currentBPM);
        // Beat length is 60 / BPM seconds with a 5 BPM floor against huge values. At the resting
        // 23.3 BPM it is about 2.58 s.
        heartbeatCycleTimer += 0.05;
        
        // The overshoot is carried over instead of reset, so beat timing does not drift.
        if (heartbeatCycleTimer >= cycleSeconds) {
            heartbeatCycleTimer -= cycleSeconds;
            lubTriggered = false;
            dubTriggered = false;
        }

        double t = heartbeatCycleTimer;
        float pulse = 0f;

        // Фазы: LUB (35%), PAUSE (10%), DUB (25%), REST (30%)
        double lubEnd = cycleSeconds * 0.35;
        // Each beat runs LUB 0..35%, a pause to 45%, DUB 45..70%, then rest to 100%, with the
        // pulse at 0 outside LUB and DUB.
        double pause1End = cycleSeconds * 0.45;
        double dubEnd = cycleSeconds * 0.7;

        if (t < lubEnd) {
            // LUB
            float s = (float) Math.sin((t / lubEnd) * Math.PI);
            pulse = (float) Math.pow(s, 1.2);
            
            // Play Lub Sound
            if (!lubTriggered) {
                lubTriggered = true;
                // The sound needs a blur intensity of at least 0.1, which in start() means
                // effective percent of about 72 or more, plus the config switch. The flag is set
                // even when no sound plays.
                if (blurIntensity >= 0.1f && Config.CLIENT.enableHeartbeatPulse.get()) {
                    try {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc != null) mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.HEART_LAB.get(), 1.0f, 100f));
                    } catch (Throwable ignored) {}
                }
            }
        } else if (t > pause1End && t < dubEnd) {
            // DUB
            float s = (float) Math.sin(((t - pause1End) / (dubEnd - pause1End)) * Math.PI);
            // DUB reaches 70% of the LUB peak.
            pulse = (float) Math.pow(s, 1.2) * 0.7f; // Даб мягче
            
            // Play Dub Sound
            if (!dubTriggered) {
                dubTriggered = true;
                if (blurIntensity >= 0.1f && Config.CLIENT.enableHeartbeatPulse.get()) {
                    try {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc != null) mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.HEART_DAB.get(), 1.0f, 100f));
                    } catch (Throwable ignored) {}
                }
            }
        }

        // 7) Нерегулярность (Аритмия)
        if (healthPercent < 0.05f || (explosionBPMMod > 80f && t < 2.0)) {
            // Each call has a 3% chance to push the timer 0.08 s forward, which shifts the current
            // beat. It applies below 5% health, or when the explosion boost exceeds 80 in the
            // first 2 s of a beat.
            if (ThreadLocalRandom.current().nextDouble() < 0.03) {
                heartbeatCycleTimer += 0.08; // С вероятностью 3% удлиняем паузу
            }
        }

        // 8) Визуальное масштабирование
        float pulseScale = 0.3f + (blurIntensity * 1.5f);
        // Scale runs from 0.3 at no blur up to 1.05 at the blur maximum of 0.5.
        heartbeatVisualPulse = pulse * pulseScale;
    }

    // Returns base silent seconds for LOWPASS per percent anchors
    private static double computeBaseLowpassSilentSeconds(double effectivePercent, boolean explosionInCave) {
        if (!explosionInCave) {
            // Non-cave lowpass table:
            // 100-80 -> 8-10s
            // 80-60 -> 4-8s
            // 60-40 -> 2-4s
            // (40 and below -> 0)
            if (effectivePercent <= 40.0) return 0.0;
            if (effectivePercent > 80.0) {
                double t = (effectivePercent - 80.0) / 20.0; // 0..1 -> 80..100
                return 8.0 + 2.0 * t;
            } else if (effectivePercent > 60.0) {
                double t = (effectivePercent - 60.0) / 20.0; // 60..80
                return 4.0 + 4.0 * t; 
            } else {
                 // (40..60]
                 double t = (effectivePercent - 40.0) / 20.0; // 0..1
                 return 2.0 + 2.0 * t;
            }
        } else {
            // Cave lowpass table:
            // 100-80 -> 14-20s
            // 80-60 -> 8-10s
            // 60-40 -> 4-6s
            // 40-20 -> 4-6s
            // 20 and below -> 0s
             if (effectivePercent <= 20.0) return 0.0; 

             if (effectivePercent > 80.0) {
                 double t = (effectivePercent - 80.0) / 20.0;
                 return 14.0 + 6.0 * t;
             } else if (effectivePercent > 60.0) {
                 double t = (effectivePercent - 60.0) / 20.0;
                 return 8.0 + 2.0 * t;
             } else if (effectivePercent <= 40.0) { // 20..40
                 double t = (effectivePercent - 20.0) / 20.0; 
                 return 4.0 + 2.0 * Math.max(0.0, Math.min(1.0, t));
             } else {
                 double t = (effectivePercent - 40.0) / 20.0; // 40..60
                 return 4.0 + 2.0 * Math.max(0.0, Math.min(1.0, t));
             }
        }
    }

    // Returns base intensity percent for LOWPASS per percent anchors
    private static double computeBaseLowpassIntensityPercent(double effectivePercent) {
        // Lowpass intensity starts at 40% effective percent
        // 0-40% effective -> 0 intensity
        // 40-50% effective -> 0-70 intensity
        // 50-70% effective -> 70-100 intensity
        // above 70% effective -> 100 intensity
        
        if (effectivePercent <= 40.0) return 0.0;
        
        // Example: 45% gives 35. The segments meet at 50 (70), and 70 or more gives 100.
        if (effectivePercent <= 50.0) {
            // 40-50% effective -> 0-70 intensity
            double t = (effectivePercent - 40.0) / 10.0; // 0..1 over 40-50%
            return 0.0 + 70.0 * t; // 0-70
        } else if (effectivePercent <= 70.0) {
            // 50-70% effective -> 70-100 intensity
            double t = (effectivePercent - 50.0) / 20.0; // 0..1 over 50-70%
            return 70.0 + 30.0 * t; // 70-100
        } else {
            // 70-100% effective -> 100 intensity
            return 100.0;
        }
    }

    // Power multiplier for lowpass durations (same anchor pattern as deafness but independent name)
    private static double computeLowpassPowerMultiplier(double power) {
        double[][] points = new double[][] {
                { 2.0, 1.0 }, { 5.0, 1.2 }, { 6.0, 1.4 }, { 12.0, 1.8 }, { 13.0, 2.0 },
                { 22.0, 2.3 }, { 23.0, 2.7 }, { 50.0, 3.0 }, { 51.0, 3.2 },
                { 80.0, 5.0 }, { 120.0, 7.0 }
        };
        double clamped = Math.max(points[0][0], Math.min(points[points.length - 1][0], power));
        for (int i = 1; i < points.length; i++) {
            double lowerP = points[i - 1][0];
            double upperP = points[i][0];
            if (clamped <= upperP) {
                double lowerM = points[i - 1][1];
                double upperM = points[i][1];
                double t = (clamped - lowerP) / (upperP - lowerP);
                return lowerM + (upperM - lowerM) * t;
            }
        }
        return points[points.length - 1][1];
    }

    // Probability used ONLY for lowpass activation (based on power, ignoring distance)
    private static double computeLowpassPowerChance(double power, boolean explosionInCave) {
        double[][] points;
        if (explosionInCave) {
            // In caves the chance reaches 0.95 at power 6 and then rises slowly to 1.0 at 120.
            // Example: power 63 gives 0.975.
            points = new double[][] {
                    { 1.0, 0.50 },
                    { 2.0, 0.60 },
                    { 3.0, 0.70 },
                    { 5.0, 0.80 },
                    { 6.0, 0.95 },
                    // Keep a gentle rise to 1.0 only for very large powers
                    { 120.0, 1.0 }
            };
        } else {
            // Open air reaches certainty from power 26, before the config multipliers.
            points = new double[][] {
                    { 1.0, 0.30 },
                    { 2.0, 0.30 },
                    { 3.0, 0.35 },
                    { 5.0, 0.43 },
                    { 6.0, 0.45 },
                    { 10.0, 0.45 },
                    { 11.0, 0.70 },
                    { 25.0, 0.80 },
                    { 26.0, 1.00 },
                    { 120.0, 1.00 }
            };
        }

        double clamped = Math.max(points[0][0], Math.min(points[points.length - 1][0], power));
        for (int i = 1; i < points.length; i++) {
            double lowerP = points[i - 1][0];
            double upperP = points[i][0];
            if (clamped <= upperP) {
                double lowerC = points[i - 1][1];
                double upperC = points[i][1];
                double t = (clamped - lowerP) / (upperP - lowerP);
                return lowerC + (upperC - lowerC) * t;
            }
        }
        // Reached only if no segment matches, which clamping prevents.
        return 1.0;
    }
}
