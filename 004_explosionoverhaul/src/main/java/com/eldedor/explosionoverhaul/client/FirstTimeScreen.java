/*
 * Runs a full-screen first-launch setup in which the player picks an explosion particle mode and
 * then, for the two realistic modes, a glow texture quality, writing both into Config before
 * switching to a new class_442 screen. The ScreenState field drives a two-step flow: CHOOSING_MODE
 * and CHOOSING_STYLE each have their own box layout, sprite-sheet animators and click targets.
 * Both states share one particle background, hover scales and a cross-fade. Clicks only set flags;
 * the tick method advances every timer, swaps state at the cross-fade midpoint and ends the screen
 * once the fade-out and the intro music fade have both finished.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;
import com.eldedor.explosionoverhaul.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5819;

public class FirstTimeScreen extends class_437 {
    private enum ScreenState {
        CHOOSING_MODE,
        CHOOSING_STYLE,
        FADING_OUT
    }

    /**
     * Resource locations of the sprite sheets behind each choice box; the three mode boxes use the
     * first three, and the style boxes use the last two.
     */
    private static final class_2960 SPRITE_REALISTIC = new class_2960("explosionoverhaul", "intro_gui/gui_screen_1.png");
    private static final class_2960 SPRITE_VANILLA = new class_2960("explosionoverhaul", "intro_gui/gui_screen_2.png");
    private static final class_2960 SPRITE_REALISTIC_2 = new class_2960("explosionoverhaul", "intro_gui/gui_screen_3.png");
    private static final class_2960 SPRITE_STYLE_256 = new class_2960("explosionoverhaul", "intro_gui/gui_screen_1.png");
    private static final class_2960 SPRITE_STYLE_64 = new class_2960("explosionoverhaul", "intro_gui/gui_screen_4.png");

    /**
     * Grid and timing values handed unchanged to every SpriteSheetAnimator built in method_25426,
     * so all five boxes share one frame size, layout and playback rate.
     */
    private static final int FRAME_WIDTH = 854;
    private static final int FRAME_HEIGHT = 480;
    private static final int COLUMNS = 10;
    private static final int ROWS = 10;
    private static final int TOTAL_FRAMES = 61;
    private static final int FPS = 15;

    // Color palette
    private static final int COLOR_BG = 0xFF0D0D0D;

    // Orange/Peach accents
    private static final int COLOR_ACCENT_ORANGE = 0xFFF28B0C; // Bright orange
    private static final int COLOR_ACCENT_RED = 0xFFBF2424; // Red
    private static final int COLOR_ACCENT_ROSE = 0xFFD9665B; // Pink/rose
    private static final int COLOR_ACCENT_DARK_RED = 0xFF591515; // Dark red/brown

    /**
     * Starts in CHOOSING_MODE and is only changed at the midpoint of a cross-fade in method_25393,
     * right before method_25426 rebuilds the layout for the new state.
     */
    private ScreenState currentState = ScreenState.CHOOSING_MODE;
    /**
     * Holds the mode picked on the first step until a style box is clicked, which writes it into
     * Config; it stays null for VANILA, which is saved directly, and goBack clears it.
     */
    private Config.Client.ParticleRenderMode selectedRenderMode = null;

    // Sprite sheet animations
    private SpriteSheetAnimator realisticAnimator;
    /**
     * Only the animators of the current state are created and ticked; the others keep their last
     * instances, which are closed at a state switch or in cleanupAnimators.
     */
    private SpriteSheetAnimator vanillaAnimator;
    private SpriteSheetAnimator realistic2Animator;
    private SpriteSheetAnimator style256Animator;
    private SpriteSheetAnimator style64Animator;

    /**
     * Makes the midpoint state switch run once per cross-fade, since every tick past the midpoint
     * lands in the same branch; it is cleared again when the cross-fade ends.
     */
    private boolean shouldSwitchState = false;
    /**
     * Written only in the midpoint branch of method_25393, which derives it from currentState, so
     * a single cross-fade toggles mode and style selection either way.
     */
    private ScreenState nextState = ScreenState.CHOOSING_MODE;

    // First screen box positions
    private int leftBoxX, leftBoxY, leftBoxW, leftBoxH;
    /**
     * Hit boxes in screen pixels, recomputed by method_25426 for each state; in CHOOSING_STYLE the
     * bottom box is zeroed and ignored by both hover checks and clicks.
     */
    private int rightBoxX, rightBoxY, rightBoxW, rightBoxH;
    private int bottomBoxX, bottomBoxY, bottomBoxW, bottomBoxH;

    // Back button on the second screen
    private int backButtonX, backButtonY, backButtonW, backButtonH;
    /**
     * Back-button geometry is only set while CHOOSING_STYLE is laid out and is only read in that
     * state.
     */
    private boolean backButtonHovered = false;
    private float backButtonScale = 1.0f;

    // Button scale smooth animation
    private float leftHoverScale = 1.0f;
    /**
     * Per-box scales fed to method_16439 each tick with a target of HOVER_SCALE_TARGET while
     * hovered and 1.0 otherwise, so the enlargement spreads over several ticks.
     */
    private float rightHoverScale = 1.0f;
    private float bottomHoverScale = 1.0f;
    private static final float HOVER_SCALE_TARGET = 1.05f;
    private static final float SCALE_SPEED = 0.15f;

    // hover state
    private boolean leftHovered = false;
    /**
     * Hover flags are rewritten during rendering, and the previous values are kept there to detect
     * a hover starting or ending, which restarts or resets the matching animator.
     */
    private boolean rightHovered = false;
    private boolean bottomHovered = false;

    // timing
    private long lastFrameTime = System.currentTimeMillis();

    /**
     * Cross-fade run by the box choices and goBack: transitionAlpha falls from 1 to 0 over the
     * first 0.4 seconds, the state is swapped, then it rises back to 1 over the next 0.4 seconds.
     */
    private float transitionAlpha = 1.0f;
    private boolean isTransitioning = false;
    private static final float TRANSITION_DURATION = 0.8f; // 0.8 secs
    private float transitionTime = 0.0f;

    /**
     * Background effect particles, all created from the shared random; expired or far off-screen
     * ones are removed each tick and new ones are spawned at random.
     */
    private List<BackgroundParticle> particles = new ArrayList<>();
    private class_5819 random = class_5819.method_43047();
    private float backgroundTime = 0;

    // audio manager
    private IntroMusicManager musicManager;

    /**
     * Whole-screen fade: screenAlpha eases from 0 to 1 over five seconds after each method_25426,
     * and from its captured value down to 0 over three seconds once a final choice is saved.
     */
    private static final float FADE_IN_DURATION = 5.0f;
    private static final float FADE_OUT_DURATION = 3.0f;
    private float fadeTime = 0.0f;
    private boolean fadingIn = true;
    private boolean fadingOut = false;
    private float screenAlpha = 0.0f;

    /**
     * Alpha at the moment the fade-out began, so a fade-out that interrupts an unfinished fade-in
     * starts from the partial value instead of jumping to full.
     */
    private float fadeOutStartAlpha = 1.0f;

    // fade out time tracking (for force-close fallback)
    private long fadeOutStartMillis = -1L;
    /**
     * Wall-clock start of the fade-out, -1 when not fading out; with the buffer the screen is
     * forced shut 3000 + 2000 = 5000 ms after the choice even if the music never reports that its
     * fade has ended.
     */
    private static final long FORCE_CLOSE_BUFFER_MS = 2000L; // 2 seconds buffer after fade out completes

    public FirstTimeScreen() {
        super(class_2561.method_43470("First Time Setup"));
    }

    /**
     * Resets the fade-in and hover flags, builds and loads the animators of the current state, and
     * lays out the boxes from the screen size. The tick method also calls it after each state
     * switch, so every switch fades the whole screen in again from alpha 0. Each call appends 63
     * more particles to the existing list.
     */
    @Override
    protected void method_25426() {
        super.method_25426();

        this.fadingIn = true;
        this.fadingOut = false;
        this.fadeTime = 0.0f;
        this.screenAlpha = 0.0f;
        lastFrameTime = System.currentTimeMillis();

        leftHovered = false;
        rightHovered = false;
        bottomHovered = false;
        backButtonHovered = false;
        backButtonScale = 1.0f;

        // Get music manager instance
        musicManager = IntroMusicManager.getInstance();

        // Load animations
        if (currentState == ScreenState.CHOOSING_MODE) {
            // Animators are created and loaded per state, and the tick method closes the outgoing
            // state's set before calling here again.
            realisticAnimator = new SpriteSheetAnimator(SPRITE_REALISTIC, FRAME_WIDTH, FRAME_HEIGHT, COLUMNS, ROWS, TOTAL_FRAMES, FPS);
            vanillaAnimator = new SpriteSheetAnimator(SPRITE_VANILLA, FRAME_WIDTH, FRAME_HEIGHT, COLUMNS, ROWS, TOTAL_FRAMES, FPS);
            realistic2Animator = new SpriteSheetAnimator(SPRITE_REALISTIC_2, FRAME_WIDTH, FRAME_HEIGHT, COLUMNS, ROWS, TOTAL_FRAMES, FPS);

            realisticAnimator.load();
            vanillaAnimator.load();
            realistic2Animator.load();
        } else if (currentState == ScreenState.CHOOSING_STYLE) {
            style256Animator = new SpriteSheetAnimator(SPRITE_STYLE_256, FRAME_WIDTH, FRAME_HEIGHT, COLUMNS, ROWS, TOTAL_FRAMES, FPS);
            style64Animator = new SpriteSheetAnimator(SPRITE_STYLE_64, FRAME_WIDTH, FRAME_HEIGHT, COLUMNS, ROWS, TOTAL_FRAMES, FPS);

            style256Animator.load();
            style64Animator.load();

            ExplosionOverhaul.LOGGER.warn("Style selection screen loaded. Ensure gui_screen_4.png and gui_screen_5.png exist in intro_gui folder for proper animations.");
        }

        // Each box may use at most 30% of the width and 44% of the height, and is kept at 16:9
        // inside that limit. For an 854x480 screen: maxWidth 256, maxHeight 211; 256 / 1.778 = 144
        // fits, so the boxes are 256x144.
        int maxWidth = (int)(this.field_22789 * 0.30f);
        int maxHeight = (int)(this.field_22790 * 0.44f);

        float aspectRatio = 16.0f / 9.0f;
        int displayWidth, displayHeight;

        // Width-limited when the 16:9 height for the full width still fits, otherwise
        // height-limited with the width derived from the height.
        if (maxWidth / aspectRatio <= maxHeight) {
            displayWidth = maxWidth;
            displayHeight = (int)(maxWidth / aspectRatio);
        } else {
            displayHeight = maxHeight;
            displayWidth = (int)(maxHeight * aspectRatio);
        }

        if (currentState == ScreenState.CHOOSING_MODE) {
            // Two boxes side by side with a 3%-of-width gap, raised by 15% of the height to leave
            // room for the third box. At 854x480: gap 25, total 537, startX 158, startY 168 - 72 =
            // 96, and the bottom box sits at x 299, y 96 + 144 + 38 = 278.
            int gap = (int)(this.field_22789 * 0.03f);
            int totalWidth = displayWidth * 2 + gap;
            int startX = (this.field_22789 - totalWidth) / 2;
            int startY = (this.field_22790 - displayHeight) / 2 - (int)(this.field_22790 * 0.15f);

            leftBoxX = startX;
            leftBoxY = startY;
            leftBoxW = displayWidth;
            leftBoxH = displayHeight;

            rightBoxX = startX + displayWidth + gap;
            rightBoxY = startY;
            rightBoxW = displayWidth;
            rightBoxH = displayHeight;

            bottomBoxX = (this.field_22789 - displayWidth) / 2;
            bottomBoxY = startY + displayHeight + (int)(this.field_22790 * 0.08f);
            bottomBoxW = displayWidth;
            bottomBoxH = displayHeight;

        } else if (currentState == ScreenState.CHOOSING_STYLE) {
            // Style layout uses the same two-box row but centred vertically, since there is no
            // third box; the title is still drawn 40 pixels above leftBoxY.
            int gap = (int)(this.field_22789 * 0.03f);
            int totalWidth = displayWidth * 2 + gap;
            int startX = (this.field_22789 - totalWidth) / 2;
            int startY = (this.field_22790 - displayHeight) / 2;

            leftBoxX = startX;
            leftBoxY = startY;
            leftBoxW = displayWidth;
            leftBoxH = displayHeight;

            rightBoxX = startX + displayWidth + gap;
            rightBoxY = startY;
            rightBoxW = displayWidth;
            rightBoxH = displayHeight;

            // Zeroed so the bottom box has no area while choosing style; renderStyleSelection also
            // forces bottomHovered false.
            bottomBoxX = 0;
            bottomBoxY = 0;
            bottomBoxW = 0;
            bottomBoxH = 0;

            // Back button in bottom left corner
            backButtonW = (int)(this.field_22789 * 0.10f);
            backButtonH = (int)(this.field_22790 * 0.08f);
            backButtonX = (int)(this.field_22789 * 0.02f);
            backButtonY = this.field_22790 - backButtonH - (int)(this.field_22790 * 0.02f);
        }

        // Initialize particles
        for (int i = 0; i < 40; i++) {
            // Starts with 40 sparks, 15 embers and 8 smoke particles spread over the current
            // screen size.
            particles.add(BackgroundParticle.createSpark(random, field_22789, field_22790));
        }
        for (int i = 0; i < 15; i++) {
            particles.add(BackgroundParticle.createEmber(random, field_22789, field_22790));
        }
        for (int i = 0; i < 8; i++) {
            particles.add(BackgroundParticle.createSmoke(random, field_22789, field_22790));
        }
    }

    /**
     * Per-tick update driven by wall-clock time instead of a fixed step: it advances the
     * cross-fade and screen fade, may leave the screen, then ticks music, animators, hover scales
     * and particles. The forced-close path returns early and skips all later updates.
     */
    @Override
    public void method_25393() {
        super.method_25393();

        long currentTime = System.currentTimeMillis();
        float rawDeltaTime = (currentTime - lastFrameTime) / 1000.0f;
        lastFrameTime = currentTime;

        // Limit delta time to prevent massive jumps
        float deltaTime = Math.min(rawDeltaTime, 0.1f);

        backgroundTime += deltaTime;

        if (isTransitioning) {
            transitionTime += deltaTime;
            float progress = Math.min(1.0f, transitionTime / TRANSITION_DURATION);

            // progress covers the whole 0.8 s, so the first half maps it to 1 - 2p and the second
            // to 2(p - 0.5); at 0.2 s p is 0.25 and alpha 0.5, and at 0.6 s p is 0.75 and alpha
            // 0.5 again.
            if (transitionTime < TRANSITION_DURATION * 0.5f) {
                transitionAlpha = 1.0f - (progress * 2.0f);
            } else {
                transitionAlpha = (progress - 0.5f) * 2.0f;

                // The outgoing animators are closed before method_25426 replaces the fields, and
                // shouldSwitchState stops later ticks in this half from switching back.
                if (transitionTime >= TRANSITION_DURATION * 0.5f && !shouldSwitchState) {
                    shouldSwitchState = true;

                    if (currentState == ScreenState.CHOOSING_MODE) {
                        if (realisticAnimator != null) realisticAnimator.close();
                        if (vanillaAnimator != null) vanillaAnimator.close();
                        if (realistic2Animator != null) realistic2Animator.close();
                        nextState = ScreenState.CHOOSING_STYLE;
                    } else if (currentState == ScreenState.CHOOSING_STYLE) {
                        if (style256Animator != null) style256Animator.close();
                        if (style64Animator != null) style64Animator.close();
                        nextState = ScreenState.CHOOSING_MODE;
                    }

                    currentState = nextState;
                    // Rebuilds layout and animators for the new state mid-tick, which also
                    // restarts the five-second fade-in; the rest of this tick then runs on the new
                    // state.
                    this.method_25426();
                }
            }

            // Ends the cross-fade and clears the one-shot guard so the next choice can start a new
            // one.
            if (transitionTime >= TRANSITION_DURATION) {
                isTransitioning = false;
                transitionAlpha = 1.0f;
                transitionTime = 0.0f;
                shouldSwitchState = false;
            }
        }

        if (fadingIn) {
            fadeTime += deltaTime;
            float progress = Math.min(1.0f, fadeTime / FADE_IN_DURATION);
            // Cubic ease-out: alpha rises fast and then slows; halfway through, at 2.5 s, it is 1
            // - 0.5^3 = 0.875.
            screenAlpha = easeOutCubic(progress);

            if (fadeTime >= FADE_IN_DURATION) {
                fadingIn = false;
                screenAlpha = 1.0f;
            }
        } else if (fadingOut) {
            fadeTime += deltaTime;
            float progress = Math.min(1.0f, fadeTime / FADE_OUT_DURATION);
            // Fade out the screen alpha concurrently with music fade out
            screenAlpha = fadeOutStartAlpha * (1.0f - easeInCubic(progress));

            // Check if music has finished fading out before closing the screen
            // This ensures music and screen fade out in sync
            if (fadeTime >= FADE_OUT_DURATION) {
                // The screen stays up after its own fade has ended while the music manager still
                // reports a fade in progress; this branch then runs and logs again on every tick.
                boolean musicStillFading = musicManager != null && musicManager.isFadingOut();

                if (!musicStillFading) {
                    ExplosionOverhaul.LOGGER.info("Screen and music fade out complete. Opening TitleScreen.");
                    cleanupAnimators();
                    class_310.method_1551().method_1507(new class_442());
                } else {
                    ExplosionOverhaul.LOGGER.info("Waiting for music to finish fading...");
                }
            }

            // Force close fallback after fade out + buffer
            if (this.fadingOut && this.fadeOutStartMillis > 0) {
                long elapsed = System.currentTimeMillis() - this.fadeOutStartMillis;
                long threshold = (long)((FADE_OUT_DURATION * 1000.0f) + FORCE_CLOSE_BUFFER_MS);
                if (elapsed > threshold) {
                    ExplosionOverhaul.LOGGER.warn("Fade out timeout exceeded ({} ms). Forcing close and opening TitleScreen.", elapsed);
                    // Stop music immediately to force close
                    if (musicManager != null) {
                        musicManager.stop();
                    }
                    // Force close the screen
                    cleanupAnimators();
                    this.fadingOut = false;
                    this.fadeOutStartMillis = -1L;
                    class_310.method_1551().method_1507(new class_442());
                    return;
                }
            }
        }

        // Update music manager
        if (musicManager != null) {
            // The music manager is ticked after the fade logic, so a fade-out started by
            // saveAndClose is first advanced on the next tick.
            musicManager.tick(deltaTime);
        }

        if (currentState == ScreenState.CHOOSING_MODE) {
            if (realisticAnimator != null) realisticAnimator.tick(deltaTime);
            if (vanillaAnimator != null) vanillaAnimator.tick(deltaTime);
            if (realistic2Animator != null) realistic2Animator.tick(deltaTime);
        } else if (currentState == ScreenState.CHOOSING_STYLE) {
            if (style256Animator != null) style256Animator.tick(deltaTime);
            if (style64Animator != null) style64Animator.tick(deltaTime);
        }

        // Update button scale
        leftHoverScale = class_3532.method_16439(SCALE_SPEED, leftHoverScale, leftHovered ? HOVER_SCALE_TARGET : 1.0f);
        rightHoverScale = class_3532.method_16439(SCALE_SPEED, rightHoverScale, rightHovered ? HOVER_SCALE_TARGET : 1.0f);
        bottomHoverScale = class_3532.method_16439(SCALE_SPEED, bottomHoverScale, bottomHovered ? HOVER_SCALE_TARGET : 1.0f);

        // Each particle is advanced inside the removal predicate, and only the ones that are dead
        // or more than 50 pixels outside the screen are dropped.
        particles.removeIf(p -> {
            p.tick(deltaTime);
            return p.isDead() || p.x < -50 || p.x > field_22789 + 50 || p.y < -50 || p.y > field_22790 + 50;
        });

        // Per-tick spawn chances: sparks 15%, embers 5%, smoke 2% and flashes 1%.
        if (random.method_43057() < 0.15f) {
            particles.add(BackgroundParticle.createSpark(random, field_22789, field_22790));
        }

        if (random.method_43057() < 0.05f) {
            particles.add(BackgroundParticle.createEmber(random, field_22789, field_22790));
        }

        if (random.method_43057() < 0.02f) {
            particles.add(BackgroundParticle.createSmoke(random, field_22789, field_22790));
        }

        if (random.method_43057() < 0.01f) {
            particles.add(BackgroundParticle.createFlash(random, field_22789, field_22790));
        }
    }

    /**
     * Cleanup all animators to free resources
     */
    private void cleanupAnimators() {
        if (realisticAnimator != null) realisticAnimator.close();
        if (vanillaAnimator != null) vanillaAnimator.close();
        if (realistic2Animator != null) realistic2Animator.close();
        if (style256Animator != null) style256Animator.close();
        if (style64Animator != null) style64Animator.close();
    }

    /**
     * Paints solid black first, so the screen is fully black before the fade-in and after the
     * fade-out. Everything else is drawn with renderAlpha, the product of the whole-screen fade
     * and the cross-fade, and the shader colour is reset to opaque before the base class draws.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Draw background first
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF000000);

        // Don't render anything if screen is almost invisible (before fade in starts or after fade out completes)
        if (screenAlpha < 0.01f) {
            return;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Example: halfway through a cross-fade (transitionAlpha 0.5) on a fully faded-in screen,
        // everything is drawn at alpha 0.5.
        float renderAlpha = screenAlpha * transitionAlpha;
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, renderAlpha);

        graphics.method_51448().method_22903();

        renderCinematicBackground(graphics, partialTick, renderAlpha);

        if (currentState == ScreenState.CHOOSING_MODE) {
            renderModeSelection(graphics, mouseX, mouseY, renderAlpha);
        } else if (currentState == ScreenState.CHOOSING_STYLE) {
            renderStyleSelection(graphics, mouseX, mouseY, renderAlpha);
        }

        graphics.method_51448().method_22909();

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the title lines, updates hover state from the mouse, and renders the three mode boxes.
     * Hover detection is skipped during a cross-fade, so the flags and animators keep their last
     * state until it ends.
     */
    private void renderModeSelection(class_332 graphics, int mouseX, int mouseY, float renderAlpha) {
        String title = "Choose Your Explosion Style";
        int titleWidth = this.field_22793.method_1727(title);
        int titleX = (field_22789 - titleWidth) / 2;
        int titleY = leftBoxY - 40;

        // Colours are packed with alpha in the top byte: at renderAlpha 0.5 this is 127 << 24,
        // i.e. 0x7F000000, ORed onto a 24-bit RGB value.
        int titleAlpha = (int)(renderAlpha * 255) << 24;
        // Two copies offset by 2 and 1 pixels at quarter and half of the title alpha sit behind
        // the main title text.
        graphics.method_51433(this.field_22793, title, titleX + 2, titleY + 2, (0xF28B0C) | ((int)(64 * renderAlpha) << 24), false);
        graphics.method_51433(this.field_22793, title, titleX + 1, titleY + 1, (0xF28B0C) | ((int)(128 * renderAlpha) << 24), false);
        graphics.method_51433(this.field_22793, title, titleX, titleY, (0xF28B0C) | titleAlpha, true);

        String subtitle = "You can change this anytime in the config";
        int subtitleWidth = this.field_22793.method_1727(subtitle);
        graphics.method_51433(this.field_22793, subtitle, (field_22789 - subtitleWidth) / 2, titleY + 15, (0xCCCCCC) | titleAlpha, false);

        String psNote = "P.S. Colors in the game may differ from the animations because compression has altered the colors";
        int psWidth = this.field_22793.method_1727(psNote);
        int psColor = (0x999999) | titleAlpha;
        graphics.method_51433(this.field_22793, psNote, (field_22789 - psWidth) / 2, titleY + 30, psColor, false);

        // Mouse hover check
        if (!isTransitioning) {
            boolean wasLeftHovered = leftHovered;
            boolean wasRightHovered = rightHovered;
            boolean wasBottomHovered = bottomHovered;

            leftHovered = isMouseOver(mouseX, mouseY, leftBoxX, leftBoxY, leftBoxW, leftBoxH);
            rightHovered = isMouseOver(mouseX, mouseY, rightBoxX, rightBoxY, rightBoxW, rightBoxH);
            bottomHovered = isMouseOver(mouseX, mouseY, bottomBoxX, bottomBoxY, bottomBoxW, bottomBoxH);

            // Entering a box restarts its animation from the first frame, and leaving it resets it
            // without playing, so each hover plays the clip again from the start.
            if (leftHovered && !wasLeftHovered) {
                realisticAnimator.reset();
                realisticAnimator.play();
            } else if (!leftHovered && wasLeftHovered) {
                realisticAnimator.reset();
            }

            if (rightHovered && !wasRightHovered) {
                vanillaAnimator.reset();
                vanillaAnimator.play();
            } else if (!rightHovered && wasRightHovered) {
                vanillaAnimator.reset();
            }

            if (bottomHovered && !wasBottomHovered) {
                realistic2Animator.reset();
                realistic2Animator.play();
            } else if (!bottomHovered && wasBottomHovered) {
                realistic2Animator.reset();
            }
        }

        renderBox(graphics, leftBoxX, leftBoxY, leftBoxW, leftBoxH, leftHoverScale, realisticAnimator, "REALISTIC", leftHovered, COLOR_ACCENT_ORANGE, renderAlpha);
        renderBox(graphics, rightBoxX, rightBoxY, rightBoxW, rightBoxH, rightHoverScale, vanillaAnimator, "VANILLA-LIKE", rightHovered, COLOR_ACCENT_RED, renderAlpha);
        renderBox(graphics, bottomBoxX, bottomBoxY, bottomBoxW, bottomBoxH, bottomHoverScale, realistic2Animator, "REALISTIC 2", bottomHovered, COLOR_ACCENT_ROSE, renderAlpha);
    }

    /**
     * Same layout of title and hover logic as the mode screen, but for the two quality boxes and
     * the back button. The back-button scale is advanced here every frame instead of in the tick
     * method, so its growth speed follows the frame rate.
     */
    private void renderStyleSelection(class_332 graphics, int mouseX, int mouseY, float renderAlpha) {
        String title = "Choose Render Style";
        int titleWidth = this.field_22793.method_1727(title);
        int titleX = (field_22789 - titleWidth) / 2;
        int titleY = leftBoxY - 40;

        int titleAlpha = (int)(renderAlpha * 255) << 24;
        graphics.method_51433(this.field_22793, title, titleX + 2, titleY + 2, (0xF28B0C) | ((int)(64 * renderAlpha) << 24), false);
        graphics.method_51433(this.field_22793, title, titleX + 1, titleY + 1, (0xF28B0C) | ((int)(128 * renderAlpha) << 24), false);
        graphics.method_51433(this.field_22793, title, titleX, titleY, (0xF28B0C) | titleAlpha, true);

        String subtitle = "Higher quality requires more VRAM";
        int subtitleWidth = this.field_22793.method_1727(subtitle);
        graphics.method_51433(this.field_22793, subtitle, (field_22789 - subtitleWidth) / 2, titleY + 15, (0xCCCCCC) | titleAlpha, false);

        if (!isTransitioning) {
            boolean wasLeftHovered = leftHovered;
            boolean wasRightHovered = rightHovered;
            boolean wasBackHovered = backButtonHovered;

            leftHovered = isMouseOver(mouseX, mouseY, leftBoxX, leftBoxY, leftBoxW, leftBoxH);
            rightHovered = isMouseOver(mouseX, mouseY, rightBoxX, rightBoxY, rightBoxW, rightBoxH);
            backButtonHovered = isMouseOver(mouseX, mouseY, backButtonX, backButtonY, backButtonW, backButtonH);
            bottomHovered = false;

            if (leftHovered && !wasLeftHovered) {
                style256Animator.reset();
                style256Animator.play();
            } else if (!leftHovered && wasLeftHovered) {
                style256Animator.reset();
            }

            if (rightHovered && !wasRightHovered) {
                style64Animator.reset();
                style64Animator.play();
            } else if (!rightHovered && wasRightHovered) {
                style64Animator.reset();
            }

            if (backButtonHovered && !wasBackHovered || backButtonHovered || wasBackHovered) {}
        }

        // Update back button scale
        backButtonScale = class_3532.method_16439(SCALE_SPEED, backButtonScale, backButtonHovered ? HOVER_SCALE_TARGET : 1.0f);

        renderBox(graphics, leftBoxX, leftBoxY, leftBoxW, leftBoxH, leftHoverScale, style256Animator, "256 PIXELS", leftHovered, COLOR_ACCENT_ORANGE, renderAlpha);
        renderBox(graphics, rightBoxX, rightBoxY, rightBoxW, rightBoxH, rightHoverScale, style64Animator, "64 PIXELS", rightHovered, COLOR_ACCENT_RED, renderAlpha);
        renderBackButton(graphics, renderAlpha);
    }

    /**
     * Draws one choice box scaled about its centre, with a 4-pixel glow outside it while hovered,
     * a dark background, the animator's texture stretched to the box, and a 2-pixel border. The
     * label is drawn after the transform is popped, so it stays unscaled 10 pixels below the
     * unscaled box even while the box grows.
     */
    private void renderBox(class_332 graphics, int x, int y, int width, int height, float scale, SpriteSheetAnimator animator, String label, boolean hovered, int accentColor, float alpha) {
        graphics.method_51448().method_22903();

        // Apply smooth scale transformation from center
        int centerX = x + width / 2;
        int centerY = y + height / 2;
        // Translating to the centre, scaling, then translating back by half the size makes the box
        // grow evenly on all sides; at scale 1.05 a 256-pixel box reaches about 6 pixels past each
        // edge.
        graphics.method_51448().method_46416(centerX, centerY, 0);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51448().method_46416(-width / 2, -height / 2, 0);

        if (hovered) {
            int glowSize = 4;
            int glowAlpha = (int)(128 * alpha) << 24;
            graphics.method_25294(-glowSize, -glowSize, width + glowSize, height + glowSize, (accentColor & 0xFFFFFF) | glowAlpha);
        }

        int bgAlpha = (int)(255 * alpha) << 24;
        graphics.method_25294(0, 0, width, height, 0x591515 | bgAlpha);

        // The texture is drawn only when the animator exposes a location; otherwise a text
        // placeholder is centred in the box.
        if (animator != null && animator.getTextureLocation() != null) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            RenderSystem.setShaderTexture(0, animator.getTextureLocation());

            // The region and texture size are both passed as the box size with UV 0,0, so the
            // whole texture is stretched over the box.
            graphics.method_25290(animator.getTextureLocation(), 0, 0, 0.0f, 0.0f, width, height, width, height);

            // The shader colour is reset after the texture so later fills are not tinted by the
            // box alpha.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        } else {
            int placeholderTextColor = ((int)(150 * alpha) << 24) | 0xFFFFFFFF;
            String placeholder = "[Image not found]";
            int placeholderWidth = this.field_22793.method_1727(placeholder);
            graphics.method_51433(this.field_22793, placeholder, (width - placeholderWidth) / 2, height / 2 - 5, placeholderTextColor, false);
        }

        // The border uses the box's accent colour while hovered and the rose accent otherwise;
        // only the RGB part is kept and the alpha is replaced by the fade alpha.
        int borderColor = hovered ? accentColor : COLOR_ACCENT_ROSE;
        int borderAlpha = (int)(255 * alpha) << 24;
        int fadedBorderColor = (borderColor & 0xFFFFFF) | borderAlpha;

        graphics.method_25294(0, 0, width, 2, fadedBorderColor);
        graphics.method_25294(0, height - 2, width, height, fadedBorderColor);
        graphics.method_25294(0, 0, 2, height, fadedBorderColor);
        graphics.method_25294(width - 2, 0, width, height, fadedBorderColor);

        // Pop pose before rendering label to avoid transform
        graphics.method_51448().method_22909();

        // Label rendered without scale transformation
        int labelAlpha = (int)(255 * alpha) << 24;
        int labelColor = hovered ? accentColor : 0xFFFFFFFF;
        int fadedLabelColor = (labelColor & 0xFFFFFF) | labelAlpha;
        int labelWidth = this.field_22793.method_1727(label);
        graphics.method_51433(this.field_22793, label, x + (width - labelWidth) / 2, y + height + 10, fadedLabelColor, true);
    }

    /**
     * Left-button presses on a box choose it; all input is consumed and ignored during a
     * cross-fade or the fade-out, so a choice cannot be made twice. Other presses, and presses
     * outside any target, go to the base class.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (fadingOut || isTransitioning) return true;

        if (button == 0) {
            if (currentState == ScreenState.CHOOSING_MODE) {
                if (isMouseOver((int)mouseX, (int)mouseY, leftBoxX, leftBoxY, leftBoxW, leftBoxH)) {
                    selectRealisticMode();
                    return true;
                }
                if (isMouseOver((int)mouseX, (int)mouseY, rightBoxX, rightBoxY, rightBoxW, rightBoxH)) {
                    selectVanillaLike();
                    return true;
                }
                if (isMouseOver((int)mouseX, (int)mouseY, bottomBoxX, bottomBoxY, bottomBoxW, bottomBoxH)) {
                    selectRealistic2Mode();
                    return true;
                }
            } else if (currentState == ScreenState.CHOOSING_STYLE) {
                if (isMouseOver((int)mouseX, (int)mouseY, leftBoxX, leftBoxY, leftBoxW, leftBoxH)) {
                    selectStyle256();
                    return true;
                }
                if (isMouseOver((int)mouseX, (int)mouseY, rightBoxX, rightBoxY, rightBoxW, rightBoxH)) {
                    selectStyle64();
                    return true;
                }
                if (isMouseOver((int)mouseX, (int)mouseY, backButtonX, backButtonY, backButtonW, backButtonH)) {
                    goBack();
                    return true;
                }
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Both realistic modes only remember the mode and start the cross-fade; the tick method then
     * moves to style selection.
     */
    private void selectRealisticMode() {
        playButtonSound();
        this.selectedRenderMode = Config.Client.ParticleRenderMode.REALISTIC;
        this.isTransitioning = true;
        this.transitionTime = 0.0f;
        this.transitionAlpha = 1.0f;
    }

    private void selectRealistic2Mode() {
        playButtonSound();
        this.selectedRenderMode = Config.Client.ParticleRenderMode.REALISTIC_2;
        this.isTransitioning = true;
        this.transitionTime = 0.0f;
        this.transitionAlpha = 1.0f;
    }

    /**
     * Final step for a realistic mode: stores the quality and the remembered mode in Config, then
     * saves and starts the fade-out.
     */
    private void selectStyle256() {
        playButtonSound();
        Config.CLIENT.glowTextureQuality.set(Config.Client.GlowTextureQuality.QUALITY_256);
        Config.CLIENT.particleRenderMode.set(this.selectedRenderMode);
        saveAndClose();
    }

    private void selectStyle64() {
        playButtonSound();
        Config.CLIENT.glowTextureQuality.set(Config.Client.GlowTextureQuality.QUALITY_64);
        Config.CLIENT.particleRenderMode.set(this.selectedRenderMode);
        saveAndClose();
    }

    /**
     * Edges are inclusive, so a box of width W accepts W + 1 pixel columns from x to x + W.
     */
    private boolean isMouseOver(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width &&
                mouseY >= y && mouseY <= y + height;
    }

    /**
     * VANILA skips style selection: the mode is written and saved right away, leaving the glow
     * quality setting unchanged.
     */
    private void selectVanillaLike() {
        playButtonSound();
        Config.CLIENT.particleRenderMode.set(Config.Client.ParticleRenderMode.VANILA);
        saveAndClose();
    }

    /**
     * Starts the same cross-fade as the mode choices; because the tick method toggles state from
     * the current one, it returns to mode selection and the earlier mode is cleared.
     */
    private void goBack() {
        playButtonSound();
        this.isTransitioning = true;
        this.transitionTime = 0.0f;
        this.transitionAlpha = 1.0f;
        this.selectedRenderMode = null;
    }

    /**
     * Persists the choices and marks the first launch done before any fading, so closing the game
     * during the fade-out keeps them. It then starts the music fade only if music is playing, and
     * starts the screen fade-out from the current alpha, stopping any fade-in.
     */
    private void saveAndClose() {
        Config.CLIENT.firstLaunchComplete.set(true);
        Config.save();
        ExplosionTextureManager.getInstance().reload();

        if (musicManager != null && musicManager.isPlaying()) {
            ExplosionOverhaul.LOGGER.info("Starting music and screen fade out (duration: {} seconds)", FADE_OUT_DURATION);
            musicManager.startFadeOut();
        }

        // Interrupt fade in if it's still ongoing
        if (fadingIn) {
            fadingIn = false;
            ExplosionOverhaul.LOGGER.info("Interrupting fade in (was at {:.1f}%) to start fade out from current alpha", screenAlpha * 100);
        }

        // Capture the current alpha value to fade out from (whether from fade in or fully opaque)
        this.fadeOutStartAlpha = screenAlpha;
        this.fadingOut = true;
        this.fadeTime = 0.0f; // Reset fade time to start fade out from beginning
        this.fadeOutStartMillis = System.currentTimeMillis();
    }

    /**
     * Paints two mirrored gradients that go from black at the top and bottom edges to a dark grey
     * in the middle, then the particles, a stepped edge darkening, random grain and scanlines.
     * Every element except the scanlines is scaled by the given alpha.
     */
    private void renderCinematicBackground(class_332 graphics, float partialTick, float globalAlpha) {
        int bgAlpha1 = ((int)(255 * globalAlpha)) << 24;
        int bgColor1 = bgAlpha1;
        int bgColor2 = 0x0D0D0D | bgAlpha1;

        graphics.method_25296(0, 0, field_22789, field_22790 / 2, bgColor1, bgColor2);
        graphics.method_25296(0, field_22790 / 2, field_22789, field_22790, bgColor2, bgColor1);

        // Particles with individual alpha and global alpha
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Render different particle types
        for (BackgroundParticle p : particles) {
            float particleAlpha = p.getAlpha();
            float finalAlpha = particleAlpha * globalAlpha;
            // Each particle's own alpha is multiplied by the global alpha before packing; flash
            // and smoke then rescale it to peaks of 180 and 60 instead of 255.
            int colorWithAlpha = (p.color & 0xFFFFFF) | ((int)(finalAlpha * 255) << 24);

            switch (p.type) {
                case SPARK:
                    // A spark is a line three times its size long, pointing along its velocity
                    // direction from its current position.
                    float sparkLen = p.size * 3;
                    float sparkAngle = (float)Math.atan2(p.vy, p.vx);
                    int ex = (int)(p.x + Math.cos(sparkAngle) * sparkLen);
                    int ey = (int)(p.y + Math.sin(sparkAngle) * sparkLen);
                    drawLine(graphics, (int)p.x, (int)p.y, ex, ey, colorWithAlpha);
                    break;

                case EMBER:
                    int emberSize = (int)p.size;
                    graphics.method_25294((int)p.x - emberSize, (int)p.y - emberSize,
                            (int)p.x + emberSize, (int)p.y + emberSize, colorWithAlpha);
                    break;

                case FLASH:
                    int flashSize = (int)(p.size * 0.7f);
                    int flashColor = (colorWithAlpha & 0xFFFFFF) | ((int)(finalAlpha * 180) << 24);
                    graphics.method_25294((int)p.x - flashSize, (int)p.y - flashSize,
                            (int)p.x + flashSize, (int)p.y + flashSize, flashColor);
                    break;

                case SMOKE:
                    int smokeSize = (int)p.size;
                    int smokeColor = (colorWithAlpha & 0xFFFFFF) | ((int)(finalAlpha * 60) << 24);
                    graphics.method_25294((int)p.x - smokeSize, (int)p.y - smokeSize,
                            (int)p.x + smokeSize, (int)p.y + smokeSize, smokeColor);
                    break;
            }
        }

        // Fifteen 4-pixel strips on each edge cover a 60-pixel band; strip i gets alpha (i/15)^2 *
        // 180 * globalAlpha, so strip 0 at the very edge is transparent and strip 14 reaches about
        // 156 at full alpha.
        int vignetteSteps = 15;

        for (int i = 0; i < vignetteSteps; i++) {
            float ratio = (float)i / vignetteSteps;
            int vignetteAlpha = (int)(ratio * ratio * 180 * globalAlpha);
            int vignetteColor = vignetteAlpha << 24;

            int thickness = 4;
            graphics.method_25294(0, i * thickness, field_22789, (i + 1) * thickness, vignetteColor);
            graphics.method_25294(0, field_22790 - ((i + 1) * thickness), field_22789, field_22790 - (i * thickness), vignetteColor);
            graphics.method_25294(i * thickness, 0, (i + 1) * thickness, field_22790, vignetteColor);
            graphics.method_25294(field_22789 - ((i + 1) * thickness), 0, field_22789 - (i * thickness), field_22790, vignetteColor);
        }

        // 150 single white pixels at random positions each frame with alpha 20 to 49, scaled by
        // the global alpha; this uses the same random as particle spawning, so it also shifts the
        // spawn sequence.
        for (int i = 0; i < 150; i++) {
            int gx = random.method_43048(field_22789);
            int gy = random.method_43048(field_22790);
            int grainAlpha = (int)((20 + random.method_43048(30)) * globalAlpha);
            int grainColor = (grainAlpha << 24) | 0xFFFFFF;
            graphics.method_25294(gx, gy, gx + 1, gy + 1, grainColor);
        }

        // A one-pixel line every 4 rows at a fixed alpha of 8, not scaled by the fade.
        for (int y = 0; y < field_22790; y += 4) {
            graphics.method_25294(0, y, field_22789, y + 1, 0x08000000);
        }

        RenderSystem.disableBlend();
    }

    /**
     * Integer line stepping: err tracks the difference between the x and y progress so each step
     * moves one pixel in x, y or both, plotting one 1x1 fill per pixel. The step cap bounds the
     * work at 200 pixels, which also cuts off longer lines.
     */
    private void drawLine(class_332 graphics, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;

        int steps = 0;
        final int MAX_STEPS = 200; // Prevent potential infinite loop

        while (steps++ < MAX_STEPS) {
            graphics.method_25294(x1, y1, x1 + 1, y1 + 1, color);

            // The end check comes after plotting, so the end point is drawn, and a zero-length
            // line draws exactly one pixel.
            if (x1 == x2 && y1 == y2) break;

            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x1 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y1 += sy;
            }
        }
    }

    /**
     * Ignored during the fade-out, so the screen always leaves through the tick method's fade-out
     * or forced-close path; otherwise the animators are closed before the base close runs.
     */
    @Override
    public void method_25419() {
        // Don't allow closing during fade out
        if (fadingOut) {
            return;
        }
        cleanupAnimators();
        super.method_25419();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is consumed here and never reaches the base class; all other keys are
        // passed on.
        if (keyCode == 256) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);

    }

    @Override
    public boolean method_25421() {
        return true;
    }

    /**
     * Maps 0..1 to 0..1 with a fast start: 0.5 gives 0.875.
     */
    private float easeOutCubic(float x) {
        return 1.0f - (float)Math.pow(1.0f - x, 3);
    }

    /**
     * Maps 0..1 to 0..1 with a slow start: 0.5 gives 0.125.
     */
    private float easeInCubic(float x) {
        return x * x * x;
    }

    /**
     * Same scaled-from-centre drawing as renderBox, with a 3-pixel glow and a fixed orange accent.
     * The text is drawn after the pop, so it stays centred on the unscaled button; the 8
     * subtracted from the height places its top so a line about 8 pixels tall sits in the middle.
     */
    private void renderBackButton(class_332 graphics, float alpha) {
        graphics.method_51448().method_22903();

        int centerX = backButtonX + backButtonW / 2;
        int centerY = backButtonY + backButtonH / 2;
        graphics.method_51448().method_46416(centerX, centerY, 0);
        graphics.method_51448().method_22905(backButtonScale, backButtonScale, 1.0f);
        graphics.method_51448().method_46416(-backButtonW / 2, -backButtonH / 2, 0);

        if (backButtonHovered) {
            int glowSize = 3;
            int glowAlpha = (int)(128 * alpha) << 24;
            graphics.method_25294(-glowSize, -glowSize, backButtonW + glowSize, backButtonH + glowSize, 0xF28B0C | glowAlpha);
        }

        int bgAlpha = (int)(255 * alpha) << 24;
        graphics.method_25294(0, 0, backButtonW, backButtonH, 0x591515 | bgAlpha);

        int borderColor = backButtonHovered ? COLOR_ACCENT_ORANGE : COLOR_ACCENT_ROSE;
        int borderAlpha = (int)(255 * alpha) << 24;
        int fadedBorderColor = (borderColor & 0xFFFFFF) | borderAlpha;

        graphics.method_25294(0, 0, backButtonW, 2, fadedBorderColor);
        graphics.method_25294(0, backButtonH - 2, backButtonW, backButtonH, fadedBorderColor);
        graphics.method_25294(0, 0, 2, backButtonH, fadedBorderColor);
        graphics.method_25294(backButtonW - 2, 0, backButtonW, backButtonH, fadedBorderColor);

        graphics.method_51448().method_22909();

        // Back button text has fading effect applied
        String buttonText = "BACK";
        int textWidth = this.field_22793.method_1727(buttonText);
        int textColor = backButtonHovered ? COLOR_ACCENT_ORANGE : 0xFFFFFFFF;
        int textAlpha = (int)(255 * alpha) << 24;
        int fadedTextColor = (textColor & 0xFFFFFF) | textAlpha;
        graphics.method_51433(this.field_22793, buttonText, backButtonX + (backButtonW - textWidth) / 2, backButtonY + (backButtonH - 8) / 2, fadedTextColor, true);
    }

    /**
     * Plays the mod's button sound through the client's sound manager when one is present; any
     * exception is logged as a warning so a sound failure never blocks a choice.
     */
    private void playButtonSound() {
        try {
            class_310 minecraft = class_310.method_1551();
            if (minecraft.method_1483() != null) {
                minecraft.method_1483().method_4873(
                        class_1109.method_4757(
                                ModSounds.BUTTON_SOUND.get(), 1.0F, 1.0F
                        )
                );
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to play button sound", e);
        }
    }

}
