/*
 * Runs a full-screen guide of five animated slides, each a sprite-sheet animation with a caption,
 * over background particles, with arrow buttons for moving between slides and a "Skip Guide"
 * button that replaces the screen with FirstTimeScreen. method_25426 resets the fade state, loads
 * the animator for currentSlideIndex and lays out every element as fractions of field_22789 and
 * field_22790. method_25393 then advances the fade, the cross-fade, the animator, the hover
 * scales, the particles and the music from a wall-clock delta, and method_25394 draws from that
 * state. Arrow clicks in method_25402 push target indices onto transitionQueue, which is drained
 * one entry per finished cross-fade. Hover flags are written while drawing and read by the next
 * update, so both halves share them.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;
import com.eldedor.explosionoverhaul.ModSounds;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5819;
import net.minecraft.class_757;

/**
 * Guide slides screen with animated sprite sheet animations.
 */
public class GuideSlidesScreen extends class_437 {
    
    /**
     * Immutable description of one slide: the sprite-sheet texture identifier, how many frames of
     * that sheet are used, and the caption shown beneath it.
     */
    private static class SlideData {
        final class_2960 spriteSheet;
        final int totalFrames;
        final String guideText;
        
        SlideData(String filename, int frames, String text) {
            // The texture lives in the "explosionoverhaul" namespace under "intro_gui/", so
            // "cave_slide.png" becomes intro_gui/cave_slide.png there.
            this.spriteSheet = new class_2960("explosionoverhaul", "intro_gui/" + filename);
            this.totalFrames = frames;
            this.guideText = text;
        }
    }
    
    /**
     * Array order is the navigation order: the arrows step the index by one, the first entry gets
     * no left arrow and the last gets no right arrow. registerSoundCallbacks keys its frame cues
     * on these same positions, so reordering entries also means reordering its cases.
     */
    private static final SlideData[] SLIDES = {
        // Slide 0: Cluster TNT (177 frames)
        new SlideData("claster_slide.png", 177, 
            "Cluster TNT – If you place more than two TNT blocks next to each other, the explosion will be much stronger!"),
        
        // Slide 1: Caves (121 frames)
        new SlideData("cave_slide.png", 121, 
            "Caves – If an explosion happens on the surface while you're underground, you'll hear a terrifying rumble, and the ground and dripstones will start to crumble!"),
        
        // Slide 2: Glass Shattering (98 frames)
        new SlideData("glass_slide.png", 98, 
            "Glass Shattering – Explosions create shockwaves! Be careful when working with explosives near settlements."),
        
        // Slide 3: Lamp Flickering (154 frames)
        new SlideData("lamp_slide.png", 154, 
            "Lamp Flickering – If an explosion happens near lamps, the lights will start to flicker."),
        
        // Slide 4: Speed of Sound (140 frames)
        new SlideData("speed_of_sound_slide.png", 140, 
            "Speed of Sound – Explosions travel at the speed of sound. You can also enable \"Epic Mode\" in the settings!")
    };
    
    // Sprite sheet dimensions
    private static final int FRAME_WIDTH = 854;
    private static final int FRAME_HEIGHT = 480;
    /**
     * A 14 by 14 grid holds 196 cells, and every frame count in SLIDES (at most 177) stays within
     * that.
     */
    private static final int COLUMNS = 14;
    private static final int ROWS = 14;
    /**
     * Passed to every SpriteSheetAnimator built by this screen, together with the frame size and
     * grid above.
     */
    private static final int FPS = 24;
    
    // Color constants
    private static final int COLOR_BG = 0xFF0d0d0d;
    private static final int COLOR_ACCENT_ORANGE = 0xFFF28B0C;
    private static final int COLOR_ACCENT_RED = 0xFFBF2424;
    private static final int COLOR_ACCENT_ROSE = 0xFFD9665B;
    private static final int COLOR_ACCENT_DARK_RED = 0xFF591515;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_PROGRESS_BG = 0x80000000;
    private static final int COLOR_PROGRESS_FILL = 0xFFF28B0C;
    
    // Animation timings
    private static final float FADE_IN_DURATION = 1.5f;
    private static final float SLIDE_TRANSITION_DURATION = 1.0f;
    private static final float AUTO_ADVANCE_DELAY = 0.5f;
    
    // State
    private int currentSlideIndex = 0;
    /**
     * Owned by this screen: it is closed when loadSlide replaces it, when a finished transition
     * swaps in nextAnimator, and in method_25432.
     */
    private SpriteSheetAnimator currentAnimator;
    private float fadeAlpha = 0f;
    private boolean fadingIn = true;
    private float fadeTime = 0f;
    
    // Transition state
    private boolean isTransitioning = false;
    private float transitionTime = 0f;
    /**
     * Target of the running cross-fade, or -1 when none is running; pendingSlideIndex reads it
     * while isTransitioning is set.
     */
    private int transitionToIndex = -1;
    private float transitionAlpha = 0f;
    /**
     * Stays null for the first half of a cross-fade and is built at the midpoint; on completion it
     * becomes currentAnimator.
     */
    private SpriteSheetAnimator nextAnimator;
    
