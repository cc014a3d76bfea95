package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Ефект "контузії": плавне приглушення і тимчасова тиша після вибуху.
 * Інваріанти:
 *  - Гучність ніколи не падає нижче базової * (1-intensity).
 *  - Перехід у тишу = згасання до minGain з кривою easeOutQuad.
 *  - Відновлення з тиші = м'яка S-крива в бік базової гучності.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "explosionoverhaul", value = Dist.CLIENT)
public class DeafnessConcussionEffect {

    /**
     * Phases run in order: DELAY, FADE_IN, SILENT, FADE_OUT, then NONE.
     */
    private enum Phase { NONE, DELAY, FADE_IN, SILENT, FADE_OUT }

    /**
     * Durations are in client ticks at 20 per second. A phase reads its value only when it starts.
     */
    public static int DELAY_TICKS = 3;
    public static int FADE_TO_SILENT_TICKS = 5;
    public static int FADE_FROM_SILENT_TICKS = 100;

    private static Phase phase = Phase.NONE;
    private static int ticksInPhase = 0;
    private static int phaseTicksTotal = 0;
    private static int silentTicks = 0;

    private static float currentIntensity = 0f;
    private static float lastIntensity = 0f;

    public static boolean debugShowChat = false;

    /**
     * Головний керуючий флаг.
     * volatile гарантує, що зміни побачить клієнтський тік гри.
     */
    public static volatile boolean enabled = true;

    /**
     * Старт ефекту "контузії".
     * @param intensity 0.0-1.0
     * @param silentSeconds тривалість тиші
     * @param effectivePercent відсоток "ефективної дальності"
     * @param visibility опис видимості
     * @param intensityPercent вхідна сила контузії в %
     * @return true, якщо ефект реально стартував
     */
    public static boolean start(float intensity, double silentSeconds, double effectivePercent, String visibility, int intensityPercent) {

        if (!FMLEnvironment.dist.isClient()) return false;
        if (!enabled) return false;

        // 1. Визначення ефективної інтенсивності
        float effectiveIntensity = Config.CLIENT.enableDeafness.get() ? intensity : 0.001f;
        // Zero or negative intensity does not start the effect.
        if (effectiveIntensity < 0.0001f) return false;

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null || mc.player == null || mc.options == null) return false;

        // 3. Наповнення ефекту або його достроковий старт
        if (phase != Phase.NONE) {
            // Ефект вже активний: підсилюємо і продовжуємо
            currentIntensity = Math.min(1.0f, currentIntensity + effectiveIntensity);

            // Silence is capped at 2000 ticks, which is 100 seconds.
            silentTicks = Math.min(2000, silentTicks + (int) Math.round(silentSeconds * 20));

            if (phase != Phase.SILENT) {
                // Плавно перенапрямлюємо до тиші
                phase = Phase.FADE_IN;
                ticksInPhase = 0;
                phaseTicksTotal = FADE_TO_SILENT_TICKS;
            }
        } else {
            // Новий старт
            currentIntensity = effectiveIntensity;
            // For example, 2.5 seconds becomes 50 ticks, and a negative value becomes 0.
            silentTicks = Math.max(0, (int) Math.round(silentSeconds * 20));

            phase = Phase.DELAY;
            ticksInPhase = 0;
            phaseTicksTotal = DELAY_TICKS;
        }

        lastIntensity = currentIntensity;

        // 4. Відображаємо інформацію про поточну інтенсивність і тривалість
        if (debugShowChat && mc.player != null) {
            String msg = String.format(
                    "Потужність контузії %.1f%% (%s) — Сила скручування %d%%, Час скручування %.1f сек",
                    effectivePercent, visibility, intensityPercent, silentSeconds
            );
            mc.player.displayClientMessage(Component.literal(msg).withStyle(ChatFormatting.WHITE), false);
        }

        return true;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (phase == Phase.NONE) return;
        var mc = Minecraft.getInstance();
        if (mc == null || mc.options == null) {
            resetVolume();
            return;
        }
        // While paused, no ticks pass and the current gain is held.
        if (mc.isPaused()) return;

        ticksInPhase++;

        // Обчислення прогресу в межах поточної фази
        double t = Math.min(1.0, (double) ticksInPhase / phaseTicksTotal);

        switch (phase) {
            case DELAY -> {
                // Пауза перед початком приглушення
                if (ticksInPhase >= phaseTicksTotal)
                    nextPhase(Phase.FADE_IN, FADE_TO_SILENT_TICKS);
            }
            case FADE_IN -> {
                // Плавний перехід до тиші: згасання до minGain
                var minGain = 1.0 - currentIntensity;
                double kFade = easeOutQuad(t);
                // For example, at t = 0.4 the ease gives 0.64, so gain is 1 − 0.7·0.64 = 0.552.
                double gain = lerp(1.0, minGain, kFade);
                applyMasterVolume(mc, gain);
                if (ticksInPhase >= phaseTicksTotal)
                    nextPhase(Phase.SILENT, silentTicks);
            }
            case SILENT -> {
                // Фіксована тиша на silentTicks
                var minGain = 1.0 - currentIntensity;
                applyMasterVolume(mc, minGain);
                if (ticksInPhase >= phaseTicksTotal)
                    nextPhase(Phase.FADE_OUT, FADE_FROM_SILENT_TICKS);
            }
            case FADE_OUT -> {
                // М'яке повернення вздовж S-кривої
                var minGain = 1.0 - currentIntensity;
                // The S-curve gives 0.125 at t = 0.25 and 0.875 at t = 0.75.
                double kIn = easeInOutQuad(t);
                double gain = lerp(minGain, 1.0, kIn);
                applyMasterVolume(mc, gain);
                if (ticksInPhase >= phaseTicksTotal)
                    stop();
            }
        }
    }

    private static void nextPhase(Phase next, int durationTicks) {
        phase = next;
        ticksInPhase = 0;
        phaseTicksTotal = durationTicks;
    }

    /** Гасить ефект і повертає базову гучність, не змінюючи слайдер у настройках. */
    public static void stop() {
        // Restores gain 1.0 even when no phase is running.
        resetVolume(); // завжди повертаємо базову гучність навіть для вимкненого ефекту
        phase = Phase.NONE;
        ticksInPhase = 0;
        phaseTicksTotal = 0;
        lastIntensity = 0f;
    }

    public static boolean isActive() {
        return phase != Phase.NONE;
    }

    private static void resetVolume() {
        LowPassConcussionEffect.setDeafnessGain(1.0f);
    }

    private static void applyMasterVolume(Minecraft mc, double volume) {
        // Гучність передається як коефіцієнт ефекту, налаштування гри не змінюються
        float clamped = (float) Math.max(0.0, Math.min(1.0, volume));
        LowPassConcussionEffect.setDeafnessGain(clamped);
    }

    // Допоміжні функції

    // Лінійна інтерполяція
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    // Плавний старт: чим ближче до 1, тим повільніше "входимо" в тишу.
    private static double easeOutQuad(double t) {
        return 1 - (1 - t) * (1 - t);
    }

    // S-устойчиве повернення, щоб уникнути різкого кінця.
    private static double easeInOutQuad(double t) {
        return t < 0.5 ? 2 * t * t : 1 - Math.pow(-2 * t + 2, 2) / 2;
    }

}
