package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.eldedor.explosionoverhaul.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Concussion screen blur: a timed full-screen blur that fades in, holds and fades out,
 * drawn through the {@code explosionoverhaul:blur} core shader.
 *
 * The blur strength (0..1) goes to the shader as the alpha of ColorModulator (set through
 * {@link RenderSystem#setShaderColor}); the shader scales its blur radius by it.
 * Its client tick also drives the heartbeat of {@link ConcussionAudioEffect}.
 */
@OnlyIn(Dist.CLIENT)
public class Blur {

    /** The render pass the blur is drawn in. */
    public enum RenderStage { HUD }

    private static final int FADE_IN_TICKS = 10;
    private static final int FADE_OUT_TICKS = 100;
    /** Strength used by {@link #start(int)} (the blur test command). */
    private static final float DEFAULT_INTENSITY = 1.0f;
    /** How much the visual heartbeat pulse adds to the blur strength. */
    private static final float HEARTBEAT_PULSE_AMOUNT = 0.25f;

    private enum Phase { IDLE, FADE_IN, HOLD, FADE_OUT }

    private static ShaderInstance shader;

    private static Phase phase = Phase.IDLE;
    private static int ticksInPhase = 0;
    private static int holdTicksLeft = 0;
    private static float targetIntensity = 0.0f;
    private static float fadeFrom = 0.0f;
    private static float currentStrength = 0.0f;

    /** Called when the core shader is (re)loaded (RegisterShadersEvent). */
    public static void setShader(ShaderInstance shaderInstance) {
        shader = shaderInstance;
    }

    public static void start(int seconds) {
        start(seconds, DEFAULT_INTENSITY);
    }

    /**
     * Starts the blur, or strengthens and extends the running one.
     *
     * @param seconds   how long the blur holds at full strength (fade in and out come on top)
     * @param intensity blur strength, 0..1
     */
    public static void start(int seconds, float intensity) {
        int holdTicks = Math.max(1, Math.min(600, seconds)) * 20;
        float strength = Math.max(0.0f, Math.min(1.0f, intensity));
        if (strength <= 0.0f) return;

        if (phase == Phase.IDLE) {
            targetIntensity = strength;
            holdTicksLeft = holdTicks;
            enterFadeIn();
            return;
        }

        holdTicksLeft = Math.max(holdTicksLeft, holdTicks);
        if (strength > targetIntensity) {
            targetIntensity = strength;
            enterFadeIn();
        } else if (phase == Phase.FADE_OUT) {
            // Fading out: come back up to the running strength
            enterFadeIn();
        }
    }

    public static void stop() {
        phase = Phase.IDLE;
        ticksInPhase = 0;
        holdTicksLeft = 0;
        targetIntensity = 0.0f;
        fadeFrom = 0.0f;
        currentStrength = 0.0f;
    }

    public static boolean isActive() {
        return phase != Phase.IDLE;
    }

    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null && phase != Phase.IDLE) {
            // Left the world: nothing left to blur
            stop();
        }

        if (phase != Phase.IDLE) {
            ticksInPhase++;
            switch (phase) {
                case FADE_IN -> {
                    float t = Math.min(1.0f, (float) ticksInPhase / FADE_IN_TICKS);
                    currentStrength = lerp(fadeFrom, targetIntensity, easeOutQuad(t));
                    if (ticksInPhase >= FADE_IN_TICKS) {
                        currentStrength = targetIntensity;
                        phase = Phase.HOLD;
                        ticksInPhase = 0;
                    }
                }
                case HOLD -> {
                    currentStrength = targetIntensity;
                    holdTicksLeft--;
                    if (holdTicksLeft <= 0) {
                        holdTicksLeft = 0;
                        fadeFrom = currentStrength;
                        phase = Phase.FADE_OUT;
                        ticksInPhase = 0;
                    }
                }
                case FADE_OUT -> {
                    float t = Math.min(1.0f, (float) ticksInPhase / FADE_OUT_TICKS);
                    currentStrength = lerp(fadeFrom, 0.0f, easeInQuad(t));
                    if (ticksInPhase >= FADE_OUT_TICKS) {
                        stop();
                    }
                }
                default -> { /* no-op */ }
            }
        }

        // The heartbeat follows the blur: it races while the blur is on and settles when it is gone
        ConcussionAudioEffect.updateHeartbeat(player, currentStrength);
    }

    public static void render(RenderStage stage) {
        if (stage != RenderStage.HUD) return;
        if (phase == Phase.IDLE || shader == null) return;

        float strength = currentStrength;
        if (Config.CLIENT.enableHeartbeatPulse.get()) {
            strength *= 1.0f + HEARTBEAT_PULSE_AMOUNT * ConcussionAudioEffect.getCurrentHeartbeatVisual();
        }
        strength = Math.max(0.0f, Math.min(1.0f, strength));
        if (strength <= 0.001f) return;

        Minecraft mc = Minecraft.getInstance();
        float width = mc.getWindow().getGuiScaledWidth();
        float height = mc.getWindow().getGuiScaledHeight();
        RenderTarget screen = mc.getMainRenderTarget();

        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, screen.getColorTextureId());
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, strength);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        // Full-screen quad in GUI coordinates; the framebuffer texture is upside down (v = 1 at the top)
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        buffer.addVertex(0.0f, height, 0.0f).setUv(0.0f, 0.0f);
        buffer.addVertex(width, height, 0.0f).setUv(1.0f, 0.0f);
        buffer.addVertex(width, 0.0f, 0.0f).setUv(1.0f, 1.0f);
        buffer.addVertex(0.0f, 0.0f, 0.0f).setUv(0.0f, 1.0f);
        BufferUploader.drawWithShader(buffer.buildOrThrow());

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    private static void enterFadeIn() {
        fadeFrom = currentStrength;
        phase = Phase.FADE_IN;
        ticksInPhase = 0;
    }

    // Math helpers
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    private static float easeOutQuad(float t) { return 1f - (1f - t) * (1f - t); }
    private static float easeInQuad(float t) { return t * t; }
}
