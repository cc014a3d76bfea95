/*
 * Shows a full-screen guide of five animated slides, each a sprite sheet played by a
 * SpriteSheetAnimator with frame-tied sound callbacks, drawn over a drifting particle background.
 * init computes the layout and loads the current slide. tick advances the fade-in, the cross-fade
 * between slides, the active animation, hover scaling, particles and music from wall-clock time,
 * and render only draws that state. Arrow clicks add target indices to a queue, each one step past
 * the last pending target, and tick starts the next queued transition when one finishes, so rapid
 * clicks walk through slides one cross-fade at a time. The Skip Guide button replaces this screen
 * with FirstTimeScreen.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;
import com.eldedor.explosionoverhaul.ModSounds;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * GuideSlidesScreen - GUI displaying guide slides about explosion mechanics.
 * Supports queued arrow navigation between slides.
 */
public class GuideSlidesScreen extends Screen {

    // Slide data class
    private static class SlideData {
        /**
         * Resolved under intro_gui/ in the explosionoverhaul namespace, so the file name passed in
         * is relative to that folder.
         */
        final ResourceLocation spriteSheet;
        /**
         * Frames actually used in the sheet; passed to the animator and used as the denominator of
         * the progress ratio. The largest value, 177, fits the 14 by 14 grid of 196 cells.
         */
        final int totalFrames;
        final String guideText;

        SlideData(String filename, int frames, String text) {
            this.spriteSheet = ResourceLocation.fromNamespaceAndPath(
                    "explosionoverhaul", "intro_gui/" + filename
            );
            this.totalFrames = frames;
            this.guideText = text;
        }
    }

    // Define all slides with their data
    private static final SlideData[] SLIDES = {
            new SlideData("claster_slide.png", 177,
                    "Cluster TNT – If you place more than two TNT blocks next to each other, " +
                            "the explosion will be much stronger!"),
            new SlideData("cave_slide.png", 121,
                    "Caves – If an explosion happens on the surface while you're underground, " +
                            "you'll hear a terrifying rumble, and the ground and dripstones will start to crumble!"),
            new SlideData("glass_slide.png", 98,
                    "Glass Shattering – Explosions create shockwaves! Be careful when working with explosives near settlements."),
            new SlideData("lamp_slide.png", 154,
                    "Lamp Flickering – If an explosion happens near lamps, the lights will start to flicker."),
            new SlideData("speed_of_sound_slide.png", 140,
                    "Speed of Sound – Explosions travel at the speed of sound. " +
                            "You can also enable \"Epic Mode\" in the settings!")
    };

    // Animation constants
    private static final int FRAME_WIDTH = 854;
    /**
     * Frame size also fixes the box aspect ratio in init; renderAnimation passes it as both source
     * region and texture size, so whatever getTextureLocation returns is drawn as one whole frame.
     */
    private static final int FRAME_HEIGHT = 480;
    /**
     * 14 columns by 14 rows give 196 cells per sheet, enough for the longest slide at 177 frames.
     */
    private static final int COLUMNS = 14;
    private static final int ROWS = 14;
    /**
     * Playback rate handed to every animator, both the one made in loadSlide and the one made at a
     * transition midpoint.
     */
    private static final int FPS = 24;

    // Colors
    private static final int COLOR_BG = 0xFF0D0D0D;              // Dark charcoal
    private static final int COLOR_ACCENT_ORANGE = 0xFFF28B0C;   // Warm amber
    private static final int COLOR_ACCENT_RED = 0xFFBF2424;      // Cinematic red
    private static final int COLOR_ACCENT_ROSE = 0xFFD9665B;     // Soft rose
    private static final int COLOR_ACCENT_DARK_RED = 0xFF591515; // Deep impact red
    private static final int COLOR_TEXT = 0xFFFFFFFF;            // White
    private static final int COLOR_PROGRESS_BG = 0x80000000;     // 50% black
    private static final int COLOR_PROGRESS_FILL = 0xFFF28B0C;   // Warm amber

    // Timing
    private static final float FADE_IN_DURATION = 1.5f;
    /**
     * Seconds for a full cross-fade; the incoming animator is built once the eased alpha reaches
     * 0.5, which for easeInOutCubic happens at exactly half of this time.
     */
    private static final float SLIDE_TRANSITION_DURATION = 1.0f;
    private static final float AUTO_ADVANCE_DELAY = 0.5f;

    // State
    private int currentSlideIndex = 0;
    /**
     * Owned by this screen: it is closed before being replaced in loadSlide and at the end of a
     * transition, and again in removed.
     */
    private SpriteSheetAnimator currentAnimator;
    /**
     * Multiplies every element's alpha; render skips everything but the background while it is
     * below 0.01.
     */
    private float fadeAlpha = 0.0f;
    private boolean fadingIn = true;
    private float fadeTime = 0.0f;

