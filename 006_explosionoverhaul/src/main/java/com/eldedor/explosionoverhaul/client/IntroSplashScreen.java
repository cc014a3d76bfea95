package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Plays the intro sprite sheet animation; closes the animator when removed to prevent resource leaks
 */
public class IntroSplashScreen extends Screen {

    // Sprite sheet configuration
    private static final ResourceLocation SPRITE_SHEET = ResourceLocation.fromNamespaceAndPath(
            "explosionoverhaul",
            "intro_gui/screen.png"
    );

    /**
     * A 14 x 14 grid holds the 196 frames of 1280x720. At 24 fps the animation lasts about 8.2
     * seconds.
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

        // Initialize the sprite sheet animator
        if (animator == null) {
            // init() runs again on every resize. The null check keeps a single animator, and
            // start() ignores repeats while music is playing.
            animator = new SpriteSheetAnimator(
                    SPRITE_SHEET,
                    FRAME_WIDTH,
                    FRAME_HEIGHT,
                    COLUMNS,
                    ROWS,
                    TOTAL_FRAMES,
                    FPS
            );

            animator.load();
            animator.play();
        }

        // Start intro music
        musicManager = IntroMusicManager.getInstance();
        musicManager.start();
    }

    @Override
    public void tick() {
        super.tick();

        // Update animation
        long currentTime = System.currentTimeMillis();
        // Wall-clock delta, so playback follows real time rather than the 20 Hz tick count.
        float deltaTime = (currentTime - lastFrameTime) / 1000.0f;
        lastFrameTime = currentTime;

        if (animator != null) {
            animator.tick(deltaTime);

            // Check if animation finished (196 frames, indices 0-195)
            if (animator.getCurrentFrame() >= 195 && !animationFinished) {
                // Index 195 is the last frame. The flag makes the transition fire only once, even
                // if the frame stays at 195.
                animationFinished = true;
                transitionToFirstTimeScreen();
            }
        }

        // Update music manager for fade-out effects
        if (musicManager != null) {
            // The music manager is also ticked by IntroMusicTickHandler, so it advances twice per
            // tick while this screen is open.
            musicManager.tick(deltaTime);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fill background with black
        graphics.fill(0, 0, this.width, this.height, 0xFF000000);

        // Get the animator's current texture
        if (animator == null) return;

        ResourceLocation texture = animator.getTextureLocation();
        if (texture == null) return;

        // Calculate scaled dimensions to fit screen while maintaining aspect ratio
        float targetAspectRatio = 16.0f / 9.0f; // 1.7777777778
        // On 1920x1080 the ratios match and the image fills the screen. On 2560x1080 it is drawn
        // 1920 wide at x = 320.
        float screenAspectRatio = (float) this.width / this.height;

        int displayWidth, displayHeight;

        if (screenAspectRatio > targetAspectRatio) {
            // Screen is wider than target, fit to height
            displayHeight = this.height;
            displayWidth = (int)(displayHeight * targetAspectRatio);
        } else {
            // Screen is taller than target, fit to width
            displayWidth = this.width;
            displayHeight = (int)(displayWidth / targetAspectRatio);
        }

        // Center the scaled image
        int x = (this.width - displayWidth) / 2;
        int y = (this.height - displayHeight) / 2;

        // Set up rendering
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Render current frame from sprite sheet
        graphics.blit(
                texture,
                x, y,                   // Centered screen position
                displayWidth, displayHeight, // Scaled size to fit screen
                0.0f, 0.0f,            // Starting UV in texture
                FRAME_WIDTH,    // Single frame width in texture
                FRAME_HEIGHT,   // Single frame height in texture
                FRAME_WIDTH,   // Full sprite sheet width
                FRAME_HEIGHT   // Full sprite sheet height
        );

        RenderSystem.disableBlend();
    }

    /**
     * Allows ESC handling for this screen
     */
    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    /**
     * ESC skips to the next screen
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW Escape key. Handling it here means super never closes the screen on ESC,
        // so ESC goes to the next screen instead.
        if (keyCode == 256) { // ESC
            skipToNext();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Allow clicking to skip
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any mouse button skips the intro.
        skipToNext();
        return true;
    }

    /**
     * Prevents automatic pausing when in singleplayer
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        // Runs when this screen is replaced. The animator is closed and nulled so tick and render
        // skip it, while the intro music keeps playing.
        super.removed();

        // Close the texture animator to free memory
        if (animator != null) {
            animator.close();
            animator = null;
        }

        // Only the boom sound is stopped here - the music continues into the next screen
        if (musicManager != null) {
            musicManager.stopBoomSound();
        }
    }

    private void skipToNext() {
        // Setting the flag stops tick() from triggering a second transition after a skip.
        animationFinished = true;
        transitionToFirstTimeScreen();
    }

    /**
     * Every path ends on EldedorSplashScreen. When the current screen is not a TitleScreen, the
     * switch is deferred to the main thread through mc.execute.
     */
    private void transitionToFirstTimeScreen() {
        Minecraft mc = Minecraft.getInstance();

        // Switch directly when on the title screen
        if (!(mc.screen instanceof TitleScreen)) {
            // Otherwise queue the transition on the main thread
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
