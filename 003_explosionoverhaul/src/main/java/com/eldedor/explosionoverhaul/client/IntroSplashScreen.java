/*
 * Shows an intro animation on a black, letterboxed 16:9 screen while the intro music and boom
 * play, then moves on to EldedorSplashScreen. init builds the sprite-sheet animator once and
 * starts the music. tick advances both by wall-clock time and switches screens when the last frame
 * is reached. Escape or any mouse click skips ahead. Removing the screen closes the animator and
 * stops only the boom, leaving the music playing.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class IntroSplashScreen extends Screen {

    private static final ResourceLocation SPRITE_SHEET = ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "intro_gui/screen.png");

    /**
     * A 14 × 14 sheet of 1280 × 720 frames, of which 196 play at 24 fps, about 8.2 seconds.
     */
    private static final int FRAME_WIDTH = 1280;
    private static final int FRAME_HEIGHT = 720;
    private static final int COLUMNS = 14;
    private static final int ROWS = 14;
    private static final int TOTAL_FRAMES = 196;
    private static final int FPS = 24;

    private SpriteSheetAnimator animator;
    private IntroMusicManager musicManager;
    private long lastFrameTime = System.currentTimeMillis();

    private boolean animationFinished = false;

    public IntroSplashScreen() {
        super(Component.literal("Intro"));
    }

    @Override
    protected void init() {
        super.init();

        // init runs again when the window is resized, so the animator is built only once; the
        // music manager's start ignores repeat calls.
        if (animator == null) {
            animator = new SpriteSheetAnimator(
                    SPRITE_SHEET,
                    FRAME_WIDTH, FRAME_HEIGHT,
                    COLUMNS, ROWS,
                    TOTAL_FRAMES, FPS
            );

            animator.load();
            animator.play();
        }

        musicManager = IntroMusicManager.getInstance();
        musicManager.start();
    }

    @Override
    public void tick() {
        super.tick();

        // Wall-clock delta since the previous tick, or since construction on the first tick.
        long currentTime = System.currentTimeMillis();
        float deltaTime = (currentTime - lastFrameTime) / 1000.0f;
        lastFrameTime = currentTime;

        if (animator != null) {
            animator.tick(deltaTime);

            // animationFinished makes the switch happen only once, even while the animator stays
            // on its last frame.
            if (animator.hasReachedLastFrame() && !animationFinished) {
                animationFinished = true;
                transitionToFirstTimeScreen();
            }
        }

        if (musicManager != null) {
            // IntroMusicTickHandler also ticks the manager on each client tick, so while this
            // screen is open the manager is ticked from both places.
            musicManager.tick(deltaTime);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xFF000000);

        if (animator == null) return;

        ResourceLocation texture = animator.getTextureLocation();
        if (texture == null) return;

        // Fits the 16:9 frame inside the screen. Example: 2560 × 1080 has ratio 2.37, which is
        // wider, so the frame is 1920 × 1080 at x = 320. A 1280 × 1024 screen instead gets 1280 ×
        // 720 at y = 152.
        float targetAspectRatio = 16.0f / 9.0f;
        float screenAspectRatio = (float) this.width / (float) this.height;

        int displayWidth, displayHeight;

        if (screenAspectRatio > targetAspectRatio) {
            displayHeight = this.height;
            displayWidth = (int) (displayHeight * targetAspectRatio);
        } else {
            displayWidth = this.width;
            displayHeight = (int) (displayWidth / targetAspectRatio);
        }

        int x = (this.width - displayWidth) / 2;
        int y = (this.height - displayHeight) / 2;

        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Scales the whole 1280 × 720 texture into the display rectangle.
        graphics.blit(texture, x, y, displayWidth, displayHeight,
                0, 0, FRAME_WIDTH, FRAME_HEIGHT,
                FRAME_WIDTH, FRAME_HEIGHT);

        graphics.flush();
        RenderSystem.disableBlend();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is GLFW's Escape key code; Escape skips to the next screen instead of just closing
        // this one.
        if (keyCode == 256) {
            skipToNext();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any mouse button skips.
        skipToNext();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing behind this screen.
        return false;
    }

    @Override
    public void removed() {
        // Releases the animator and silences the boom; the intro music is left to the music
        // manager.
        super.removed();
        if (animator != null) {
            animator.close();
            animator = null;
        }
        if (musicManager != null) {
            musicManager.stopBoomSound();
        }
    }

    private void skipToNext() {
        animationFinished = true;
        transitionToFirstTimeScreen();
    }

    /**
     * Opens EldedorSplashScreen. When the current screen is not the title screen, the switch is
     * queued with execute on the client thread; otherwise it happens immediately.
     */
    private void transitionToFirstTimeScreen() {
        Minecraft mc = Minecraft.getInstance();
        if (!(mc.screen instanceof TitleScreen)) {
            mc.execute(() -> {
                if (mc.screen instanceof TitleScreen) {
                    mc.setScreen(new EldedorSplashScreen());
                } else {
                    mc.setScreen(new EldedorSplashScreen());
                }
            });
        } else {
            mc.setScreen(new EldedorSplashScreen());
        }
    }
}