    // Auto-advance
    private float autoAdvanceTimer = 0f;
    private boolean waitingForAutoAdvance = false;
    
    // Transition queue system
    private Queue<Integer> transitionQueue = new LinkedList<>();
    
    // Animation layout
    private int animationX, animationY, animationWidth, animationHeight;
    private int progressBarX, progressBarY, progressBarWidth, progressBarHeight;
    
    // Navigation arrows
    private int leftArrowX, leftArrowY, arrowSize;
    private int rightArrowX, rightArrowY;
    /**
     * Set by renderArrows during drawing and read by method_25393 to drive the scale animation, so
     * they trail the pointer by one update.
     */
    private boolean leftArrowHovered = false;
    private boolean rightArrowHovered = false;
    /**
     * Drawn size multipliers that ease toward 1.1 while hovered; the click hit areas still use the
     * unscaled sizes.
     */
    private float leftArrowScale = 1.0f;
    private float rightArrowScale = 1.0f;
    
    // Continue button
    private int continueButtonX, continueButtonY, continueButtonWidth, continueButtonHeight;
    private boolean continueButtonHovered = false;
    private float continueButtonScale = 1.0f;
    
    // Background particles
    private List<BackgroundParticle> particles = new ArrayList<>();
    /**
     * Shared source for particle placement and for the per-update spawn rolls.
     */
    private class_5819 random = class_5819.method_43047();
    
    // Frame timing
    private long lastFrameTime = System.currentTimeMillis();
    
    // Music manager
    private IntroMusicManager musicManager;
    
    /**
     * The title text "Guide Slides" is handed to the superclass; nothing in this class draws it.
     */
    public GuideSlidesScreen() {
        super(class_2561.method_43470("Guide Slides"));
    }
    
    /**
     * Resets the fade-in and transition flags, then loads the slide at currentSlideIndex and
     * computes all layout from the current field_22789 and field_22790. currentSlideIndex itself
     * is left alone, so a second call shows the slide that was current before rather than the
     * first one. Every call also appends 45 starting particles to the existing list.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        
        // Reset state when screen is opened
        this.fadingIn = true;
        this.fadeTime = 0f;
        this.fadeAlpha = 0f;
        this.isTransitioning = false;
        this.waitingForAutoAdvance = false;
        this.autoAdvanceTimer = 0f;
        // Restarting the clock here means the first update measures its delta from this call, not
        // from construction.
        this.lastFrameTime = System.currentTimeMillis(); // Reset frame timing
        
        // The music manager is fetched from its shared instance on each call; method_25393 ticks
        // it only when this returned non-null.
        this.musicManager = IntroMusicManager.getInstance();
        
        // Load current slide
        loadSlide(currentSlideIndex);
        
        // Calculate animation rendering dimensions (fit to screen while 16:9)
        int maxWidth = (int)(this.field_22789 * 0.76f);
        int maxHeight = (int)(this.field_22790 * 0.65f);
        float aspectRatio = 854f / 480f;
        
        // Width-limited case: the full maxWidth keeps the height within maxHeight, so height
        // follows from width; otherwise height is the limit and width follows from it.
        if (maxWidth / aspectRatio <= maxHeight) {
            this.animationWidth = maxWidth;
            this.animationHeight = (int)(maxWidth / aspectRatio);
        } else {
            this.animationHeight = maxHeight;
            this.animationWidth = (int)(maxHeight * aspectRatio);
        }
        
        this.animationX = (this.field_22789 - this.animationWidth) / 2;
        this.animationY = (int)(this.field_22790 * 0.12f);
        
        // Progress bar
        this.progressBarWidth = animationWidth;
        this.progressBarHeight = (int)(this.field_22790 * 0.025f);
        this.progressBarX = animationX;
        this.progressBarY = animationY + animationHeight + (int)(this.field_22790 * 0.03f);
        
        // Navigation arrows
        this.arrowSize = (int)(this.field_22790 * 0.08f);
        // Arrows sit just outside the animation box, separated from it by 2% of the width and
        // vertically centred on it. In the 640 by 360 example arrowSize is 28 and the gap is 12,
        // so leftArrowX = 112 − 28 − 12 = 72.
        int arrowGap = (int)(this.field_22789 * 0.02f);
        this.leftArrowX = animationX - arrowSize - arrowGap;
        this.leftArrowY = animationY + (animationHeight - arrowSize) / 2;
        this.rightArrowX = animationX + animationWidth + arrowGap;
        this.rightArrowY = animationY + (animationHeight - arrowSize) / 2;
        
        // Continue button
        this.continueButtonWidth = (int)(this.field_22789 * 0.15f);
        // The button is 15% of the width wide and 6% of the height tall, centred horizontally,
        // with its top edge at 88% of the height.
        this.continueButtonHeight = (int)(this.field_22790 * 0.06f);
        this.continueButtonX = (this.field_22789 - continueButtonWidth) / 2;
        this.continueButtonY = (int)(this.field_22790 * 0.88f);
        
        // Initialize background particles
        for (int i = 0; i < 30; i++) {
            // Starting population is 30 sparks, 10 embers and 5 smoke particles, placed using the
            // current screen size; more spawn randomly in method_25393.
            particles.add(BackgroundParticle.createSpark(random, field_22789, field_22790));
        }
        for (int i = 0; i < 10; i++) {
            particles.add(BackgroundParticle.createEmber(random, field_22789, field_22790));
        }
        for (int i = 0; i < 5; i++) {
            particles.add(BackgroundParticle.createSmoke(random, field_22789, field_22790));
        }
    }
    
    /**
     * Replaces currentAnimator with a freshly built animator for the slide at index and starts it;
     * out-of-range indices are ignored and leave the current animator running. It is called only
     * from method_25426; slide changes go through startTransition and the midpoint load in
     * method_25393.
     */
    private void loadSlide(int index) {
        if (index < 0 || index >= SLIDES.length) return;
        
        // Close old animator
        if (currentAnimator != null) {
            // Closed before the reference is overwritten, since after this line nothing else holds
            // it.
            currentAnimator.close();
        }
        
        // Create and load new animator
        SlideData slide = SLIDES[index];
        currentAnimator = new SpriteSheetAnimator(
            slide.spriteSheet,
            FRAME_WIDTH,
            FRAME_HEIGHT,
            COLUMNS,
            ROWS,
            slide.totalFrames,
            FPS
        );
        // The same load, register callbacks, play order is used for the midpoint animator in
        // method_25393.
        currentAnimator.load();
        
        // Register sound callbacks for this slide
        registerSoundCallbacks(index, currentAnimator);
        
        currentAnimator.play();
        
        ExplosionOverhaul.LOGGER.info("Loaded guide slide {} - texture created fresh", index);
    }
    