    // Slide transition state
    private boolean isTransitioning = false;
    /**
     * Seconds elapsed in the running transition, reset to 0 by startTransition.
     */
    private float transitionTime = 0.0f;
    /**
     * Target slide of the running transition, or -1 when idle; lastPendingSlideIndex reads it
     * while isTransitioning is true.
     */
    private int transitionToIndex = -1;
    private float transitionAlpha = 0.0f;
    /**
     * Stays null for the first half of a transition and becomes currentAnimator when the
     * transition completes.
     */
    private SpriteSheetAnimator nextAnimator;

    // Auto-advance timer
    private float autoAdvanceTimer = 0.0f;
    private boolean waitingForAutoAdvance = false;

    // Transition queue for smooth arrow navigation
    private Queue<Integer> transitionQueue = new LinkedList<>();

    // UI Layout
    private int animationX, animationY, animationWidth, animationHeight;
    /**
     * All layout fields are computed from width and height in init and read by render and the hit
     * tests.
     */
    private int progressBarX, progressBarY, progressBarWidth, progressBarHeight;
    private int leftArrowX, leftArrowY, arrowSize;
    private int rightArrowX, rightArrowY;
    /**
     * Set in render from the mouse position and read in tick, where they steer the scale easing.
     */
    private boolean leftArrowHovered = false;
    private boolean rightArrowHovered = false;
    private float leftArrowScale = 1.0f;
    private float rightArrowScale = 1.0f;

    // Continue button layout
    private int continueButtonX, continueButtonY, continueButtonWidth, continueButtonHeight;
    private boolean continueButtonHovered = false;
    private float continueButtonScale = 1.0f;

    // Background particles
    private List<BackgroundParticle> particles = new ArrayList<>();
    private RandomSource random = RandomSource.create();

    /**
     * tick measures real elapsed time from this; init resets it so time spent before the screen
     * opened does not count as one long frame.
     */
    private long lastFrameTime = System.currentTimeMillis();
    /**
     * Shared instance fetched in init; tick advances it with the same clamped delta as the
     * animations.
     */
    private IntroMusicManager musicManager;

    public GuideSlidesScreen() {
        super(Component.literal("Guide Slides"));
    }

    /**
     * Runs when the screen is initialised with its current size, so the fade-in and transition
     * flags are reset and the slide and layout are rebuilt from scratch each time.
     */
    @Override
    protected void init() {
        super.init();

        // Reset fade state
        this.fadingIn = true;
        this.fadeTime = 0.0f;
        this.fadeAlpha = 0.0f;
        this.isTransitioning = false;
        this.waitingForAutoAdvance = false;
        this.autoAdvanceTimer = 0.0f;

        this.lastFrameTime = System.currentTimeMillis();
        this.musicManager = IntroMusicManager.getInstance();

        // Load current slide (creates fresh texture)
        loadSlide(currentSlideIndex);

        // Calculate animation area
        int maxWidth = (int) (width * 0.76f);
        int maxHeight = (int) (height * 0.65f);

        float aspectRatio = 854f / 480f;

        // Picks whichever side limits the box. Example with a 427x240 screen: maxWidth 324,
        // maxHeight 156; 324 / 1.779 is about 182, above 156, so height wins: animationHeight 156,
        // animationWidth (int)(156 * 1.779) = 277, animationX (427 - 277) / 2 = 75, animationY
        // (int)28.8 = 28.
        if (maxWidth / aspectRatio <= maxHeight) {
            animationWidth = maxWidth;
            animationHeight = (int) (maxWidth / aspectRatio);
        } else {
            animationHeight = maxHeight;
            animationWidth = (int) (maxHeight * aspectRatio);
        }

        animationX = (width - animationWidth) / 2;
        animationY = (int) (height * 0.12f);

        // Progress bar BELOW animation
        progressBarWidth = animationWidth;
        progressBarHeight = (int) (height * 0.025f);
        progressBarX = animationX;
        // Places the bar 3% of the screen height below the box; the guide text starts at 4% below
        // it.
        progressBarY = animationY + animationHeight + (int)(height * 0.03f);

        // Arrow layout - outside the animation box
        arrowSize = (int) (height * 0.08f);
        int arrowGap = (int) (width * 0.02f);

        leftArrowX = animationX - arrowSize - arrowGap;
        leftArrowY = animationY + (animationHeight - arrowSize) / 2;

        rightArrowX = animationX + animationWidth + arrowGap;
        rightArrowY = animationY + (animationHeight - arrowSize) / 2;

        // Continue button layout - bottom area
        continueButtonWidth = (int) (width * 0.15f);
        continueButtonHeight = (int) (height * 0.06f);
        continueButtonX = (width - continueButtonWidth) / 2;
        continueButtonY = (int) (height * 0.88f);

        // Initialize particles
        for (int i = 0; i < 30; i++) {
            particles.add(BackgroundParticle.createSpark(random, width, height));
        }
        for (int i = 0; i < 10; i++) {
            particles.add(BackgroundParticle.createEmber(random, width, height));
        }
        for (int i = 0; i < 5; i++) {
            particles.add(BackgroundParticle.createSmoke(random, width, height));
        }
    }

