package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;
import com.eldedor.explosionoverhaul.ModSounds;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_437;
import net.minecraft.class_5819;
import net.minecraft.class_757;

/**
 * Splash screen that plays the intro logo animation
 */
public class EldedorSplashScreen extends class_437 {

    /**
     * The sheet is split into frames of FRAME_WIDTH x FRAME_HEIGHT on a COLUMNS x ROWS grid. 12 x
     * 12 gives 144 cells, but only the first TOTAL_FRAMES (126) are played.
     */
    private static final class_2960 SPRITE_SHEET = new class_2960(
            "explosionoverhaul",
            "intro_gui/kestrel_screen.png");

    private static final int FRAME_WIDTH = 1280;
    private static final int FRAME_HEIGHT = 720;
    private static final int COLUMNS = 12;
    private static final int ROWS = 12;
    private static final int TOTAL_FRAMES = 126;
    private static final int FPS = 24;

    private SpriteSheetAnimator animator;
    private boolean animationFinished = false;
    /**
     * Set when the screen is constructed, so the first delta also covers the time until the first
     * tick.
     */
    private long lastFrameTime = System.currentTimeMillis();

    // Sound instance used for the intro explosion
    private class_1109 boomSoundInstance;

    public EldedorSplashScreen() {
        super(class_2561.method_43470("Kestrel Intro"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Initialize sprite sheet animator
        animator = new SpriteSheetAnimator(SPRITE_SHEET, FRAME_WIDTH, FRAME_HEIGHT, COLUMNS, ROWS, TOTAL_FRAMES, FPS);
        animator.load();
        animator.play();

        // Play the intro explosion sound
        try {
            // Any failure while building or playing the sound is only logged, and the animation
            // still runs.
            class_1144 soundManager = class_310.method_1551().method_1483();
            this.boomSoundInstance = new class_1109(
                    ModSounds.INTRO_BOOM_2.get().method_14833(),
                    class_3419.field_15250,
                    1.0f,
                    1.0f,
                    class_5819.method_43047(),
                    false,
                    0,
                    class_1113.class_1114.field_5478,
                    0.0D, 0.0D, 0.0D,
                    true);
            soundManager.method_4873(this.boomSoundInstance);
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to play intro_boom_2: {}", e.toString());
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();

        // Calculate delta time
        long currentTime = System.currentTimeMillis();
        float deltaTime = (currentTime - lastFrameTime) / 1000.0f;
        lastFrameTime = currentTime;

        // Update animation
        if (animator != null) {
            // The animator advances at most one frame per call, so the real playback rate is the
            // lower of FPS and how often this method runs.
            animator.tick(deltaTime);

            // Check if animation finished (last frame is TOTAL_FRAMES - 1 = 125)
            if (!animationFinished && animator.getCurrentFrame() >= TOTAL_FRAMES - 1) {
                animationFinished = true;
                transitionToFirstTimeScreen();
            }
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Draw black background
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF000000);

        if (animator == null)
            return;

        // Get texture location
        class_2960 texture = animator.getTextureLocation();
        if (texture == null)
            return;

        // Calculate scaled dimensions to fit screen while maintaining aspect ratio
        float targetAspectRatio = 16.0f / 9.0f;
        float screenAspectRatio = (float) this.field_22789 / (float) this.field_22790;

        int displayWidth, displayHeight;

        if (screenAspectRatio > targetAspectRatio) {
            // Screen is wider than target - fit to height
            displayHeight = this.field_22790;
            displayWidth = (int) (displayHeight * targetAspectRatio);
        } else {
            // Screen is narrower than target - fit to width
            displayWidth = this.field_22789;
            displayHeight = (int) (displayWidth / targetAspectRatio);
        }

        // Center the image on screen
        int x = (this.field_22789 - displayWidth) / 2;
        int y = (this.field_22790 - displayHeight) / 2;

        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Draw the current frame from the spritesheet, scaled to fit screen
        // Using blit with explicit source width/height and scaled destination
        graphics.method_25293(texture, x, y, displayWidth, displayHeight, 0.0F, 0.0F, 1280, 720, 1280, 720);

        RenderSystem.disableBlend();
    }

    @Override
    public boolean method_25422() {
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Skip animation on ESC
        if (keyCode == 256) { // ESC
            skipToNext();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Skip animation on any mouse click
        skipToNext();
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        // Releases the animator's images and stops the boom sound. Stopping is tried even if
        // playing it failed, and errors are only logged.
        super.method_25432();

        // Clean up animator
        if (animator != null) {
            animator.close();
        }
        // Stop the intro explosion sound if it exists
        if (this.boomSoundInstance != null) {
            try {
                class_310.method_1551().method_1483().method_4870(this.boomSoundInstance);
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to stop intro_boom_2: {}", e.toString());
            }
        }
    }

    private void skipToNext() {
        animationFinished = true;
        transitionToFirstTimeScreen();
    }

    private void transitionToFirstTimeScreen() {
        class_310 mc = class_310.method_1551();
        // Each call builds a fresh GuideSlidesScreen.
        mc.method_1507(new GuideSlidesScreen());
    }
}