    /**
     * Attaches each slide's explosion sound to one frame of its animation. For example, slide 0
     * cues at frames 43 and 132, which is about 1.8 s and 5.5 s in if frames advance at 24 FPS. An
     * index without a case gets no sounds.
     */
    private void registerSoundCallbacks(int slideIndex, SpriteSheetAnimator animator) {
        switch (slideIndex) {
            case 0: // Cluster TNT
                animator.registerFrameCallback(43, () -> AnimationSoundManager.playRandomFarPower2Sound());
                animator.registerFrameCallback(132, () -> AnimationSoundManager.playRandomSuperfar4Sound());
                break;
                
            case 1: // Caves
                animator.registerFrameCallback(43, () -> AnimationSoundManager.playRandomMediumCavePower4Sound());
                break;
                
            case 2: // Glass Shattering
                animator.registerFrameCallback(30, () -> AnimationSoundManager.playRandomFarPower3Sound());
                break;
                
            case 3: // Lamp Flickering
                animator.registerFrameCallback(34, () -> AnimationSoundManager.playRandomFarPower2Sound());
                break;
                
            case 4: // Speed of Sound
                animator.registerFrameCallback(30, () -> AnimationSoundManager.playRandomFarPower2Sound());
                break;
        }
    }
    
    /**
     * Per-update step driven by real elapsed time, so fades, cross-fades and particle motion
     * follow elapsed time rather than the number of calls. It runs in order: fade-in, cross-fade,
     * animator, hover scales, particles, music.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        
        // Calculate delta time
        long currentTime = System.currentTimeMillis();
        // Delta is in seconds from the wall clock, capped at 0.1 s. After a 250 ms stall the
        // update still advances only 0.1 s, so nothing jumps ahead. The cap also guarantees that
        // the cross-fade midpoint branch runs before completion.
        float deltaTime = Math.min((currentTime - lastFrameTime) / 1000.0f, 0.1f);
        lastFrameTime = currentTime;
        
        // Update fade-in
        if (fadingIn) {
            fadeTime += deltaTime;
            // Example: at fadeTime 0.75 s, progress is 0.5 and easeOutCubic gives 1 − 0.5³ =
            // 0.875, so most of the fade-in happens in its first half.
            float progress = Math.min(1.0f, fadeTime / FADE_IN_DURATION);
            fadeAlpha = easeOutCubic(progress);
            
            if (fadeTime >= FADE_IN_DURATION) {
                fadingIn = false;
                fadeAlpha = 1.0f;
            }
        }
        
        // Update transition
        if (isTransitioning) {
            // transitionAlpha eases from 0 to 1 over SLIDE_TRANSITION_DURATION and drives the
            // cross-fade in method_25394.
            transitionTime += deltaTime;
            float progress = Math.min(1.0f, transitionTime / SLIDE_TRANSITION_DURATION);
            transitionAlpha = easeInOutCubic(progress);
            
            // On completion the target becomes the current slide, the old animator is closed and
            // replaced by nextAnimator, and the transition fields return to their idle values.
            if (transitionTime >= SLIDE_TRANSITION_DURATION) {
                // Transition complete
                isTransitioning = false;
                currentSlideIndex = transitionToIndex;
                
                if (currentAnimator != null) {
                    currentAnimator.close();
                }
                currentAnimator = nextAnimator;
                nextAnimator = null;
                transitionToIndex = -1;
                waitingForAutoAdvance = false;
                autoAdvanceTimer = 0f;
                
                ExplosionOverhaul.LOGGER.info("Transition complete to slide {}", currentSlideIndex);
                
                // Check if there are queued transitions
                if (!transitionQueue.isEmpty()) {
                    // A queued target chains straight into the next cross-fade; startTransition
                    // accepts it because isTransitioning was cleared just above.
                    int nextIndex = transitionQueue.poll();
                    ExplosionOverhaul.LOGGER.info("Processing queued transition to slide {}", nextIndex);
                    startTransition(nextIndex);
                }
            } else if (transitionAlpha >= 0.5f && nextAnimator == null && transitionToIndex >= 0 && transitionToIndex < SLIDES.length) {
                // Load next animator at transition midpoint
                SlideData slide = SLIDES[transitionToIndex];
                nextAnimator = new SpriteSheetAnimator(
                    slide.spriteSheet,
                    FRAME_WIDTH,
                    FRAME_HEIGHT,
                    COLUMNS,
                    ROWS,
                    slide.totalFrames,
                    FPS
                );
                nextAnimator.load();
                registerSoundCallbacks(transitionToIndex, nextAnimator);
                nextAnimator.play();
                ExplosionOverhaul.LOGGER.info("Created next slide {} animator at transition midpoint", transitionToIndex);
            }
        }
        
        // Update current animator
        if (currentAnimator != null && !isTransitioning) {
            // No animator advances during a cross-fade: the outgoing one freezes, and the incoming
            // one starts advancing only after the swap.
            currentAnimator.tick(deltaTime);
        }
        
        // Update button animations
        float scaleSpeed = 0.2f;
        // Hover scales move toward 1.1 while hovered and back to 1.0 otherwise, with 0.2 as the
        // step factor on each update.
        float targetScale = 1.1f;
        leftArrowScale = class_3532.method_16439(scaleSpeed, leftArrowScale, leftArrowHovered ? targetScale : 1.0f);
        rightArrowScale = class_3532.method_16439(scaleSpeed, rightArrowScale, rightArrowHovered ? targetScale : 1.0f);
        continueButtonScale = class_3532.method_16439(scaleSpeed, continueButtonScale, continueButtonHovered ? targetScale : 1.0f);
        
        // Update background particles
        particles.removeIf(p -> {
            p.tick(deltaTime);
            // Each particle is ticked inside the removal test. It is dropped when dead or once it
            // drifts more than 50 pixels beyond any screen edge.
            return p.isDead() || p.x < -50 || p.x > field_22789 + 50 || p.y < -50 || p.y > field_22790 + 50;
        });
        
        // Spawn new particles
        if (random.method_43057() < 0.1f) {
            particles.add(BackgroundParticle.createSpark(random, field_22789, field_22790));
        }
        if (random.method_43057() < 0.03f) {
            particles.add(BackgroundParticle.createEmber(random, field_22789, field_22790));
        }
        if (random.method_43057() < 0.01f) {
            particles.add(BackgroundParticle.createSmoke(random, field_22789, field_22790));
        }
        
        // Update music manager
        if (musicManager != null) {
            // The intro music manager receives the same capped delta.
            musicManager.tick(deltaTime);
        }
    }
    
    /**
     * Begins a cross-fade toward toIndex and returns at once; the work happens across later
     * updates. A call during a running transition or with an out-of-range index does nothing,
     * which is why clicks go through transitionQueue instead.
     */
    private void startTransition(int toIndex) {
        if (toIndex < 0 || toIndex >= SLIDES.length || isTransitioning) {
            return;
        }
        
        isTransitioning = true;
        transitionTime = 0f;
        transitionAlpha = 0f;
        transitionToIndex = toIndex;
        waitingForAutoAdvance = false;
        autoAdvanceTimer = 0f;
        
        ExplosionOverhaul.LOGGER.info("Starting transition from slide {} to {}", currentSlideIndex, toIndex);
    }
    
