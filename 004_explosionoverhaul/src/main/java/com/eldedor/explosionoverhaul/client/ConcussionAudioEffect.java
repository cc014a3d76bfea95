package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.ModSounds;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

/**
 * Links the concussion intensity with the audio effects (DeafnessConcussionEffect, LowPassConcussionEffect),
 * the Blur visual effect, camera sway and the heartbeat simulation.
 */
public class ConcussionAudioEffect {

    // Enables debug chat output
    public static boolean debugSendDebugMessage = false;

    public static boolean TestingHudHeart = true;

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> onClientTick());
    }

    /**
     * Called every tick; stops all active effects once the player is dead.
     */
    public static void onClientTick() {
        class_310 mc = class_310.method_1551();
        // This is checked every tick, so effects started while the player is dead are stopped on
        // the next tick.
        if (mc.field_1724 != null && !mc.field_1724.method_5805()) {
            stopAll();
        }
    }

    public static void stopAll() {
        // Only the four effects are stopped. The BPM modifiers and pulse are left to decay in
        // updateHeartbeat.
        Blur.stop();
        DeafnessConcussionEffect.stop();
        LowPassConcussionEffect.stop();
        CameraShakeConcussionEffect.stop();
    }

    /**
     * Starts the concussion effects based on explosion power, distance, line of sight and whether the
     * explosion is in a cave. The percent is 100% at the explosion and 0% at the maximum distance.
     */
    public static void start(float power, double distance, boolean hasDirectLineOfSight, boolean explosionInCave) {
        // If concussion is disabled in the config, no sound or visual effects are started
        if (!Config.CLIENT.enableConcussion.get()) return;

        class_310 mc = class_310.method_1551();
        // Without a client, world and player there is nothing to apply effects to, so the call is
        // dropped silently.
        if (mc == null || mc.field_1687 == null || mc.field_1724 == null) return;

        // Explosions in caves are 50% stronger
        double basePercent = computePercent(power, distance, explosionInCave);
        // computePercent already used the longer cave distance table, so a cave explosion gets
        // both a wider radius and this 1.5× boost. For example, 60% becomes 90%, and anything from
        // 66.7% up is capped at 100%.
        if (explosionInCave) {
            basePercent = Math.min(100.0, basePercent * 1.5);
        }

        // An obstacle between the player and the explosion weakens the effects
        double effectivePercent = hasDirectLineOfSight ? basePercent : applyOcclusion(basePercent);

        double maxDist = computeMaxDistance(power, explosionInCave);

        // Outside the affected zone: optionally report the distance and where 1% starts
        if (basePercent <= 0.0) {
            class_746 player = mc.field_1724;
            // The message appears when either the config option or the debug flag is on.
            if (player != null && (Config.CLIENT.showWindControls.get() || debugSendDebugMessage)) {
                double meters = distance;
                // This is the distance where the percent equals 1: 1 − d/maxDist = 0.01 gives d =
                // 0.99 × maxDist. For example, maxDist 30 gives 29.7.
                double oneP = maxDist * 0.99;
                String outMsg = String.format("\u041f\u043e\u0437\u0430 \u0437\u043e\u043d\u043e\u044e \u043f\u043e\u0440\u0430\u0437\u043a\u0438. \u0412\u0456\u0434\u0441\u0442\u0430\u043d\u044c \u0434\u043e \u0432\u0438\u0431\u0443\u0445\u0443: %.1f \u043c. 1%% \u043f\u043e\u0447\u0438\u043d\u0430\u0454\u0442\u044c\u0441\u044f \u0437: %.1f \u043c.", meters, oneP);
                player.method_7353(class_2561.method_43470(outMsg).method_27692(class_124.field_1080), false);
            }
            return;
        }

        double normalized = effectivePercent / 100.0;
        // Clamping keeps the intensity within 0..1 whatever the occlusion and cave steps produced.
        normalized = Math.max(0.0, Math.min(1.0, normalized));
        float intensity = (float) normalized;

        float threshold = 0.01f;
        // An occluded explosion below 20% arrives here as 0 and returns before any chance roll or
        // debug output, even though basePercent was above zero.
        if (intensity < threshold) return;

        // deafness intensity in percent
        double intensityPercent = computeBaseIntensityPercent(effectivePercent);

        // base deafness duration
        double baseSilent = computeBaseSilentSeconds(effectivePercent, explosionInCave);

        // longer duration for stronger explosions
        double powerMultiplier = computePowerMultiplier(power);
        // configured concussion duration multiplier
        double silentSeconds = baseSilent * (powerMultiplier * Config.CLIENT.concussionDurationMultiplier.get());

        // Chance roll for the low-pass effect
        double lowpassPowerChance = computeLowpassPowerChance(power, explosionInCave);
        double chanceLowpassBase = lowpassPowerChance * Config.CLIENT.concussionChanceMultiplier.get() * Config.CLIENT.lowPassChanceMultiplier.get();
        // nextDouble() is always below 1.0, so a chance of 1 or more always triggers. The config
        // multipliers can push the chance there.
        boolean lowpassTriggered = ThreadLocalRandom.current().nextDouble() <= chanceLowpassBase;

        // Chance roll for the deafness effect
        double chance = computePowerChance(power, explosionInCave);
        // global concussion chance multiplier and the deafness-specific multiplier
        double chanceDeaf = chance * Config.CLIENT.concussionChanceMultiplier.get() * Config.CLIENT.deafnessChanceMultiplier.get();
        // This roll is independent of the low-pass roll, so either, both or neither effect can
        // start.
        boolean deafTriggered = ThreadLocalRandom.current().nextDouble() <= chanceDeaf;

        // BLUR handling:
        // 1) Compute blur-specific base time for this percent using the BLUR curve (higher percentages => longer time)
        double baseBlurSeconds = computeBaseBlurSilentSeconds(effectivePercent, explosionInCave);
        double blurPowerMultiplier = computeBlurPowerMultiplier(power);
        // Blur uses its own percent curve and power table but shares the config duration
        // multiplier with deafness.
        double blurSecondsRaw = baseBlurSeconds * (blurPowerMultiplier * Config.CLIENT.concussionDurationMultiplier.get());

        // 2) Without low-pass: blur lasts as long as deafness if deafness triggered, otherwise a third of the blur time.
        boolean usedReducedBlurForGating = false;
        // Blur time depends on the low-pass roll. If low-pass triggered, the blur curve is used as
        // is. Otherwise blur copies the deafness time or drops to a third, so 6 s becomes 2 s. The
        // third only matters when a running low-pass is refreshed, because blur itself starts only
        // after an audio roll succeeded.
        if (!lowpassTriggered) {
            if (deafTriggered) {
                blurSecondsRaw = silentSeconds;
            } else {
                blurSecondsRaw /= 3.0;
            }
            usedReducedBlurForGating = true;
        }

        // Rounded to whole seconds with a floor of 1 s, so 0.3 becomes 1, 2.5 becomes 3 and 4.53
        // becomes 5.
        int blurSeconds = Math.max(1, (int) Math.round(blurSecondsRaw));

        // blur intensity, passed to the shader
        double blurIntensityPercent = computeBaseBlurIntensityPercent(effectivePercent);
        // For example, 80% gives 1 + 49 × 0.5 = 25.5%, so the shader value is 0.255. Below 60% the
        // curve gives 0, which is lifted to the 0.01 floor.
        float blurIntensity = (float) (blurIntensityPercent / 100.0);
        if (blurIntensity < 0.01f) blurIntensity = 0.01f;

        // camera sway intensity, 0..100% normalized to 0..1 for the effect
        double swayIntensityPercent = computeBaseSwayIntensityPercent(effectivePercent) * Config.CLIENT.cameraSwayIntensity.get();
        // For example, 75% gives a 50% sway, which is 0.5 times cameraSwayIntensity.
        float swayIntensity = (float) (swayIntensityPercent / 100.0);

        // Heart rate, blur and sway start only if at least one audio roll succeeded. The BPM steps
        // read basePercent, so an obstacle does not soften the heart reaction.
        if (basePercent > 0.0 && blurIntensity >= 0.01f && (deafTriggered || lowpassTriggered)) {
            // Raise the heart rate depending on the explosion strength
            float addedBPM = 0f;
            if (basePercent > 80.0) addedBPM = 60f;
            else if (basePercent > 60.0) addedBPM = 40f;
            else if (basePercent > 30.0) addedBPM = 20f;

            // Repeated explosions add up, but the modifier stops at 200. updateHeartbeat still
            // clamps the whole target to 130 BPM.
            explosionBPMMod = Math.min(200f, explosionBPMMod + addedBPM);

            // A Throwable from the blur or sway start is swallowed, so the low-pass and deafness
            // steps below still run. A throw in Blur.start also skips the sway.
            try {
                Blur.start(blurSeconds, blurIntensity);

                if (Config.CLIENT.enableCameraSway.get()) {
                    CameraShakeConcussionEffect.start(blurSeconds, swayIntensity);
                }
                if (debugSendDebugMessage) {
                    class_746 p = mc.field_1724;
                    if (p != null) {
                        String reductionInfo = "";
                        if (usedReducedBlurForGating) reductionInfo = " [LowPass reduced /3]";
                        String msg = String.format("Blur & Sway %.1f m \u2014 activated (Blur: %.2f, Sway: %.2f, Time: %ds%s)",
                                distance, blurIntensity, swayIntensity, blurSeconds, reductionInfo);
                        p.method_7353(class_2561.method_43470(msg).method_27692(class_124.field_1078), false);
                    }
                }
            } catch (Throwable ignored) {
            }
        } else if (debugSendDebugMessage) {
            class_746 p = mc.field_1724;
            if (p != null) {
                String reason = !(deafTriggered || lowpassTriggered) ? "no audio effects" : "out of range";
                String msg = String.format("Blur %.1f m \u2014 not activated (%s)", distance, reason);
                p.method_7353(class_2561.method_43470(msg).method_27692(class_124.field_1080), false);
            }
        }

        // LowPass handling (gated by actual `lowpassTriggered` decision)
        int lowpassSeconds = blurSeconds;
        double lowpassIntensityPercent = computeBaseLowpassIntensityPercent(effectivePercent);
        float lowpassIntensity = (float) (lowpassIntensityPercent / 100.0);
        // The floor means a percent at or below 40 still yields a nonzero intensity.
        if (lowpassIntensity < 0.01f) lowpassIntensity = 0.01f;

        String visibility = hasDirectLineOfSight
                ? "\u043f\u0440\u044f\u043c\u0430 \u0432\u0438\u0434\u0438\u043c\u0456\u0441\u0442\u044c"
                : "\u043f\u0435\u0440\u0435\u0448\u043a\u043e\u0434\u0430";
        int lowpassIntensityRounded = (int) Math.round(lowpassIntensityPercent);

        if (basePercent > 0.0 && (lowpassTriggered || LowPassConcussionEffect.isActive()) && lowpassIntensity >= 0.01f) {
            try {
                // If the roll failed but the effect is already active, it is only refreshed with zero intensity
                float finalLpIntensity = lowpassTriggered ? lowpassIntensity : 0.0f;
                int finalLpIntensityRounded = lowpassTriggered ? lowpassIntensityRounded : 0;
                LowPassConcussionEffect.start(lowpassSeconds, finalLpIntensity, effectivePercent, visibility, finalLpIntensityRounded);
                if (debugSendDebugMessage) {
                    class_746 p = mc.field_1724;
                    if (p != null) {
                        String status = lowpassTriggered ? "activated" : "refreshed";
                        String msg = String.format("Low pass %.1f m \u2014 %s (intensity=%.2f chance=%.1f%%)",
                                distance, status, finalLpIntensity, chanceLowpassBase * 100.0);
                        p.method_7353(class_2561.method_43470(msg).method_27692(class_124.field_1077), false);
                    }
                }
            } catch (Throwable ignored) {
            }
        } else {
            if (debugSendDebugMessage) {
                class_746 p = mc.field_1724;
                if (p != null) {
                    String reason = basePercent <= 0.0 ? "out of range" : (lowpassIntensity < 0.01f ? "out of range" : "chance fail");
                    String msg = String.format("Low pass %.1f m \u2014 not activated (%s)", distance, reason);
                    p.method_7353(class_2561.method_43470(msg).method_27692(class_124.field_1080), false);
                }
            }
        }

        if (debugSendDebugMessage) {
            sendDebugMessage(mc, effectivePercent, basePercent, hasDirectLineOfSight, distance, maxDist);
        }

        if (debugSendDebugMessage) {
            class_746 p = mc.field_1724;
            if (p != null) {
                // 1) Visibility, cave flag and the final percent
                String visibilityLine = hasDirectLineOfSight
                        ? "\u043f\u0440\u044f\u043c\u0430 \u0432\u0438\u0434\u0438\u043c\u0456\u0441\u0442\u044c"
                        : "\u043f\u0435\u0440\u0435\u0448\u043a\u043e\u0434\u0430";
                visibilityLine += explosionInCave
                        ? " | \u0432\u0438\u0431\u0443\u0445 \u0443 \u043f\u0435\u0447\u0435\u0440\u0456"
                        : " | \u0432\u0438\u0431\u0443\u0445 \u043d\u0435 \u0432 \u043f\u0435\u0447\u0435\u0440\u0456";
                visibilityLine += String.format(" | \u0444\u0456\u043d\u0430\u043b\u044c\u043d\u0438\u0439 %%: %.1f%%", effectivePercent);
                p.method_7353(class_2561.method_43470(visibilityLine).method_27692(class_124.field_1080), false);

                // 2) Deafness chances
                double chanceNormal = computePowerChance(power, false);
                double chanceCave = computePowerChance(power, true);
                String chanceLine1 = String.format("\u0428\u0430\u043d\u0441 \u043a\u043e\u043d\u0442\u0443\u0437\u0456\u0457: %.1f%%", chanceDeaf * 100.0);
                String chanceLine2 = String.format("\u0428\u0430\u043d\u0441 (\u0437\u0432\u0438\u0447\u0430\u0439\u043d\u0438\u0439): %.1f%%  |  \u0428\u0430\u043d\u0441 (\u0432 \u043f\u0435\u0447\u0435\u0440\u0456): %.1f%%",
                        chanceNormal * 100.0, chanceCave * 100.0);
                p.method_7353(class_2561.method_43470(chanceLine1).method_27692(class_124.field_1054), false);
                p.method_7353(class_2561.method_43470(chanceLine2).method_27692(class_124.field_1054), false);

                // 3) Max distance: normal and the one actually used
                double maxNormal = computeMaxDistance(power, false);
                double maxUsed = computeMaxDistance(power, explosionInCave);
                String distLine = String.format("\u041c\u0430\u043a\u0441 \u0434\u0438\u0441\u0442\u0430\u043d\u0446\u0456\u044f (\u0437\u0432\u0438\u0447\u0430\u0439\u043d\u0430): %.1f \u043c  |  (\u0432 \u043f\u0435\u0447\u0435\u0440\u0456): %.1f \u043c  |  \u0412\u0456\u0434\u0441\u0442\u0430\u043d\u044c \u0434\u043e \u0432\u0438\u0431\u0443\u0445\u0443: %.1f \u043c",
                        maxNormal, maxUsed, distance);
                p.method_7353(class_2561.method_43470(distLine).method_27692(class_124.field_1080), false);

                // 4) Deafness time: base values for both modes and the time used
                double baseNormal = computeBaseSilentSeconds(effectivePercent, false);
                double baseCave = computeBaseSilentSeconds(effectivePercent, true);
                String timeLine = String.format("\u0427\u0430\u0441 \u0441\u043a\u0440\u0443\u0447\u0443\u0432\u0430\u043d\u043d\u044f (\u0437\u0432\u0438\u0447\u0430\u0439\u043d\u0438\u0439): %.1fs  |  (\u0432 \u043f\u0435\u0447\u0435\u0440\u0456): %.1fs  |  \u0412\u0418\u041a\u041e\u0420\u0418\u0421\u0422\u0410\u041d\u041e: %.1fs",
                        baseNormal, baseCave, silentSeconds);
                p.method_7353(class_2561.method_43470(timeLine).method_27692(class_124.field_1080), false);
                if (deafTriggered) {
                    String deaf = String.format("Deafness %.1f m \u2014 activated (intensity=%.1f%% chance=%.1f%%)", distance, intensityPercent, chanceDeaf * 100.0);
                    p.method_7353(class_2561.method_43470(deaf).method_27692(class_124.field_1061), false);
                } else {
                    String deaf = String.format("Deafness %.1f m \u2014 not activated (chance)", distance);
                    p.method_7353(class_2561.method_43470(deaf).method_27692(class_124.field_1080), false);
                }
            }
        }

        // Deafness starts last, after all debug output, and only when its own roll succeeded.
        if (!deafTriggered) return;

        int intensityRounded = (int) Math.round(intensityPercent);
        visibility = hasDirectLineOfSight
                ? "\u043f\u0440\u044f\u043c\u0430 \u0432\u0438\u0434\u0438\u043c\u0456\u0441\u0442\u044c"
                : "\u043f\u0435\u0440\u0435\u0448\u043a\u043e\u0434\u0430";
        float intensityFromIntensityPercent = (float) (intensityPercent / 100.0);
        // The argument order differs from LowPassConcussionEffect.start: intensity (0..1) comes
        // first, then seconds.
        DeafnessConcussionEffect.start(intensityFromIntensityPercent, silentSeconds, effectivePercent, visibility, intensityRounded);
    }

    /**
     * Concussion percent: 100% at the explosion and 0% at maxDistance and beyond.
     */
    private static double computePercent(float power, double distance, boolean explosionInCave) {
        double maxDist = computeMaxDistance(power, explosionInCave);
        // Guards the division below.
        if (maxDist <= 0.0) return 0.0;

        // Negative distances count as 0. For example, distance 4 with maxDist 8.57 gives 53.3%.
        double percent = 1.0 - (Math.max(0.0, distance) / maxDist);
        percent = Math.max(0.0, Math.min(1.0, percent));

        return percent * 100.0;
    }

    /**
     * Max distance of the effect by power, interpolated between points.
     */
    private static double computeMaxDistance(float power, boolean explosionInCave) {
        double[][] points;
        if (explosionInCave) {
            points = new double[][]{
                    {1.0, 5.0},
                    {3.0, 10.0},
                    {10.0, 50.0},
                    {25.0, 90.0},
                    {50.0, 150.0},
                    {80.0, 200.0},
                    {120.0, 200.0}
            };
        } else {
            // Normal ranges are shorter by fixed amounts at each point, but both tables meet at
            // 200 for power 120.
            points = new double[][]{
                    {1.0, 5.0 - 3.0},
                    {3.0, 10.0 - 5.0},
                    {10.0, 50.0 - 20.0},
                    {25.0, 90.0 - 20.0},
                    {50.0, 150.0 - 50.0},
                    {80.0, 200.0 - 50.0},
                    {120.0, 200.0}
            };
        }

        // Power is clamped to the first and last x values (1..120) before the segment search. For
        // example, in the normal table power 4 lies between {3, 5} and {10, 30}, so t = 1/7 and
        // the distance is 5 + 25/7 ≈ 8.57. The cave table gives 10 + 40/7 ≈ 15.71.
        double p = Math.max(points[0][0], Math.min(points[points.length - 1][0], power));
        for (int i = 1; i < points.length; i++) {
            double p0 = points[i - 1][0], p1 = points[i][0];
            if (p <= p1) {
                double d0 = points[i - 1][1], d1 = points[i][1];
                double t = (p - p0) / (p1 - p0);
                return d0 + (d1 - d0) * t;
            }
        }
        // A NaN power passes both clamps unchanged, matches no segment and ends up here, getting
        // the largest distance.
        return points[points.length - 1][1];
    }

    /**
     * Simple weakening of the effects when there is an obstacle between the player and the explosion.
     */
    private static double applyOcclusion(double percent) {
        // The divisor changes at each threshold, so the result jumps. 39.9 gives 13.3 while 40
        // gives 25, and 79.9 gives 57.1 while 80 gives 66.7. Anything below 20% becomes 0.
        if (percent >= 80.0) {
            return percent / 1.2;
        } else if (percent >= 60.0) {
            return percent / 1.4;
        } else if (percent >= 40.0) {
            return percent / 1.6;
        }
        else if (percent >= 20.0) {
            return percent / 3;
        }
        else if (percent >= 1.0) {
            return 0.0;
        }

        // Weak effects are blocked completely
        return 0.0;
    }

    /**
     * Sends the player a message with the concussion strength, colour and visibility label.
     */
    private static void sendDebugMessage(class_310 mc, double effectivePercent, double basePercent, boolean hasDirectLineOfSight, double distance, double maxDist) {
        class_746 player = mc.field_1724;
        if (player == null) return;

        double percentForColor = Math.max(0.0, Math.min(100.0, effectivePercent));

        // Out of range is decided by the percent before occlusion
        if (basePercent <= 0.0) {
            double meters = distance;
            double oneP = maxDist * 0.99;
            String outMsg = String.format("\u041f\u043e\u0437\u0430 \u0437\u043e\u043d\u043e\u044e \u043f\u043e\u0440\u0430\u0437\u043a\u0438. \u0412\u0456\u0434\u0441\u0442\u0430\u043d\u044c \u0434\u043e \u0432\u0438\u0431\u0443\u0445\u0443: %.1f \u043c. 1%% \u043f\u043e\u0447\u0438\u043d\u0430\u0454\u0442\u044c\u0441\u044f \u0437: %.1f \u043c.", meters, oneP);
            player.method_7353(class_2561.method_43470(outMsg).method_27692(class_124.field_1080), false);
            return;
        }

        class_124 color = pickColor(percentForColor);
        String visibilityStr = hasDirectLineOfSight
                ? "\u043f\u0440\u044f\u043c\u0430 \u0432\u0438\u0434\u0438\u043c\u0456\u0441\u0442\u044c"
                : "\u043f\u0435\u0440\u0435\u0448\u043a\u043e\u0434\u0430";
        String message = String.format("\u041f\u043e\u0442\u0443\u0436\u043d\u0456\u0441\u0442\u044c \u043a\u043e\u043d\u0442\u0443\u0437\u0456\u0457 %.1f%% (%s)", percentForColor, visibilityStr);
        player.method_7353(class_2561.method_43470(message).method_27692(color), false);
        // with an obstacle, also show the percent before occlusion
        if (!hasDirectLineOfSight && basePercent > 0.0) {
            double before = Math.max(0.0, Math.min(100.0, basePercent));
            String beforeMsg = String.format("(\u0434\u043e \u043f\u0435\u0440\u0435\u0448\u043a\u043e\u0434\u0438: %.1f%%)", before);
            player.method_7353(class_2561.method_43470(beforeMsg).method_27692(class_124.field_1080), false);
        }
    }

    /**
     * Picks a colour for the percent.
     */
    private static class_124 pickColor(double p) {
        if (p >= 80) return class_124.field_1061;
        if (p >= 60) return class_124.field_1065;
        if (p >= 40) return class_124.field_1054;
        if (p >= 20) return class_124.field_1075;
        if (p > 0) return class_124.field_1078;
        return class_124.field_1080;
    }
    /**
     * Maps percent to the base deafness time (seconds), without the power multiplier.
     *
     * Normal:
     * - 0..40: 0s
     * - 40..60: 1s to 2s
     * - 60..80: 2s to 4s
     * - 80..100: 4s to 5s
     *
     * Cave (explosionInCave=true), starting at 20%:
     * - 20..40: 2s to 3s
     * - 40..60: 2s to 3s
     * - 60..80: 4s to 5s
     * - 80..100: 7s to 10s
     */
    private static double computeBaseSilentSeconds(double percent, boolean explosionInCave) {
        // For example, 70% without a cave gives 2 + 2 × 0.5 = 3.0 s before the power multiplier.
        if (!explosionInCave) {
            if (percent <= 40.0) return 0.0;
            if (percent > 80.0) {
                double t = (percent - 80.0) / (100.0 - 80.0);
                return 4.0 + (5.0 - 4.0) * t;
            } else if (percent > 60.0) {
                double t = (percent - 60.0) / (80.0 - 60.0);
                return 2.0 + (4.0 - 2.0) * t;
            } else { // 40 < percent <= 60
                double t = (percent - 40.0) / (60.0 - 40.0);
                return 1.0 + (2.0 - 1.0) * t;
            }
        }

        // Cave behaviour: start from 20%
        if (percent <= 20.0) return 0.0;
        if (percent > 80.0) {
            double t = (percent - 80.0) / (100.0 - 80.0);
            return 7.0 + (10.0 - 7.0) * t;
        } else if (percent > 60.0) {
            double t = (percent - 60.0) / (80.0 - 60.0);
            return 4.0 + (5.0 - 4.0) * t;
        } else {
            double t = (percent - 20.0) / (60.0 - 20.0);
            if (percent <= 40.0) {
                // map to 2..3 over 20..40
                double tt = (percent - 20.0) / (40.0 - 20.0);
                return 2.0 + (3.0 - 2.0) * tt;
            } else {
                // map to 2..3 over 40..60
                double tt = (percent - 40.0) / (60.0 - 40.0);
                return 2.0 + (3.0 - 2.0) * tt;
            }
        }
    }

    /**
     * Maps percent to the deafness intensity (%) (0..100):
     * - <=60%: 0%
     * - 60..70%: up to 60%
     * - 70..85%: up to 80%
     * - 85..90%: up to 100%
     * - >90%: 100%
     */
    private static double computeBaseIntensityPercent(double percent) {
        // For example, 75% gives 60 + 20 × 5/15 ≈ 66.7%.
        if (percent <= 60.0) return 0.0;
        if (percent <= 70.0) {
            double t = (percent - 60.0) / (70.0 - 60.0);
            return 0.0 + (60.0 - 0.0) * t;
        }
        if (percent <= 85.0) {
            double t = (percent - 70.0) / (85.0 - 70.0);
            return 60.0 + (80.0 - 60.0) * t;
        }
        if (percent <= 90.0) {
            double t = (percent - 85.0) / (90.0 - 85.0);
            return 80.0 + (100.0 - 80.0) * t;
        }
        return 100.0;
    }

    /**
     * Duration multiplier by explosion power, interpolated between points up to 120.
     */
    private static double computePowerMultiplier(double power) {
        double[][] pts = {
                {2.0, 1.0}, {5.0, 1.2}, {6.0, 1.4},
                {12.0, 1.8}, {13.0, 2.0}, {22.0, 2.3},
                {23.0, 2.7}, {50.0, 3.0}, {51.0, 3.2},
                {80.0, 5.0}, {120.0, 7.0}
        };

        // For example, power 4 gives 1.0 + 0.2 × 2/3 ≈ 1.133, and power 100 gives 6.0. A 3.0 s
        // base therefore becomes about 3.4 s before the config multiplier.
        double p = Math.max(pts[0][0], Math.min(pts[pts.length - 1][0], power));
        for (int i = 1; i < pts.length; i++) {
            double p0 = pts[i - 1][0], p1 = pts[i][0];
            if (p <= p1) {
                double d0 = pts[i - 1][1], d1 = pts[i][1];
                double t = (p - p0) / (p1 - p0);
                return d0 + (d1 - d0) * t;
            }
        }
        return pts[pts.length - 1][1];
    }

    /**
     * Deafness chance by explosion power (0..1).
     */
    private static double computePowerChance(double power, boolean explosionInCave) {
        double[][] points;
        if (explosionInCave) {
            // Higher chances for caves
            points = new double[][]{
                    {1.0, 0.25},
                    {2.0, 0.30},
                    {3.0, 0.35},
                    {5.0, 0.40},
                    {6.0, 0.50},
                    {10.0, 0.75},
                    {15.0, 0.90},
                    {20.0, 1.0},
                    {120.0, 1.0}
            };
        } else {
            // chances tuned so that power 26 -> ~50%, power ~34 -> ~75%, power ~42 -> ~90%, power 50 -> 100%
            points = new double[][]{
                    {1.0, 0.15},
                    {2.0, 0.15},
                    {3.0, 0.35 / 2},
                    {5.0, 0.43 / 2},
                    {6.0, 0.45/2},
                    {10.0, 0.45/2},
                    {11.0, 0.7/2},
                    {25.0, 0.4},
                    {26.0, 0.5},
                    {34.0, 0.75},
                    {42.0, 0.9},
                    {50.0, 1.0},
                    {120.0, 1.0}
            };
        }
        // For example, power 4 gives 0.195 in the normal table and 0.375 in the cave table.
        double p = Math.max(points[0][0], Math.min(points[points.length - 1][0], power));
        for (int i = 1; i < points.length; i++) {
            double p0 = points[i - 1][0], p1 = points[i][0];
            if (p <= p1) {
                double c0 = points[i - 1][1], c1 = points[i][1];
                double t = (p - p0) / (p1 - p0);
                return c0 + (c1 - c0) * t;
            }
        }
        // This is only reached for NaN power, which then counts as a certain trigger.
        return 1.0;
    }

    /**
     * Base Low Pass duration (seconds).
     * Normal (explosionInCave=false):
     * - 0..40%: 0s
     * - 40..60%: 2s to 4s
     * - 60..80%: 4s to 8s
     * - 80..100%: 8s to 10s
     *
     * Cave: starts at 20%: 20..40% 4s to 6s, 40..60% 4s to 6s, 60..80% 8s to 10s, 80..100% 14s to 20s.
     */
    private static double computeBaseLowpassSilentSeconds(double percent, boolean explosionInCave) {
        // Simple piecewise mapping by percent only (not by power)
        // Normal conditions:
        if (!explosionInCave) {
            // percent 0..40 -> 0s
            if (percent <= 40.0) return 0.0;
            // percent 80..100 -> 8s -> 10s
            if (percent > 80.0) {
                double t = (percent - 80.0) / (100.0 - 80.0);
                return 8.0 + (10.0 - 8.0) * t;
            }
            // percent 60..80 -> 4s -> 8s
            if (percent > 60.0) {
                double t = (percent - 60.0) / (80.0 - 60.0);
                return 4.0 + (8.0 - 4.0) * t;
            }
            // percent 40..60 -> 2s -> 4s
            double t = (percent - 40.0) / (60.0 - 40.0);
            return 2.0 + (4.0 - 2.0) * t;
        }

        // cave: start at 20% and scale stronger
        if (percent <= 20.0) return 0.0;
        // 80..100 => 14s -> 20s (cave, stronger)
        if (percent > 80.0) {
            double t = (percent - 80.0) / (100.0 - 80.0);
            return 14.0 + (20.0 - 14.0) * t;
        }
        // 60..80 => 8s -> 10s
        if (percent > 60.0) {
            double t = (percent - 60.0) / (80.0 - 60.0);
            return 8.0 + (10.0 - 8.0) * t;
        }
        // 20..40 -> 4s..6s, 40..60 -> 4s..6s
        if (percent <= 40.0) {
            double tt = (percent - 20.0) / (40.0 - 20.0);
            // The clamp keeps the result within 4..6 s.
            return 4.0 + (6.0 - 4.0) * Math.max(0.0, Math.min(1.0, tt));
        } else {
            double tt = (percent - 40.0) / (60.0 - 40.0);
            return 4.0 + (6.0 - 4.0) * Math.max(0.0, Math.min(1.0, tt));
        }
    }

    /**
     * Base Low Pass intensity in %: 0..100.
     * Map:
     * - 0..40% -> 0%
     * - 40..50% -> linear up to 70%
     * - 50..70% -> linear up to 100%
     * - >70% -> 100%
     */
    private static double computeBaseLowpassIntensityPercent(double percent) {
        if (percent <= 40.0) return 0.0;
        if (percent <= 50.0) {
            double t = (percent - 40.0) / (50.0 - 40.0);
            // For example, 45% gives 35%.
            return 0.0 + 70.0 * t;
        }
        if (percent <= 70.0) {
            double t = (percent - 50.0) / (70.0 - 50.0);
            return 70.0 + 30.0 * t;
        }
        return 100.0;
    }

    /**
     * Low-pass duration multiplier by power (longer for strong explosions).
     */
    private static double computeLowpassPowerMultiplier(double power) {
        double[][] pts = {
                {2.0, 1.0}, {5.0, 1.2}, {6.0, 1.4},
                {12.0, 1.8}, {13.0, 2.0}, {22.0, 2.3},
                {23.0, 2.7}, {50.0, 3.0}, {51.0, 3.2},
                {80.0, 5.0}, {120.0, 7.0}
        };
        double p = Math.max(pts[0][0], Math.min(pts[pts.length - 1][0], power));
        for (int i = 1; i < pts.length; i++) {
            double p0 = pts[i - 1][0], p1 = pts[i][0];
            if (p <= p1) {
                double m0 = pts[i - 1][1], m1 = pts[i][1];
                double t = (p - p0) / (p1 - p0);
                return m0 + (m1 - m0) * t;
            }
        }
        return pts[pts.length - 1][1];
    }

    /**
     * Low-pass chance by explosion power (0..1), interpolated between points.
     * Caves have higher chances for weak explosions.
     */
    private static double computeLowpassPowerChance(double power, boolean explosionInCave) {
        double[][] points;
        if (explosionInCave) {
            points = new double[][]{
                    {1.0, 0.50}, {2.0, 0.60}, {3.0, 0.70}, {5.0, 0.80}, {6.0, 0.95}, {120.0, 1.0}
            };
        } else {
            points = new double[][]{
                    {1.0, 0.30}, {2.0, 0.30}, {3.0, 0.35}, {5.0, 0.43}, {6.0, 0.45}, {10.0, 0.45},
                    {11.0, 0.70}, {25.0, 0.80}, {26.0, 1.0}, {120.0, 1.0}
            };
        }
        // For example, power 4 gives 0.39 normally and 0.75 in a cave. A NaN power falls through
        // to 1.0.
        double p = Math.max(points[0][0], Math.min(points[points.length - 1][0], power));
        for (int i = 1; i < points.length; i++) {
            double p0 = points[i - 1][0], p1 = points[i][0];
            if (p <= p1) {
                double c0 = points[i - 1][1], c1 = points[i][1];
                double t = (p - p0) / (p1 - p0);
                return c0 + (c1 - c0) * t;
            }
        }
        return 1.0;
    }

    /**
     * Base blur duration in seconds for the given percent.
     * Normal:
     * - <=40: 0.0
     * - 40..60: 0.0 -> 2.0
     * - 60..80: 2.0 -> 6.0
     * - 80..100: 6.0 -> 8.0
     * Cave:
     * - <=20: 0.0
     * - 20..40: 2.0 -> 4.0
     * - 40..60: 2.0 -> 4.0
     * - 60..80: 6.0 -> 8.0
     * - 80..100: 12.0 -> 18.0
     */
    private static double computeBaseBlurSilentSeconds(double percent, boolean explosionInCave) {
        if (!explosionInCave) {
            if (percent <= 40.0) return 0.0;
            if (percent > 80.0) {
                double t = (percent - 80.0) / (100.0 - 80.0);
                // For example, 70% without a cave gives 4.0 s. With power 4 (×1.133) that is about
                // 4.53 s, which rounds to 5 s.
                return 6.0 + (8.0 - 6.0) * t;
            }
            if (percent > 60.0) {
                double t = (percent - 60.0) / (80.0 - 60.0);
                return 2.0 + (6.0 - 2.0) * t;
            }
            double t = (percent - 40.0) / (60.0 - 40.0);
            return 0.0 + (2.0 - 0.0) * t; // 0..2
        } else {
            if (percent <= 20.0) return 0.0;
            if (percent > 80.0) {
                double t = (percent - 80.0) / (100.0 - 80.0);
                return 12.0 + (18.0 - 12.0) * t;
            }
            if (percent > 60.0) {
                double t = (percent - 60.0) / (80.0 - 60.0);
                return 6.0 + (8.0 - 6.0) * t;
            }
            if (percent <= 40.0) {
                double tt = (percent - 20.0) / (40.0 - 20.0);
                return 2.0 + (4.0 - 2.0) * Math.max(0.0, Math.min(1.0, tt));
            } else {
                double tt = (percent - 40.0) / (60.0 - 40.0);
                return 2.0 + (4.0 - 2.0) * Math.max(0.0, Math.min(1.0, tt));
            }
        }
    }

    /**
     * Base blur intensity (%): 0% below 60%, then linear up to 50% at 100% concussion.
     */
    private static double computeBaseBlurIntensityPercent(double percent) {
        if (percent < 60.0) return 0.0;
        // linear from 1% (at 60%) to 50% (at 100%)
        double t = (percent - 60.0) / (100.0 - 60.0); // value 0..1
        // Exactly 60% already gives 1%, not 0.
        return 1.0 + ((50.0 - 1.0) * t); // 1 ... 50
    }

    /**
     * Base camera sway intensity (%, 0..100) for the given concussion percent.
     * 0% below 50%; from 50% linear up to 100% at 100% concussion.
     */
    private static double computeBaseSwayIntensityPercent(double percent) {
        if (percent < 50.0) return 0.0;
        double t = (percent - 50.0) / (100.0 - 50.0); // 0..1
        // For example, 75% gives 50%.
        return 100.0 * t;
    }

    /**
     * Blur duration multiplier by explosion power (longer for strong explosions).
     */
    private static double computeBlurPowerMultiplier(double power) {
        double[][] pts = {
                {2.0, 1.0}, {5.0, 1.2}, {6.0, 1.4},
                {12.0, 1.8}, {13.0, 2.0}, {22.0, 2.3},
                {23.0, 2.7}, {50.0, 3.0}, {51.0, 3.2},
                {80.0, 5.0}, {120.0, 7.0}
        };
        // This uses the same points as computePowerMultiplier, so blur and deafness scale equally
        // with power while the tables match.
        double p = Math.max(pts[0][0], Math.min(pts[pts.length - 1][0], power));
        for (int i = 1; i < pts.length; i++) {
            double p0 = pts[i - 1][0], p1 = pts[i][0];
            if (p <= p1) {
                double m0 = pts[i - 1][1], m1 = pts[i][1];
                double t = (p - p0) / (p1 - p0);
                return m0 + (m1 - m0) * t;
            }
        }
        return pts[pts.length - 1][1];
    }
    // =========================================================================================
    // UI: HEARTBEAT INDICATOR
    // =========================================================================================

    /**
     * Current BPM, smoothly moved towards the target.
     */
    public static float currentBPM = 23.3f;
    private static double heartbeatCycleTimer = 0.0;
    private static float heartbeatVisualPulse = 0f;

    // Heart rate modifier from explosions (up to 200 BPM)
    private static float explosionBPMMod = 0f;

    private static float jumpBPMMod = 0f;
    /**
     * Holds the previous call's ground state for jump detection.
     */
    private static boolean wasOnGround = true;
    /**
     * Counts consecutive calls without movement and resets on any movement.
     */
    private static int idleTicks = 0;

    /**
     * These flags make each beat sound start once per cycle, although the beat spans many calls.
     */
    private static boolean lubTriggered = false;
    private static boolean dubTriggered = false;

    public static void renderHeartbeatHUD(class_332 ctx) {
        // The HUD is drawn only while blur is active, even though the BPM keeps changing
        // afterwards.
        if (Config.CLIENT.showHeartbeatHUD.get() && Blur.isActive()) {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            float bps = currentBPM / 60.0f;
            String text = String.format("%.2f bps (%.1f BPM)", bps, currentBPM);

            // x is the right edge, and the text width is subtracted at draw time so the text stays
            // right-aligned.
            int x = ctx.method_51421() - 10; // 10 px from the right edge
            int y = 10; // 10 px from the top edge

            // The colours are ARGB with full alpha. Below 30 BPM is green, below 50 is yellow, and
            // anything else is red.
            int color = 0xFFFF0000; // red by default
            if (currentBPM < 30.0f) color = 0xFF55FF55; // very low
            else if (currentBPM < 50.0f) color = 0xFFFFFF55; // low

            // Subtract the text width so the right edge stays in place
            ctx.method_51433(mc.field_1772, text, x - mc.field_1772.method_1727(text), y, color, false);
        }
    }

    public static float getCurrentHeartbeatVisual() {
        // Returns 0 when the option is off, whatever the simulator computed.
        if (!Config.CLIENT.enableHeartbeatPulse.get()) return 0f;
        return heartbeatVisualPulse;
    }

    // =========================================================================================
    // HEARTBEAT SIMULATOR
    // =========================================================================================

    public static void updateHeartbeat(class_746 player, float blurIntensity) {
        if (player == null) return;

        // Decay of the explosion and jump modifiers while blur is inactive
        if (!Blur.isActive()) {
            // At 0.98 per call the modifiers halve in about 34 calls. currentBPM closes 5% of the
            // gap to the resting 23.3 each call.
            explosionBPMMod *= 0.98f;
            jumpBPMMod *= 0.98f;
            currentBPM += (23.3f - currentBPM) * 0.05f; // Relaxes back to the resting rate

            // Full reset once everything has settled
            if (currentBPM < 24.0f && explosionBPMMod < 0.1f && jumpBPMMod < 0.1f) {
                currentBPM = 23.3f;
                explosionBPMMod = 0f;
                jumpBPMMod = 0f;
                heartbeatVisualPulse = 0f;
                return;
            }
        }

        // 23.3 is the resting rate, which matches the initial currentBPM and the relax target
        // above.
        float baseBPM = 23.3f;
        boolean isMoving = player.method_18798().method_37268() > 0.001;

        // Moving with method_5624() true gives 50, or 60 while not on ground. Other movement gives
        // 35.
        if (isMoving) {
            if (player.method_5624()) {
                baseBPM = 50.0f;
                if (!player.method_24828()) baseBPM = 60.0f;
            } else {
                baseBPM = 35.0f;
            }
        }

        // Low Health
        float healthPercent = player.method_6032() / player.method_6063();
        if (healthPercent < 0.1f) {
            baseBPM += 63.3f;
        } else if (healthPercent < 0.3f) {
            baseBPM += 43.3f;
        }

        // Jumps raise the heart rate
        if (!player.method_24828() && wasOnGround && isMoving) {
            // A jump is counted on the change from ground to air while moving. The fourth jump
            // brings the total to 13.2, and the fifth hits the 13.3 cap.
            jumpBPMMod = Math.min(13.3f, jumpBPMMod + 3.3f); // At most +13.3 BPM from all jumps together
        }
        wasOnGround = player.method_24828();
        // These decays run every call, on top of the stronger decay applied while blur is
        // inactive.
        jumpBPMMod *= 0.99f;

        // Decay of the explosion reaction
        explosionBPMMod *= 0.995f;

        // Fall distance
        if (player.field_6017 > 3.0f) {
            // For example, field_6017 at 5 adds 8.0. The 16.6 cap is reached at about 10.4.
            baseBPM += Math.min(16.6f, player.field_6017 * 1.6f);
        }

        // Out of air
        if (player.method_5669() <= 0) {
            baseBPM += 5.0f;
        }
        if (player.method_18276()) {
            baseBPM -= 3.3f;
        }

        // Slow idle drop
        if (!isMoving) {
            idleTicks++;
            if (idleTicks >= 60) {
                // baseBPM is rebuilt on every call, so this drop lowers the target on one call in
                // 60.
                baseBPM -= 1.6f;
                idleTicks = 0;
            }
        } else {
            idleTicks = 0;
        }

        // Sum everything up and clamp to the 20.0 - 130.0 BPM range
        float finalTarget = baseBPM + jumpBPMMod + explosionBPMMod;
        // For example, a base of 60 plus 13.3 from jumps plus 80 from explosions is 153.3, which
        // clamps to 130.
        finalTarget = Math.max(20.0f, Math.min(130.0f, finalTarget));

        // Rise faster than fall; faster still after an explosion or while blur is active
        if (finalTarget > currentBPM) {
            // For example, with a target of 100, current 40 and a speed of 0.40, the next value is
            // 64. Falling uses 0.04, so descent is ten times slower than the fast rise.
            float rampSpeed = (explosionBPMMod > 5.0f || Blur.isActive()) ? 0.40f : 0.15f;
            currentBPM += (finalTarget - currentBPM) * rampSpeed;
        }
        else {
            currentBPM += (finalTarget - currentBPM) * 0.04f;
        }

        // Advance the beat cycle in sync with the current BPM
        double cycleSeconds = 60.0 / Math.max(5.0f, currentBPM);
        // Each call moves the beat cycle on by 0.05 s, so beat timing matches real time only at 20
        // calls per second. At 60 BPM a cycle is 1.0 s, which is 20 calls.
        heartbeatCycleTimer += 0.05;
        if (heartbeatCycleTimer >= cycleSeconds) {
            // Subtracting instead of resetting keeps the overshoot, so cycles do not drift.
            // Clearing the flags allows one lub and one dub sound per cycle.
            heartbeatCycleTimer -= cycleSeconds;
            lubTriggered = false;
            dubTriggered = false;
        }

        double t = heartbeatCycleTimer;
        float pulse = 0f;

        // Cycle stages
        double lubEnd = cycleSeconds * 0.35; // end of the first beat
        double pause1End = cycleSeconds * 0.45; // end of the pause
        double dubEnd = cycleSeconds * 0.70; // end of the second beat

        // Between lubEnd and pause1End, and after dubEnd, pulse stays 0.
        if (t < lubEnd) {
            float s = (float) Math.sin((t / lubEnd) * Math.PI);
            pulse = (float) Math.pow(s, 1.2);

            // The flag is set even when no sound plays, so a beat is not replayed later in the
            // same cycle if blur rises mid-beat.
            if (!lubTriggered) {
                lubTriggered = true;
                if (blurIntensity >= 0.1f && Config.CLIENT.enableHeartbeatPulse.get()) {
                    try {
                        class_310 mc = class_310.method_1551();
                        if (mc != null) {
                            mc.method_1483().method_4873(class_1109.method_4757(ModSounds.HEART_LAB.get(), 1.0f, 100.0F));
                        }
                    } catch (Throwable ignored) {}
                }
            }
        }
        else if (t > pause1End && t < dubEnd) {
            // The second beat peaks at 70% of the first.
            float s = (float) Math.sin(((t - pause1End) / (dubEnd - pause1End)) * Math.PI);
            pulse = (float) Math.pow(s, 1.2) * 0.7f;

            if (!dubTriggered) {
                dubTriggered = true;
                if (blurIntensity >= 0.1f && Config.CLIENT.enableHeartbeatPulse.get()) {
                    try {
                        class_310 mc = class_310.method_1551();
                        if (mc != null) {
                            mc.method_1483().method_4873(class_1109.method_4757(ModSounds.HEART_DAB.get(), 1.0f, 100.0F));
                        }
                    } catch (Throwable ignored) {}
                }
            }
        }

        // Occasional irregular beat at very low health or after a strong explosion
        if (healthPercent < 0.05f || (explosionBPMMod > 80.0f && t < 2.0)) {
            // Each qualifying call has a 3% chance to skip 0.08 s ahead, shortening that beat. t
            // is always under 2 s above 30 BPM, so that part of the condition rarely limits.
            if (ThreadLocalRandom.current().nextDouble() < 0.03) {
                heartbeatCycleTimer += 0.08;
            }
        }

        // Scale visuals
        float pulseScale = 0.3f + (blurIntensity * 1.5f);
        // For example, blur intensity 0.2 gives a scale of 0.6, so a full beat yields a 0.6 pulse.
        heartbeatVisualPulse = pulse * pulseScale;
    }

}