    /**
     * Load a specific slide by index
     */
    private void loadSlide(int index) {
        // Out-of-range indices are ignored and leave the current animator running untouched.
        if (index < 0 || index >= SLIDES.length) {
            return;
        }

        if (currentAnimator != null) {
            currentAnimator.close();
        }

        SlideData slide = SLIDES[index];
        currentAnimator = new SpriteSheetAnimator(
                slide.spriteSheet,
                FRAME_WIDTH, FRAME_HEIGHT,
                COLUMNS, ROWS,
                slide.totalFrames,
                FPS
        );
        // load, then callback registration, then play: callbacks are attached before playback
        // starts, so no trigger frame can pass before they exist.
        currentAnimator.load();

        // Register sound callbacks for this slide
        registerSoundCallbacks(index, currentAnimator);

        currentAnimator.play();

        ExplosionOverhaul.LOGGER.info("Loaded guide slide {} - texture created fresh", index);
    }

    /**
     * Register sound callbacks for specific frames in each slide animation
     */
    private void registerSoundCallbacks(int slideIndex, SpriteSheetAnimator animator) {
        // Attaches the trigger frame and sound for one slide to the animator given, which is
        // currentAnimator when called from loadSlide and nextAnimator when called at a transition
        // midpoint. An index with no case gets no sound.
        switch (slideIndex) {
            case 0: // claster_slide.png
                animator.registerFrameCallback(43, AnimationSoundManager::playRandomFarPower2Sound);

                animator.registerFrameCallback(132, AnimationSoundManager::playRandomSuperfar4Sound);

                break;

            case 1: // cave_slide.png
                animator.registerFrameCallback(43, AnimationSoundManager::playRandomMediumCavePower4Sound);

                break;

            case 2: // glass_slide.png
                animator.registerFrameCallback(30, AnimationSoundManager::playRandomFarPower3Sound);

                break;

            case 3: // lamp_slide.png
                animator.registerFrameCallback(34, AnimationSoundManager::playRandomFarPower2Sound);
                break;

            case 4: // speed_of_sound_slide.png
                animator.registerFrameCallback(30, AnimationSoundManager::playRandomFarPower2Sound);
                break;
        }
    }

    /**
     * Driven by game ticks, but every timer advances by measured wall-clock seconds rather than a
     * fixed step per tick.
     */
    @Override
    public void tick() {
        super.tick();

        long currentTime = System.currentTimeMillis();
        // Caps the step at 0.1 s, so a 2-second stall advances fades and transitions by only 0.1 s
        // instead of skipping past them.
        float deltaTime = Math.min((currentTime - lastFrameTime) / 1000.0f, 0.1f);
        lastFrameTime = currentTime;

        // Update fade-in
        if (fadingIn) {
            fadeTime += deltaTime;
            float progress = Math.min(1.0f, fadeTime / FADE_IN_DURATION);
            fadeAlpha = easeOutCubic(progress);

            if (fadeTime >= FADE_IN_DURATION) {
                fadingIn = false;
                // Snaps to exactly 1.0 so render's full-opacity state does not depend on float
                // rounding in the easing.
                fadeAlpha = 1.0f;
            }
        }

        // Update slide transition
        if (isTransitioning) {
            transitionTime += deltaTime;
            float progress = Math.min(1.0f, transitionTime / SLIDE_TRANSITION_DURATION);
            transitionAlpha = easeInOutCubic(progress);

            // Check if transition complete
            if (transitionTime >= SLIDE_TRANSITION_DURATION) {
                isTransitioning = false;
                // The slide index, and with it the guide text and which arrows are shown, switches
                // only now, at the end of the cross-fade.
                currentSlideIndex = transitionToIndex;

                if (currentAnimator != null) {
                    currentAnimator.close();
                }
                currentAnimator = nextAnimator;
                nextAnimator = null;
                transitionToIndex = -1;

                // Reset auto-advance state - user is now on the new slide
                // They must click arrows to advance further
                waitingForAutoAdvance = false;
                autoAdvanceTimer = 0.0f;

                ExplosionOverhaul.LOGGER.info("Transition complete to slide {}", currentSlideIndex);

                // Process next queued transition if any
                if (!transitionQueue.isEmpty()) {
                    int nextIndex = transitionQueue.poll();
                    ExplosionOverhaul.LOGGER.info("Processing queued transition to slide {}", nextIndex);
                    startTransition(nextIndex);
                }
            } else if (transitionAlpha >= 0.5f && nextAnimator == null && transitionToIndex >= 0 && transitionToIndex < SLIDES.length) {
                // Create next animator at transition midpoint
                SlideData slide = SLIDES[transitionToIndex];
                nextAnimator = new SpriteSheetAnimator(
                        slide.spriteSheet,
                        FRAME_WIDTH, FRAME_HEIGHT,
                        COLUMNS, ROWS,
                        slide.totalFrames,
                        FPS
                );
                nextAnimator.load();

                // Register sound callbacks for the new slide
                registerSoundCallbacks(transitionToIndex, nextAnimator);

                nextAnimator.play();
                ExplosionOverhaul.LOGGER.info("Created next slide {} animator at transition midpoint", transitionToIndex);
            }
        }

        // Update current animation
        if (currentAnimator != null && !isTransitioning) {
            // Only the settled slide advances; nextAnimator is never ticked here, so the incoming
            // slide's frames and frame callbacks start moving only after the swap.
            currentAnimator.tick(deltaTime);
        }

        // Update button scales
        float scaleSpeed = 0.2f;
        float targetScale = 1.1f;
        leftArrowScale = Mth.lerp(scaleSpeed, leftArrowScale, leftArrowHovered ? targetScale : 1.0f);
        rightArrowScale = Mth.lerp(scaleSpeed, rightArrowScale, rightArrowHovered ? targetScale : 1.0f);
        continueButtonScale = Mth.lerp(scaleSpeed, continueButtonScale, continueButtonHovered ? targetScale : 1.0f);

        // Update particles
        particles.removeIf(p -> {
            p.tick(deltaTime);
            return p.isDead() ||
                    p.x < -50 || p.x > width + 50 ||
                    p.y < -50 || p.y > height + 50;
        });

        // Spawn new particles
        if (random.nextFloat() < 0.1f) {
            particles.add(BackgroundParticle.createSpark(random, width, height));
        }
        if (random.nextFloat() < 0.03f) {
            particles.add(BackgroundParticle.createEmber(random, width, height));
        }
        if (random.nextFloat() < 0.01f) {
            particles.add(BackgroundParticle.createSmoke(random, width, height));
        }
        // Update music
        if (musicManager != null) {
            musicManager.tick(deltaTime);
        }
    }