    /**
     * Draws one frame: a solid background, then, once the fade-in is visible, particles, the slide
     * animation, the caption, the arrows and the skip button, all scaled by fadeAlpha.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Background
        graphics.method_25294(0, 0, field_22789, field_22790, COLOR_BG);
        
        // Until the fade-in passes 1% opacity, only the background is drawn.
        if (fadeAlpha < 0.01f) {
            return;
        }
        
        // Enable blending for transparency
        RenderSystem.enableBlend();
        // Blending is switched on for the translucent fills below and switched off again at the
        // end of this method.
        RenderSystem.defaultBlendFunc();
        
        // Background particles
        renderBackgroundParticles(graphics, fadeAlpha * 0.6f);
        
        // Render slide animation (handle transitions)
        if (isTransitioning) {
            // Fade out current, fade in next
            float currentAlpha = 1.0f - transitionAlpha;
            // Cross-fade: the outgoing slide uses 1 − transitionAlpha and the incoming one uses
            // transitionAlpha, each multiplied by fadeAlpha. Before the midpoint nextAnimator is
            // still null, so only the fading slide is drawn.
            float nextAlpha = transitionAlpha;
            
            if (currentAnimator != null && currentAlpha > 0.01f) {
                renderAnimation(graphics, currentAnimator, fadeAlpha * currentAlpha);
            }
            if (nextAnimator != null && nextAlpha > 0.01f) {
                renderAnimation(graphics, nextAnimator, fadeAlpha * nextAlpha);
            }
        } else if (currentAnimator != null) {
            renderAnimation(graphics, currentAnimator, fadeAlpha);
        }
        
        // Guide text
        renderGuideText(graphics, fadeAlpha);
        
        // Navigation arrows
        renderArrows(graphics, mouseX, mouseY, fadeAlpha);
        
        // Continue button
        renderContinueButton(graphics, mouseX, mouseY, fadeAlpha);
        
        // Disable blending
        RenderSystem.disableBlend();
    }
    
    /**
     * Particles are drawn at the alpha passed in, 60% of the fade-in in method_25394. Sparks
     * become short lines and the other types become filled squares.
     */
    private void renderBackgroundParticles(class_332 graphics, float alpha) {
        for (BackgroundParticle p : particles) {
            float particleAlpha = p.getAlpha() * alpha;
            // Keeps the particle's RGB and replaces its top byte with the combined alpha. For
            // example, a particle alpha of 0.8 times 0.5 gives 0.4, stored as 102 (0x66).
            int colorWithAlpha = (p.color & 0x00FFFFFF) | ((int)(particleAlpha * 255) << 24);
            
            switch (p.type) {
                case SPARK:
                    // A spark is a line three times its size long, drawn from its position along
                    // the direction of its velocity.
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
                    // Flashes are drawn at 70% of their size with alpha scaled to 180 instead of
                    // 255, so at full alpha they are about 70% opaque.
                    int flashColor = (colorWithAlpha & 0x00FFFFFF) | ((int)(particleAlpha * 180) << 24);
                    graphics.method_25294((int)p.x - flashSize, (int)p.y - flashSize,
                        (int)p.x + flashSize, (int)p.y + flashSize, flashColor);
                    break;
                case SMOKE:
                    int smokeSize = (int)p.size;
                    // Smoke alpha is scaled to 60 of 255, about 24% opacity at most.
                    int smokeColor = (colorWithAlpha & 0x00FFFFFF) | ((int)(particleAlpha * 60) << 24);
                    graphics.method_25294((int)p.x - smokeSize, (int)p.y - smokeSize,
                        (int)p.x + smokeSize, (int)p.y + smokeSize, smokeColor);
                    break;
            }
        }
    }
    
