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

    /** Strength used by {@link #start(int)} (the blur test command). */
    private static final float DEFAULT_INTENSITY = 1.0f;
    /** How much the visual heartbeat pulse adds to the blur strength. */
    private static final float HEARTBEAT_PULSE_AMOUNT = 0.25f;

    private static final ConcussionFade FADE = new ConcussionFade();
    private static ShaderInstance shader;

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
        float strength = Math.max(0.0f, Math.min(1.0f, intensity));
        if (strength <= 0.0f) return;
        FADE.start(seconds, strength);
    }

    public static void stop() {
        FADE.stop();
    }

    public static boolean isActive() {
        return FADE.isActive();
    }

    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null && FADE.isActive()) {
            // Left the world: nothing left to blur
            stop();
        }
        FADE.tick();

        // The heartbeat follows the blur: it races while the blur is on and settles when it is gone
        ConcussionAudioEffect.updateHeartbeat(player, FADE.strength());
    }

    public static void render(RenderStage stage) {
        if (stage != RenderStage.HUD) return;
        if (!FADE.isActive() || shader == null) return;

        float strength = FADE.strength();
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
}