    /**
     * Start transition to a specific slide
     */
    private void startTransition(int toIndex) {
        // Invalid targets and calls made while a transition runs are dropped, not stored, which is
        // why the click handlers put targets in transitionQueue instead of calling this directly.
        if (toIndex < 0 || toIndex >= SLIDES.length) {
            return;
        }

        if (isTransitioning) {
            return;
        }

        isTransitioning = true;
        transitionTime = 0.0f;
        transitionAlpha = 0.0f;
        transitionToIndex = toIndex;
        // Clearing the auto-advance state here keeps a timer from the previous slide from carrying
        // over.
        waitingForAutoAdvance = false;
        autoAdvanceTimer = 0.0f;

        ExplosionOverhaul.LOGGER.info("Starting transition from slide {} to {}", currentSlideIndex, toIndex);
    }

    /**
     * The background fill is drawn on every frame; everything else waits until the fade-in has
     * made some progress.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dark background
        graphics.fill(0, 0, width, height, COLOR_BG);

        if (fadeAlpha < 0.01f) {
            return;
        }

        // Blending must be on for the alpha bytes built into the fill colours and the shader tint
        // to take effect.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Render particles
        renderBackgroundParticles(graphics, fadeAlpha * 0.6f);

        // Handle transitions with cross-fade
        if (isTransitioning) {
            float currentAlpha = 1.0f - transitionAlpha;
            float nextAlpha = transitionAlpha;

            if (currentAnimator != null && currentAlpha > 0.01f) {
                renderAnimation(graphics, currentAnimator, fadeAlpha * currentAlpha);
            }

            if (nextAnimator != null && nextAlpha > 0.01f) {
                renderAnimation(graphics, nextAnimator, fadeAlpha * nextAlpha);
            }
        } else {
            if (currentAnimator != null) {
                renderAnimation(graphics, currentAnimator, fadeAlpha);
            }
        }

        // Render text below animation
        renderGuideText(graphics, fadeAlpha);

        // Render navigation arrows
        renderArrows(graphics, mouseX, mouseY, fadeAlpha);

        // Render continue button at bottom
        renderContinueButton(graphics, mouseX, mouseY, fadeAlpha);

        RenderSystem.disableBlend();
    }

    /**
     * Render animated background particles
     */
    private void renderBackgroundParticles(GuiGraphics graphics, float alpha) {
        for (BackgroundParticle p : particles) {
            float particleAlpha = p.getAlpha();
            float finalAlpha = particleAlpha * alpha;

            int colorWithAlpha = (p.color & 0x00FFFFFF) | ((int)(finalAlpha * 255) << 24);

            switch (p.type) {
                case SPARK:
                    // A spark is a streak three times its size long, pointing along its velocity.
                    float sparkLen = p.size * 3;
                    float sparkAngle = (float) Math.atan2(p.vy, p.vx);
                    int ex = (int) (p.x + Math.cos(sparkAngle) * sparkLen);
                    int ey = (int) (p.y + Math.sin(sparkAngle) * sparkLen);
                    drawLine(graphics, (int) p.x, (int) p.y, ex, ey, colorWithAlpha);
                    break;

                case EMBER:
                    int emberSize = (int) p.size;
                    graphics.fill((int) p.x - emberSize, (int) p.y - emberSize,
                            (int) p.x + emberSize, (int) p.y + emberSize,
                            colorWithAlpha);
                    break;

                case FLASH:
                    // Flash - bright fading spark
                    int flashSize = (int)(p.size * 0.7f);
                    // Flash and smoke rebuild the alpha byte with 180 and 60 instead of 255, so at
                    // equal particle alpha they are drawn fainter than sparks and embers.
                    int flashColor = (colorWithAlpha & 0x00FFFFFF) | ((int)(finalAlpha * 180) << 24);
                    graphics.fill((int) p.x - flashSize, (int) p.y - flashSize,
                            (int) p.x + flashSize, (int) p.y + flashSize,
                            flashColor);
                    break;

                case SMOKE:
                    int smokeSize = (int) p.size;
                    int smokeColor = (colorWithAlpha & 0x00FFFFFF) | ((int)(finalAlpha * 60) << 24);
                    graphics.fill((int) p.x - smokeSize, (int) p.y - smokeSize,
                            (int) p.x + smokeSize, (int) p.y + smokeSize,
                            smokeColor);
                    break;
            }
        }
    }