    /**
     * Stretches the texture the animator reports across the animation box with the given alpha,
     * then draws a thin orange frame around it. Nothing is drawn while the animator reports no
     * texture.
     */
    private void renderAnimation(class_332 graphics, SpriteSheetAnimator animator, float alpha) {
        class_2960 texture = animator.getTextureLocation();
        if (texture == null) {
            return;
        }
        
        // Use shader-based rendering with alpha
        RenderSystem.setShader(class_757::method_34542);
        // The following draw samples the full 854 by 480 region of a texture declared as 854 by
        // 480, scaling it to animationWidth by animationHeight.
        RenderSystem.setShaderTexture(0, texture);
        // Alpha reaches the draw through the global shader colour, so it is reset to opaque white
        // right after; otherwise later draws would inherit the fade.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
        
        // Draw the entire texture stretched to fit the animation rectangle
        graphics.method_25293(texture,
            animationX, animationY, animationWidth, animationHeight,
            0, 0, FRAME_WIDTH, FRAME_HEIGHT,
            FRAME_WIDTH, FRAME_HEIGHT);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        
        // Draw border/glow around animation
        int glowColor = ((int)(alpha * 32) << 24) | 0xF28B0C;
        int borderThickness = 2;
        
        // Top
        graphics.method_25294(animationX - borderThickness, animationY - borderThickness,
            animationX + animationWidth + borderThickness, animationY, glowColor);
        // Bottom
        graphics.method_25294(animationX - borderThickness, animationY + animationHeight,
            animationX + animationWidth + borderThickness, animationY + animationHeight + borderThickness, glowColor);
        // Left
        graphics.method_25294(animationX - borderThickness, animationY,
            animationX, animationY + animationHeight, glowColor);
        // Right
        graphics.method_25294(animationX + animationWidth, animationY,
            animationX + animationWidth + borderThickness, animationY + animationHeight, glowColor);
    }
    
    private void renderProgressBar(class_332 graphics, float alpha) {
        if (currentAnimator == null) return;
        
        int currentFrame = currentAnimator.getCurrentFrame();
        int totalFrames = SLIDES[currentSlideIndex].totalFrames;
        float progress = (float)currentFrame / totalFrames;
        
        // Background
        int bgColor = ((int)(alpha * 128) << 24) | 0x000000;
        graphics.method_25294(progressBarX, progressBarY,
            progressBarX + progressBarWidth, progressBarY + progressBarHeight, bgColor);
        
        // Fill
        int fillWidth = (int)(progressBarWidth * progress);
        int fillColor = ((int)(alpha * 255) << 24) | 0xF28B0C;
        graphics.method_25294(progressBarX, progressBarY,
            progressBarX + fillWidth, progressBarY + progressBarHeight, fillColor);
        
        // Glow
        if (fillWidth > 0) {
            int glowColor = ((int)(alpha * 64) << 24) | 0xF28B0C;
            graphics.method_25294(progressBarX + fillWidth - 4, progressBarY - 1,
                progressBarX + fillWidth, progressBarY + progressBarHeight + 1, glowColor);
        }
    }
    
    /**
     * Shows the caption for currentSlideIndex, wrapped to the animation width, with each line
     * centred under the box, starting 4% of the height below it. During a cross-fade it keeps
     * showing the old slide's text until the swap.
     */
    private void renderGuideText(class_332 graphics, float alpha) {
        String text = SLIDES[currentSlideIndex].guideText;
        
        // Text color with fade
        int textColor = ((int)(alpha * 255) << 24) | 0xFFFFFF;
        
        // Position text below the animation with some spacing
        int textY = animationY + animationHeight + (int)(this.field_22790 * 0.04f);
        
        // Use animation width for text wrapping
        int maxLineWidth = animationWidth;
        
        // Wrap text
        List<String> lines = wrapText(text, maxLineWidth);
        // Lines are spaced field_1710 plus 4 pixels apart.
        int lineHeight = this.field_22793.field_1710 + 4;
        int totalTextHeight = lines.size() * lineHeight;
        
        // Draw lines
        int startY = textY;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int lineWidth = this.field_22793.method_1727(line);
            int x = animationX + (animationWidth - lineWidth) / 2;
            
            // Draw with shadow for readability
            graphics.method_51433(this.field_22793, line, x, startY + i * lineHeight, textColor, true);
        }
    }
    
    /**
     * Greedy word wrap by measured width: words are added while the joined line fits maxWidth,
     * otherwise the line is flushed and the word starts a new one. A single word wider than
     * maxWidth is placed alone and never split. Example: with words A B C, where "A B" fits and "A
     * B C" does not, the result is ["A B", "C"].
     */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();
        
        for (String word : words) {
            String testLine = currentLine.length() > 0 ? currentLine + " " + word : word;
            int width = this.field_22793.method_1727(testLine);
            
            // The currentLine.length() > 0 test lets an over-wide first word through instead of
            // emitting an empty line.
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
        
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }
        
        return lines;
    }
    
    /**
     * Updates both hover flags on every frame, even for a hidden arrow. Visibility depends on
     * currentSlideIndex, not on queued targets.
     */
    private void renderArrows(class_332 graphics, int mouseX, int mouseY, float alpha) {
        // Check hover
        leftArrowHovered = isPointInArrow(mouseX, mouseY, leftArrowX, leftArrowY, arrowSize);
        rightArrowHovered = isPointInArrow(mouseX, mouseY, rightArrowX, rightArrowY, arrowSize);
        
        // Left arrow
        if (currentSlideIndex > 0) {
            renderArrow(graphics, leftArrowX, leftArrowY, arrowSize, true, leftArrowScale, leftArrowHovered, alpha);
        }
        
        // Right arrow
        if (currentSlideIndex < SLIDES.length - 1) {
            renderArrow(graphics, rightArrowX, rightArrowY, arrowSize, false, rightArrowScale, rightArrowHovered, alpha);
        }
    }
    
    /**
     * Draws a circular button with a triangular arrow, grown around its centre by scale. A hovered
     * button uses an orange fill at alpha 192 plus a wider halo; otherwise the fill is dark red at
     * alpha 128.
     */
    private void renderArrow(class_332 graphics, int x, int y, int size, boolean pointLeft, float scale, boolean hovered, float alpha) {
        int scaledSize = (int)(size * scale);
        int offset = (scaledSize - size) / 2;
        // Shifting by half the growth keeps the centre fixed. For example, size 28 at scale 1.1
        // gives scaledSize 30 and offset 1, so drawing starts one pixel up and to the left.
        int drawX = x - offset;
        int drawY = y - offset;
        
        // Background circle
        int bgColor = hovered ? 
            ((int)(alpha * 192) << 24) | 0xF28B0C : 
            ((int)(alpha * 128) << 24) | 0x591515;
        
        // Draw circle background (approximation with squares)
        fillCircle(graphics, drawX + scaledSize/2, drawY + scaledSize/2, scaledSize/2, bgColor);
        
        // Arrow
        int arrowColor = ((int)(alpha * 255) << 24) | 0xFFFFFF;
        int centerX = drawX + scaledSize/2;
        int centerY = drawY + scaledSize/2;
        // The triangle spans a third of the button across and half of it top to bottom
        // (±scaledSize/4), with the tip on the side it points to.
        int arrowWidth = scaledSize / 3;
        int arrowHeight = scaledSize / 4;
        
        // Draw arrow triangle
        if (pointLeft) {
            fillTriangle(graphics, 
                centerX + arrowWidth/2, centerY - arrowHeight,
                centerX + arrowWidth/2, centerY + arrowHeight,
                centerX - arrowWidth/2, centerY, arrowColor);
        } else {
            fillTriangle(graphics,
                centerX - arrowWidth/2, centerY - arrowHeight,
                centerX - arrowWidth/2, centerY + arrowHeight,
                centerX + arrowWidth/2, centerY, arrowColor);
        }
        
        // Glow when hovered
        if (hovered) {
            // The halo is a circle 4 pixels larger, drawn after the arrow, so it lies over both
            // the fill and the triangle.
            int glowColor = ((int)(alpha * 64) << 24) | 0xF28B0C;
            fillCircle(graphics, drawX + scaledSize/2, drawY + scaledSize/2, scaledSize/2 + 4, glowColor);
        }
    }
    
    /**
     * Circle hit test on the unscaled arrow: a point is inside when its squared distance from the
     * centre is at most radius squared, which avoids a square root.
     */
    private boolean isPointInArrow(int px, int py, int arrowX, int arrowY, int size) {
        int centerX = arrowX + size/2;
        int centerY = arrowY + size/2;
        int radius = size/2;
        int dx = px - centerX;
        int dy = py - centerY;
        return (dx * dx + dy * dy) <= (radius * radius);
    }
    
    /**
     * Fills pixel by pixel, drawing one 1×1 rectangle for each point within radius. A radius of 14
     * scans 29 × 29 = 841 points per call.
     */
    private void fillCircle(class_332 graphics, int centerX, int centerY, int radius, int color) {
        for (int y = -radius; y <= radius; y++) {
            for (int x = -radius; x <= radius; x++) {
                if (x*x + y*y <= radius*radius) {
                    graphics.method_25294(centerX + x, centerY + y, centerX + x + 1, centerY + y + 1, color);
                }
            }
        }
    }
    
    /**
     * Scanline fill: for each row between the lowest and highest vertex, it finds where the
     * non-horizontal edges cross that row and fills from the leftmost to the rightmost crossing,
     * inclusive.
     */
    private void fillTriangle(class_332 graphics, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        // Simple filled triangle using scanline
        int minY = Math.min(y1, Math.min(y2, y3));
        int maxY = Math.max(y1, Math.max(y2, y3));
        
        for (int y = minY; y <= maxY; y++) {
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            
            // Find intersections with edges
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
                graphics.method_25294(minX, y, maxX + 1, y + 1, color);
            }
        }
    }
    
    private boolean checkIntersection(int y, int y1, int y2, int x1, int x2) {
        // Horizontal edges (y1 == y2) are excluded, which also keeps interpolate from dividing by
        // zero.
        return (y >= Math.min(y1, y2) && y <= Math.max(y1, y2) && y1 != y2);
    }
    
    private int interpolate(int y, int y1, int y2, int x1, int x2) {
        // Gives the x of the edge at row y, using integer division that truncates toward zero. For
        // example, from (0,0) to (5,10), row 3 gives 0 + 3 × 5 / 10 = 1.
        return x1 + (y - y1) * (x2 - x1) / (y2 - y1);
    }
    
    /**
     * Handles button 0 only, checking the skip button first, then the left arrow, then the right
     * arrow; other buttons and misses go to the superclass.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Check continue button
            if (isPointInButton((int)mouseX, (int)mouseY)) {
                // Skipping leaves the guide at once, even in the middle of a transition.
                playButtonSound();
                transitionToFirstTimeScreen();
                return true;
            }
            
            // Check left arrow
            if (currentSlideIndex > 0 && pendingSlideIndex() > 0 && isPointInArrow((int)mouseX, (int)mouseY, leftArrowX, leftArrowY, arrowSize)) {
                playButtonSound();
                // Stepping from pendingSlideIndex lets repeated left clicks chain back one slide
                // each, and the pendingSlideIndex() > 0 check stops the chain at the first slide.
                int targetIndex = pendingSlideIndex() - 1;
                transitionQueue.offer(targetIndex);
                // If no transition is currently happening, start it immediately
                if (!isTransitioning) {
                    // When no transition is running, the just-queued target is taken back out and
                    // started at once; otherwise it waits for the running cross-fade to finish.
                    Integer nextTransition = transitionQueue.poll();
                    if (nextTransition != null) {
                        startTransition(nextTransition);
                    }
                }
                ExplosionOverhaul.LOGGER.info("Queued left arrow transition to {}, queue size: {}", 
                    targetIndex, transitionQueue.size());
                return true;
            }
            
            // Check right arrow
            if (currentSlideIndex < SLIDES.length - 1 && pendingSlideIndex() < SLIDES.length - 1 && isPointInArrow((int)mouseX, (int)mouseY, rightArrowX, rightArrowY, arrowSize)) {
                playButtonSound();
                // Example: on slide 1, heading to 2 with 3 queued, a further right click queues 4.
                // The pendingSlideIndex() < SLIDES.length - 1 check stops the chain at the last
                // slide.
                int targetIndex = pendingSlideIndex() + 1;
                transitionQueue.offer(targetIndex);
                // If no transition is currently happening, start it immediately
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
        return super.method_25402(mouseX, mouseY, button);
    }
    
    /**
     * Returns the slide the screen will settle on once all pending work finishes: the last queued
     * index if any, otherwise the running target, otherwise the current slide. The loop keeps only
     * the queue's final element.
     */
    private int pendingSlideIndex() {
        int index = isTransitioning ? transitionToIndex : currentSlideIndex;
        for (int queued : transitionQueue) {
            index = queued;
        }
        return index;
    }
    
    /**
     * Rectangle test on the unscaled button with inclusive edges, so the hit area does not grow
     * with the hover scale.
     */
    private boolean isPointInButton(int px, int py) {
        return px >= continueButtonX && px <= continueButtonX + continueButtonWidth &&
               py >= continueButtonY && py <= continueButtonY + continueButtonHeight;
    }
    
    /**
     * Draws the skip button grown around its centre by continueButtonScale, adds a 3-pixel orange
     * border when hovered, and stores the hover flag that method_25393 uses for the scale.
     */
    private void renderContinueButton(class_332 graphics, int mouseX, int mouseY, float alpha) {
        continueButtonHovered = isPointInButton(mouseX, mouseY);
        
        // Apply scale
        int scaledWidth = (int)(continueButtonWidth * continueButtonScale);
        int scaledHeight = (int)(continueButtonHeight * continueButtonScale);
        int offsetX = (scaledWidth - continueButtonWidth) / 2;
        int offsetY = (scaledHeight - continueButtonHeight) / 2;
        int drawX = continueButtonX - offsetX;
        int drawY = continueButtonY - offsetY;
        
        // Background
        int bgColor = continueButtonHovered ? 
            ((int)(alpha * 220) << 24) | 0xF28B0C :
            ((int)(alpha * 160) << 24) | 0x591515;
        graphics.method_25294(drawX, drawY, drawX + scaledWidth, drawY + scaledHeight, bgColor);
        
        // Border glow
        if (continueButtonHovered) {
            int glowColor = ((int)(alpha * 80) << 24) | 0xF28B0C;
            int border = 3;
            graphics.method_25294(drawX - border, drawY - border, drawX + scaledWidth + border, drawY, glowColor);
            graphics.method_25294(drawX - border, drawY + scaledHeight, drawX + scaledWidth + border, drawY + scaledHeight + border, glowColor);
            graphics.method_25294(drawX - border, drawY, drawX, drawY + scaledHeight, glowColor);
            graphics.method_25294(drawX + scaledWidth, drawY, drawX + scaledWidth + border, drawY + scaledHeight, glowColor);
        }
        
        // Text
        String text = "Skip Guide";
        int textColor = ((int)(alpha * 255) << 24) | 0xFFFFFF;
        // The label is centred in the scaled box using its measured width and field_1710.
        int textX = drawX + (scaledWidth - this.field_22793.method_1727(text)) / 2;
        int textY = drawY + (scaledHeight - this.field_22793.field_1710) / 2;
        graphics.method_51433(this.field_22793, text, textX, textY, textColor, true);
    }
    
    /**
     * Replaces this screen with a new FirstTimeScreen through the client instance; it is reached
     * only from the skip button.
     */
    private void transitionToFirstTimeScreen() {
        ExplosionOverhaul.LOGGER.info("All guide slides complete. Transitioning to FirstTimeScreen.");
        
        class_310.method_1551().method_1507(new FirstTimeScreen());
    }
    
    @Override
    public boolean method_25422() {
        return false;
    }
    
    @Override
    public boolean method_25421() {
        return false;
    }
    
    /**
     * Clears pending targets and closes both animators, so none outlives the screen.
     */
    @Override
    public void method_25432() {
        super.method_25432();
        // Clear transition queue when screen closes
        transitionQueue.clear();
        if (currentAnimator != null) {
            currentAnimator.close();
        }
        if (nextAnimator != null) {
            nextAnimator.close();
        }
    }
    
    // ========== HELPER METHODS ==========
    
    private void drawLine(class_332 graphics, int x1, int y1, int x2, int y2, int color) {
        // Integer Bresenham line: err tracks the offset from the true line, and each step moves x,
        // y or both by one, plotting one pixel per step.
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;
        
        // At most 200 pixels are plotted, so a longer line is cut short.
        int maxSteps = 200;
        for (int steps = 0; steps < maxSteps; steps++) {
            graphics.method_25294(x1, y1, x1 + 1, y1 + 1, color);
            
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
     * Fast start and slow finish: t = 0.5 already gives 0.875.
     */
    private float easeOutCubic(float t) {
        return 1.0f - (float)Math.pow(1 - t, 3);
    }
    
    private float easeInCubic(float t) {
        return t * t * t;
    }
    
    /**
     * Symmetric ease: 4t³ up to the middle, mirrored after it. t = 0.25 gives 0.0625, t = 0.5
     * gives 0.5, and t = 0.75 gives 1 − 0.5³/2 = 0.9375.
     */
    private float easeInOutCubic(float t) {
        return t < 0.5f ? 4 * t * t * t : 1 - (float)Math.pow(-2 * t + 2, 3) / 2;
    }
    
    /**
     * Plays ModSounds.BUTTON_SOUND with both arguments 1.0 through method_1483() when that returns
     * non-null. Any exception is logged as a warning and swallowed, so the click still takes
     * effect.
     */
    private void playButtonSound() {
        try {
            class_310 minecraft = class_310.method_1551();
            if (minecraft.method_1483() != null) {
                minecraft.method_1483().method_4873(
                    class_1109.method_4757(ModSounds.BUTTON_SOUND.get(), 1.0f, 1.0f)
                );
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to play button sound", e);
        }
    }
}