    /**
     * Render single animation
     */
    private void renderAnimation(GuiGraphics graphics, SpriteSheetAnimator animator, float alpha) {
        // Nothing is drawn, border included, until the animator reports a texture.
        ResourceLocation texture = animator.getTextureLocation();
        if (texture == null) {
            return;
        }

        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, texture);
        // The shader colour's alpha tints the blit, giving the fade.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);

        // Scales the whole 854x480 frame down into the fitted slide box.
        graphics.blit(texture, animationX, animationY, animationWidth, animationHeight,
                0, 0, FRAME_WIDTH, FRAME_HEIGHT, FRAME_WIDTH, FRAME_HEIGHT);

        // Flushes the batched blit before the tint is reset to white, so it is still drawn with
        // this alpha and the fills below are untinted.
        graphics.flush();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Subtle glow
        int glowColor = ((int)(alpha * 32) << 24) | 0xF28B0C;
        int borderThickness = 2;
        graphics.fill(animationX - borderThickness, animationY - borderThickness,
                animationX + animationWidth + borderThickness, animationY, glowColor);
        graphics.fill(animationX - borderThickness, animationY + animationHeight,
                animationX + animationWidth + borderThickness, animationY + animationHeight + borderThickness, glowColor);
        graphics.fill(animationX - borderThickness, animationY,
                animationX, animationY + animationHeight, glowColor);
        graphics.fill(animationX + animationWidth, animationY,
                animationX + animationWidth + borderThickness, animationY + animationHeight, glowColor);
    }

    /**
     * Render progress bar
     */
    private void renderProgressBar(GuiGraphics graphics, float alpha) {
        // Fills in proportion to currentFrame / totalFrames: frame 88 of 177 gives 0.497, about
        // half the bar, with a 4-pixel brighter strip at the fill's end.
        if (currentAnimator == null) {
            return;
        }

        // Calculate progress
        int currentFrame = currentAnimator.getCurrentFrame();
        int totalFrames = SLIDES[currentSlideIndex].totalFrames;
        float progress = (float) currentFrame / totalFrames;

        // Draw background
        int bgColor = ((int)(alpha * 128) << 24) | 0x000000;
        graphics.fill(progressBarX, progressBarY,
                progressBarX + progressBarWidth, progressBarY + progressBarHeight,
                bgColor);

        // Draw filled portion
        int fillWidth = (int)(progressBarWidth * progress);
        int fillColor = ((int)(alpha * 255) << 24) | 0xF28B0C;
        graphics.fill(progressBarX, progressBarY,
                progressBarX + fillWidth, progressBarY + progressBarHeight,
                fillColor);

        // Draw glow at the end of progress
        if (fillWidth > 0) {
            int glowColor = ((int)(alpha * 64) << 24) | 0xF28B0C;
            graphics.fill(progressBarX + fillWidth - 4, progressBarY - 1,
                    progressBarX + fillWidth, progressBarY + progressBarHeight + 1,
                    glowColor);
        }
    }

    /**
     * Render guide text below animation
     */
    private void renderGuideText(GuiGraphics graphics, float alpha) {
        // Read from currentSlideIndex, so during a cross-fade the text still belongs to the
        // outgoing slide.
        String text = SLIDES[currentSlideIndex].guideText;
        int textColor = ((int)(alpha * 255) << 24) | 0xFFFFFF;

        // Position text just below the animation box
        int textY = animationY + animationHeight + (int)(height * 0.04f);

        // Word wrap the text to fit within the animation width
        int maxLineWidth = animationWidth;
        // Wrapped to the slide box width, so the text block is never wider than the animation
        // unless one word alone is.
        List<String> lines = wrapText(text, maxLineWidth);

        // Draw each line centered
        int lineHeight = this.font.lineHeight + 4;
        int totalTextHeight = lines.size() * lineHeight;

        // Draw text (no background box)
        int startY = textY;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int lineWidth = this.font.width(line);
            // Each line is centred separately within the box width.
            int x = animationX + (animationWidth - lineWidth) / 2;
            graphics.drawString(this.font, line, x, startY + (i * lineHeight), textColor, true);
        }
    }

    /**
     * Word wrap text to fit within specified width
     */
    private List<String> wrapText(String text, int maxWidth) {
        // Greedy wrap: words are added while the line fits and a line is closed once the next word
        // would overflow.
        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            String testLine = currentLine.length() > 0 ? currentLine + " " + word : word;
            int width = this.font.width(testLine);

            // The non-empty check means the first word of a line is always accepted, so a single
            // word wider than maxWidth gets a line of its own and overflows rather than looping.
            if (width > maxWidth && currentLine.length() > 0) {
                lines.add(currentLine.toString());
                currentLine = new StringBuilder(word);
            } else {
                if (currentLine.length() > 0) {
                    currentLine.append(" ");
                }
                currentLine.append(word);
            }
        }

        // Flushes the last line; empty input yields an empty list.
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }

        return lines;
    }

    /**
     * Render navigation arrows
     */
    private void renderArrows(GuiGraphics graphics, int mouseX, int mouseY, float alpha) {
        // Check hover
        leftArrowHovered = isPointInArrow(mouseX, mouseY, leftArrowX, leftArrowY, arrowSize);
        rightArrowHovered = isPointInArrow(mouseX, mouseY, rightArrowX, rightArrowY, arrowSize);

        // Only show arrows that have a slide to go to
        if (currentSlideIndex > 0) {
            renderArrow(graphics, leftArrowX, leftArrowY, arrowSize,
                    true, leftArrowScale, leftArrowHovered, alpha);
        }
        if (currentSlideIndex < SLIDES.length - 1) {
            renderArrow(graphics, rightArrowX, rightArrowY, arrowSize,
                    false, rightArrowScale, rightArrowHovered, alpha);
        }
    }

    /**
     * Render a single arrow
     */
    private void renderArrow(GuiGraphics graphics, int x, int y, int size,
                             boolean pointLeft, float scale, boolean hovered, float alpha) {
        // Grows the arrow around its centre: size 40 at scale 1.1 becomes 44 with offset 2,
        // shifting the draw origin 2 pixels up and left.
        int scaledSize = (int)(size * scale);
        int offset = (scaledSize - size) / 2;
        int drawX = x - offset;
        int drawY = y - offset;

        // Background circle
        int bgColor = hovered ?
                (((int)(alpha * 192) << 24) | 0xF28B0C) :
                (((int)(alpha * 128) << 24) | 0x591515);

        fillCircle(graphics, drawX + scaledSize/2, drawY + scaledSize/2, scaledSize/2, bgColor);

        // Arrow
        int arrowColor = ((int)(alpha * 255) << 24) | 0xFFFFFF;
        int centerX = drawX + scaledSize/2;
        int centerY = drawY + scaledSize/2;
        // The arrowhead spans a third of the circle across and half of it high (arrowHeight above
        // and below the centre).
        int arrowWidth = scaledSize/3;
        int arrowHeight = scaledSize/4;

        // Pointing left puts the flat edge on the right at centerX + arrowWidth/2 and the tip on
        // the left; the else branch mirrors this.
        if (pointLeft) {
            fillTriangle(graphics,
                    centerX + arrowWidth/2, centerY - arrowHeight,
                    centerX + arrowWidth/2, centerY + arrowHeight,
                    centerX - arrowWidth/2, centerY,
                    arrowColor);
        } else {
            fillTriangle(graphics,
                    centerX - arrowWidth/2, centerY - arrowHeight,
                    centerX - arrowWidth/2, centerY + arrowHeight,
                    centerX + arrowWidth/2, centerY,
                    arrowColor);
        }

        // Hover glow
        if (hovered) {
            int glowColor = ((int)(alpha * 64) << 24) | 0xF28B0C;
            fillCircle(graphics, drawX + scaledSize/2, drawY + scaledSize/2,
                    scaledSize/2 + 4, glowColor);
        }
    }

    /**
     * Circular hit test on squared distances, avoiding a square root. For size 19 the centre is 9
     * pixels in and the radius is 9 after integer division.
     */
    private boolean isPointInArrow(int px, int py, int arrowX, int arrowY, int size) {
        int centerX = arrowX + size/2;
        int centerY = arrowY + size/2;
        int radius = size/2;
        int dx = px - centerX;
        int dy = py - centerY;
        return (dx*dx + dy*dy) <= (radius*radius);
    }

    /**
     * Fills one 1x1 rectangle per covered pixel, so a circle of radius r costs about 3.14 * r * r
     * fill calls.
     */
    private void fillCircle(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        for (int y = -radius; y <= radius; y++) {
            for (int x = -radius; x <= radius; x++) {
                if (x*x + y*y <= radius*radius) {
                    graphics.fill(centerX + x, centerY + y, centerX + x + 1, centerY + y + 1, color);
                }
            }
        }
    }

    /**
     * Scanline fill: for each row it intersects all three edges and fills from the leftmost to the
     * rightmost hit.
     */
    private void fillTriangle(GuiGraphics graphics, int x1, int y1, int x2, int y2,
                              int x3, int y3, int color) {
        int minY = Math.min(y1, Math.min(y2, y3));
        int maxY = Math.max(y1, Math.max(y2, y3));

        for (int y = minY; y <= maxY; y++) {
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;

            if (checkIntersection(y, y1, y2, x1, x2)) {
                int x = interpolate(y, y1, y2, x1, x2);
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
            }
            if (checkIntersection(y, y2, y3, x2, x3)) {
                int x = interpolate(y, y2, y3, x2, x3);
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
            }
            if (checkIntersection(y, y3, y1, x3, x1)) {
                int x = interpolate(y, y3, y1, x3, x1);
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
            }

            if (minX != Integer.MAX_VALUE && maxX != Integer.MIN_VALUE) {
                graphics.fill(minX, y, maxX + 1, y + 1, color);
            }
        }
    }

    private boolean checkIntersection(int y, int y1, int y2, int x1, int x2) {
        // Horizontal edges are excluded so interpolate never divides by zero; their endpoints are
        // still reached by the two other edges.
        return y >= Math.min(y1, y2) && y <= Math.max(y1, y2) && y1 != y2;
    }

    private int interpolate(int y, int y1, int y2, int x1, int x2) {
        // Integer division truncates toward zero, so edge x values may be off by one pixel from
        // the exact line.
        return x1 + (y - y1) * (x2 - x1) / (y2 - y1);
    }

    /**
     * Only the left button is handled; the Skip Guide button is tested first, then the arrows,
     * then the default handling.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Check continue button first
            if (isPointInButton((int)mouseX, (int)mouseY)) {
                playButtonSound();
                transitionToFirstTimeScreen();
                return true;
            }

            // The arrow is clickable only while it is drawn, but the target is taken from the end
            // of the pending chain, not from the visible slide.
            if (currentSlideIndex > 0 &&
                    isPointInArrow((int)mouseX, (int)mouseY, leftArrowX, leftArrowY, arrowSize)) {
                playButtonSound();

                // Queue transition to the slide before the last pending target
                int targetIndex = lastPendingSlideIndex() - 1;
                // If the chain already ends at slide 0 nothing is queued, though the click sound
                // has already played.
                if (targetIndex >= 0) {
                    transitionQueue.offer(targetIndex);
                }

                // If not currently transitioning, start the queued transition
                if (!isTransitioning) {
                    Integer nextTransition = transitionQueue.poll();
                    if (nextTransition != null) {
                        startTransition(nextTransition);
                    }
                }

                ExplosionOverhaul.LOGGER.info("Queued left arrow transition to {}, queue size: {}",
                        targetIndex, transitionQueue.size());
                return true;
            }

            if (currentSlideIndex < SLIDES.length - 1 &&
                    isPointInArrow((int)mouseX, (int)mouseY, rightArrowX, rightArrowY, arrowSize)) {
                playButtonSound();

                // Queue transition to the slide after the last pending target
                int targetIndex = lastPendingSlideIndex() + 1;
                // Clicks past the last slide are not queued, so the chain never goes beyond the
                // final index.
                if (targetIndex < SLIDES.length) {
                    transitionQueue.offer(targetIndex);
                }

                // If not currently transitioning, start the queued transition
                if (!isTransitioning) {
                    Integer nextTransition = transitionQueue.poll();
                    if (nextTransition != null) {
                        startTransition(nextTransition);
                    }
                }

                ExplosionOverhaul.LOGGER.info("Queued right arrow transition to {}, queue size: {}",
                        targetIndex, transitionQueue.size());
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Returns the slide the user will reach once all pending work is done: the queue's tail, else
     * the running target, else the settled slide.
     */
    private int lastPendingSlideIndex() {
        int last = isTransitioning ? transitionToIndex : currentSlideIndex;
        for (int queued : transitionQueue) {
            last = queued;
        }
        return last;
    }

    /**
     * Bounds are inclusive on both ends, so the hit area is one pixel wider and taller than the
     * filled rectangle.
     */
    private boolean isPointInButton(int px, int py) {
        return px >= continueButtonX && px <= continueButtonX + continueButtonWidth &&
                py >= continueButtonY && py <= continueButtonY + continueButtonHeight;
    }

    /**
     * Render the "Skip Guide" button at the bottom of the screen
     */
    private void renderContinueButton(GuiGraphics graphics, int mouseX, int mouseY, float alpha) {
        // Check hover
        continueButtonHovered = isPointInButton(mouseX, mouseY);

        // Scale on hover
        int scaledWidth = (int)(continueButtonWidth * continueButtonScale);
        // Grows the button around its centre by shifting the draw origin by half the added size.
        int scaledHeight = (int)(continueButtonHeight * continueButtonScale);
        int offsetX = (scaledWidth - continueButtonWidth) / 2;
        int offsetY = (scaledHeight - continueButtonHeight) / 2;

        int drawX = continueButtonX - offsetX;
        int drawY = continueButtonY - offsetY;

        // Background
        int bgColor = continueButtonHovered ?
                (((int)(alpha * 220) << 24) | 0xF28B0C) :
                (((int)(alpha * 160) << 24) | 0x591515);

        graphics.fill(drawX, drawY, drawX + scaledWidth, drawY + scaledHeight, bgColor);

        // Border glow on hover
        if (continueButtonHovered) {
            // Four strips 3 pixels wide around the scaled button; the top and bottom strips cover
            // the corners.
            int glowColor = ((int)(alpha * 80) << 24) | 0xF28B0C;
            int border = 3;
            graphics.fill(drawX - border, drawY - border, drawX + scaledWidth + border, drawY, glowColor);
            graphics.fill(drawX - border, drawY + scaledHeight, drawX + scaledWidth + border, drawY + scaledHeight + border, glowColor);
            graphics.fill(drawX - border, drawY, drawX, drawY + scaledHeight, glowColor);
            graphics.fill(drawX + scaledWidth, drawY, drawX + scaledWidth + border, drawY + scaledHeight, glowColor);
        }

        // Text
        String text = "Skip Guide";
        int textColor = ((int)(alpha * 255) << 24) | 0xFFFFFF;
        // Centres the label inside the scaled rectangle so it stays centred as the button grows.
        int textX = drawX + (scaledWidth - this.font.width(text)) / 2;
        int textY = drawY + (scaledHeight - this.font.lineHeight) / 2;

        graphics.drawString(this.font, text, textX, textY, textColor, true);
    }

    /**
     * Esc is ignored, so the Skip Guide button is the only way out of this screen shown here.
     */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    /**
     * Not a pause screen, so in singleplayer the game keeps running while the guide is shown.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        // Clears the queued targets and closes both animators; the references are not nulled, so a
        // later init relies on loadSlide's close of currentAnimator.
        super.removed();
        transitionQueue.clear();
        if (currentAnimator != null) {
            currentAnimator.close();
        }
        if (nextAnimator != null) {
            nextAnimator.close();
        }
    }

    /**
     * Leave the guide and open the FirstTimeScreen
     */
    private void transitionToFirstTimeScreen() {

        ExplosionOverhaul.LOGGER.info("All guide slides complete. Transitioning to FirstTimeScreen.");

        Minecraft mc = Minecraft.getInstance();
        // Replacing the screen makes Minecraft call removed() on this one, which releases the
        // slide animators.
        mc.setScreen(new FirstTimeScreen());

    }

    /**
     * Bresenham line walk that fills one pixel per step; error terms decide whether x, y or both
     * advance.
     */
    private void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;
        int steps = 0;

        // At most 200 pixels are drawn, which bounds the cost of any streak; sparks of size 2 are
        // only 6 pixels long.
        while (steps < 200) {
            graphics.fill(x1, y1, x1 + 1, y1 + 1, color);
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
            steps++;
        }
    }

    // Easing functions
    private float easeOutCubic(float t) {
        // Fast start, slow finish: t = 0.5 gives 0.875.
        return 1.0f - (float) Math.pow(1.0f - t, 3);
    }

    private float easeInCubic(float t) {
        return t * t * t;
    }

    /**
     * Slow at both ends and exactly 0.5 at t = 0.5: t = 0.25 gives 4 * 0.015625 = 0.0625, and t =
     * 0.75 gives 1 - 0.125 / 2 = 0.9375.
     */
    private float easeInOutCubic(float t) {
        return t < 0.5f ? 4.0f * t * t * t :
                1.0f - (float) Math.pow(-2.0f * t + 2.0f, 3) / 2.0f;
    }

    /**
     * Any failure while playing the sound is logged as a warning and swallowed, so the click still
     * navigates or skips.
     */
    private void playButtonSound() {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.getSoundManager() != null) {
                minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(ModSounds.BUTTON_SOUND.get(), 1.0f, 1.0f)
                );
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to play button sound", e);
        }
    }
}
