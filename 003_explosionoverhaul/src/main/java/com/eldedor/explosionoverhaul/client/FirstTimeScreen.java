/*
 * Runs a two-step first-launch chooser. The player first picks a particle render mode from
 * animated preview boxes, then, for the two realistic modes, a glow texture quality, and the
 * choice is written to the client config before the title screen opens. tick advances all
 * time-based state: a cross-fade that swaps currentState at its midpoint and re-runs init to
 * rebuild animators and layout, a whole-screen fade in and out, the shared intro music, hover
 * scales and a pool of background particles. render draws from that state and detects hover edges,
 * and mouseClicked routes clicks by state to selection methods that start a transition or call
 * saveAndClose.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;
import com.eldedor.explosionoverhaul.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class FirstTimeScreen extends Screen {

    /**
     * Which step is shown; init, tick, render and mouseClicked each branch on it.
     */
    private enum ScreenState {
        CHOOSING_MODE,
        CHOOSING_STYLE,
        FADING_OUT
    }

    private static final ResourceLocation SPRITE_REALISTIC = ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "intro_gui/gui_screen_1.png");
    private static final ResourceLocation SPRITE_VANILLA = ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "intro_gui/gui_screen_2.png");
    private static final ResourceLocation SPRITE_REALISTIC_2 = ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "intro_gui/gui_screen_3.png");
    private static final ResourceLocation SPRITE_STYLE_256 = ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "intro_gui/gui_screen_1.png");
    private static final ResourceLocation SPRITE_STYLE_64 = ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "intro_gui/gui_screen_4.png");

    /**
     * Frame geometry passed unchanged to every SpriteSheetAnimator: 854x480 frames in a 10x10
     * grid, of which 61 are used, played at 15 frames per second.
     */
    private static final int FRAME_WIDTH = 854;
    private static final int FRAME_HEIGHT = 480;
    private static final int COLUMNS = 10;
    private static final int ROWS = 10;
    private static final int TOTAL_FRAMES = 61;
    private static final int FPS = 15;

    /**
     * Opaque ARGB colors; the drawing code masks off the alpha byte with 0x00FFFFFF and ORs in an
     * alpha scaled by the current fade.
     */
    private static final int COLOR_BG = 0xFF0D0D0D;
    private static final int COLOR_ACCENT_ORANGE = 0xFFF28B0C;
    private static final int COLOR_ACCENT_RED = 0xFFBF2424;
    private static final int COLOR_ACCENT_ROSE = 0xFFD9665B;
    private static final int COLOR_ACCENT_DARK_RED = 0xFF591515;

    private ScreenState currentState = ScreenState.CHOOSING_MODE;
    /**
     * Mode picked in the first step, kept across the transition so selectStyle256 or selectStyle64
     * can write it to config; goBack clears it to null.
     */
    private Config.Client.ParticleRenderMode selectedRenderMode = null;

    private SpriteSheetAnimator realisticAnimator;
    private SpriteSheetAnimator vanillaAnimator;
    private SpriteSheetAnimator realistic2Animator;
    private SpriteSheetAnimator style256Animator;
    private SpriteSheetAnimator style64Animator;

    /**
     * Makes the midpoint state swap and init run once per transition; tick resets it when the
     * transition ends.
     */
    private boolean shouldSwitchState = false;
    private ScreenState nextState = ScreenState.CHOOSING_MODE;

    /**
     * Box rectangles computed by init for the current state and shared by drawing, render's hover
     * tests and mouseClicked's hit tests.
     */
    private int leftBoxX, leftBoxY, leftBoxW, leftBoxH;
    private int rightBoxX, rightBoxY, rightBoxW, rightBoxH;
    private int bottomBoxX, bottomBoxY, bottomBoxW, bottomBoxH;
    private int backButtonX, backButtonY, backButtonW, backButtonH;

    private boolean backButtonHovered = false;
    private float backButtonScale = 1f;

    /**
     * Eased in tick toward 1.05 while hovered and back to 1 otherwise, closing 15% of the gap per
     * tick: from 1.0 while hovered it goes 1.0075, then about 1.0139.
     */
    private float leftHoverScale = 1f;
    private float rightHoverScale = 1f;
    private float bottomHoverScale = 1f;
    private static final float HOVER_SCALE_TARGET = 1.05f;
    private static final float SCALE_SPEED = 0.15f;

    private boolean leftHovered = false;
    private boolean rightHovered = false;
    private boolean bottomHovered = false;

    /**
     * Wall-clock time of the previous tick, used to derive a real delta; init resets it so time
     * before the screen opened is not counted.
     */
    private long lastFrameTime = System.currentTimeMillis();
    
    /**
     * Multiplied into screenAlpha in render; during a transition it falls from 1 to 0 over the
     * first 0.4 s and rises back to 1 over the next 0.4 s.
     */
    private float transitionAlpha = 1f;
    private boolean isTransitioning = false;
    private static final float TRANSITION_DURATION = 0.8f;
    private float transitionTime = 0f;

    /**
     * Background particles; init appends 63 new ones each time it runs, including the call made at
     * each state switch.
     */
    private List<BackgroundParticle> particles = new ArrayList<>();
    private RandomSource random = RandomSource.create();
    private float backgroundTime = 0f;

    /**
     * Shared intro music; tick advances it and the fade out waits for its own fade before leaving
     * the screen.
     */
    private IntroMusicManager musicManager;
    
    /**
     * fadeTime is shared by fade in and fade out and reset at the start of each;
     * fadeOutStartMillis stays -1 until saveAndClose sets it, which arms the timeout in tick.
     */
    private static final float FADE_IN_DURATION = 5f;
    private static final float FADE_OUT_DURATION = 3f;
    private float fadeTime = 0f;
    private boolean fadingIn = true;   
    private boolean fadingOut = false; 
    private float screenAlpha = 0f;
    private float fadeOutStartAlpha = 1f;
    private long fadeOutStartMillis = -1; 
    private static final long FORCE_CLOSE_BUFFER_MS = 2000; 

    public FirstTimeScreen() {
        super(Component.literal("First Time Setup"));
    }

    @Override
    protected void init() {
        // Runs on open and on resize, and again from tick mid-transition; each call restarts the
        // 5-second fade-in from black and clears hover flags so stale hovers do not trigger
        // animator edges.
        super.init();
        
        fadingIn = true;
        fadingOut = false;
        fadeTime = 0f;
        screenAlpha = 0f;
        lastFrameTime = System.currentTimeMillis();
        
        leftHovered = false;
        rightHovered = false;
        bottomHovered = false;
        backButtonHovered = false;
        backButtonScale = 1f;
        
        musicManager = IntroMusicManager.getInstance();
        
        // Only the animators for the current state are built and loaded; the other state's fields
        // keep whatever instances they held before.
        if (currentState == ScreenState.CHOOSING_MODE) {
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

        // Each preview box fits 16:9 inside 30% of the width by 44% of the height. For a 960x540
        // GUI: maxWidth 288 and maxHeight 237, and 288 / 1.78 = 162 fits, so boxes are 288x162.
        int maxWidth = (int)(width * 0.30f);
        int maxHeight = (int)(height * 0.44f);
        
        float aspectRatio = 16f / 9f;
        int displayWidth;
        int displayHeight;
        
        if ((maxWidth / aspectRatio) <= maxHeight) {
            displayWidth = maxWidth;
            displayHeight = (int)(maxWidth / aspectRatio);
        } else {
            displayHeight = maxHeight;
            displayWidth = (int)(maxHeight * aspectRatio);
        }
        
        // Two boxes side by side, centered and raised by 15% of the height, with a third box
        // centered below them. At 960x540: gap 28, total 604, startX 178, startY 189 - 81 = 108,
        // and the bottom box sits at x 336, y 108 + 162 + 43 = 313.
        if (currentState == ScreenState.CHOOSING_MODE) {
            int gap = (int)(width * 0.03f);
            int totalWidth = (displayWidth * 2) + gap;
            int startX = (width - totalWidth) / 2;
            int startY = (height - displayHeight) / 2 - (int)(height * 0.15f);
            
            leftBoxX = startX;
            leftBoxY = startY;
            leftBoxW = displayWidth;
            leftBoxH = displayHeight;
            
            rightBoxX = startX + displayWidth + gap;
            rightBoxY = startY;
            rightBoxW = displayWidth;
            rightBoxH = displayHeight;
            
            bottomBoxX = (width - displayWidth) / 2;
            bottomBoxY = startY + displayHeight + (int)(height * 0.08f);
            bottomBoxW = displayWidth;
            bottomBoxH = displayHeight;
        } else if (currentState == ScreenState.CHOOSING_STYLE) {
            int gap = (int)(width * 0.03f);
            int totalWidth = (displayWidth * 2) + gap;
            int startX = (width - totalWidth) / 2;
            int startY = (height - displayHeight) / 2;
            
            leftBoxX = startX;
            leftBoxY = startY;
            leftBoxW = displayWidth;
            leftBoxH = displayHeight;
            
            rightBoxX = startX + displayWidth + gap;
            rightBoxY = startY;
            rightBoxW = displayWidth;
            rightBoxH = displayHeight;
            
            bottomBoxX = 0;
            bottomBoxY = 0;
            bottomBoxW = 0;
            bottomBoxH = 0;
            
            // Back button in the bottom-left corner, 10% by 8% of the screen with 2% margins.
            backButtonW = (int)(width * 0.1f);
            backButtonH = (int)(height * 0.08f);
            backButtonX = (int)(width * 0.02f);
            backButtonY = height - backButtonH - (int)(height * 0.02f);
        }

        // Seeds the background with 40 sparks, 15 embers and 8 smoke particles so it is not empty
        // before random spawning in tick builds up.
        for (int i = 0; i < 40; i++) {
            particles.add(BackgroundParticle.createSpark(random, width, height));
        }
        for (int i = 0; i < 15; i++) {
            particles.add(BackgroundParticle.createEmber(random, width, height));
        }
        for (int i = 0; i < 8; i++) {
            particles.add(BackgroundParticle.createSmoke(random, width, height));
        }
    }

    @Override
    public void tick() {
        super.tick();
        
        // Timing comes from the wall clock rather than from counting ticks, and each step is
        // capped at 0.1 s, so a 2-second stall advances every fade and animation by only 0.1 s.
        long currentTime = System.currentTimeMillis();
        float rawDeltaTime = (currentTime - lastFrameTime) / 1000f;
        lastFrameTime = currentTime;
        
        float deltaTime = Math.min(rawDeltaTime, 0.1f);

        backgroundTime += deltaTime;

        // Cross-fade progress: at transitionTime 0.2, progress is 0.25 and alpha is 1 - 0.5 = 0.5;
        // at 0.6, progress is 0.75 and alpha is (0.75 - 0.5) * 2 = 0.5.
        if (isTransitioning) {
            transitionTime += deltaTime;
            float progress = Math.min(1f, transitionTime / TRANSITION_DURATION);
            
            if (transitionTime < TRANSITION_DURATION / 2) {
                transitionAlpha = 1f - (progress * 2f);
            } else {
                transitionAlpha = (progress - 0.5f) * 2f;
                
                // At the dark midpoint the old step's animators are closed and the state is
                // flipped before init, so init builds animators and layout for the new step.
                if (transitionTime >= TRANSITION_DURATION / 2 && !shouldSwitchState) {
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
                    
                    init();
                }
            }
            
            // Ends the transition and restores full transition alpha, ready for the next
            // selection.
            if (transitionTime >= TRANSITION_DURATION) {
                isTransitioning = false;
                transitionAlpha = 1f;
                transitionTime = 0f;
                shouldSwitchState = false;
            }
        }

        // Ease-out over 5 s: after 1 s, progress is 0.2 and alpha is 1 - 0.8^3 = 0.488, so most of
        // the brightening happens early.
        if (fadingIn) {
            fadeTime += deltaTime;
            float progress = Math.min(1f, fadeTime / FADE_IN_DURATION);
            screenAlpha = easeOutCubic(progress);
            
            if (fadeTime >= FADE_IN_DURATION) {
                fadingIn = false;
                screenAlpha = 1f;
            }
        } else if (fadingOut) {
            fadeTime += deltaTime;
            float progress = Math.min(1f, fadeTime / FADE_OUT_DURATION);
            screenAlpha = fadeOutStartAlpha * (1f - easeInCubic(progress));
            
            if (fadeTime >= FADE_OUT_DURATION) {
                boolean musicStillFading = (musicManager != null && musicManager.isFadingOut());
                
                if (!musicStillFading) {
                    ExplosionOverhaul.LOGGER.info("Screen and music fade out complete. Opening TitleScreen.");
                    
                    cleanupAnimators();
                    
                    Minecraft.getInstance().setScreen(new TitleScreen());
                } else {
                    ExplosionOverhaul.LOGGER.info("Waiting for music to finish fading...");
                }
            }
            
            // Hard limit of 5000 ms after saveAndClose: the music is stopped and the title screen
            // opened regardless, and the early return skips the rest of the tick.
            if (fadeOutStartMillis > 0) {
                long elapsed = System.currentTimeMillis() - fadeOutStartMillis;
                
                long threshold = 5000; 
                
                if (elapsed > threshold) {
                    ExplosionOverhaul.LOGGER.warn("Fade out timeout exceeded ({} ms). Forcing close and opening TitleScreen.", elapsed);
                    
                    if (musicManager != null) {
                        musicManager.stop();
                    }
                    cleanupAnimators();
                    fadingOut = false; 
                    fadeOutStartMillis = -1;
                    Minecraft.getInstance().setScreen(new TitleScreen());
                    return; 
                }
            }
        }

        if (musicManager != null) {
            musicManager.tick(deltaTime);
        }

        // Only the current step's animators advance; the other step's are closed or not yet built.
        if (currentState == ScreenState.CHOOSING_MODE) {
            if (realisticAnimator != null) realisticAnimator.tick(deltaTime);
            if (vanillaAnimator != null) vanillaAnimator.tick(deltaTime);
            if (realistic2Animator != null) realistic2Animator.tick(deltaTime);
        } else if (currentState == ScreenState.CHOOSING_STYLE) {
            if (style256Animator != null) style256Animator.tick(deltaTime);
            if (style64Animator != null) style64Animator.tick(deltaTime);
        }

        leftHoverScale = Mth.lerp(SCALE_SPEED, leftHoverScale, leftHovered ? HOVER_SCALE_TARGET : 1f);
        rightHoverScale = Mth.lerp(SCALE_SPEED, rightHoverScale, rightHovered ? HOVER_SCALE_TARGET : 1f);
        bottomHoverScale = Mth.lerp(SCALE_SPEED, bottomHoverScale, bottomHovered ? HOVER_SCALE_TARGET : 1f);

        // Advances and culls in one pass, dropping dead particles and any more than 50 px outside
        // the screen.
        particles.removeIf(p -> {
            p.tick(deltaTime);
            return p.isDead() || p.x < -50 || p.x > width + 50 || p.y < -50 || p.y > height + 50;
        });

        // Random per-tick spawns; at 20 ticks per second a 0.15 chance gives about 3 sparks a
        // second, and flashes come about once every 5 seconds.
        if (random.nextFloat() < 0.15f) {
            particles.add(BackgroundParticle.createSpark(random, width, height));
        }
        if (random.nextFloat() < 0.05f) {
            particles.add(BackgroundParticle.createEmber(random, width, height));
        }
        if (random.nextFloat() < 0.02f) {
            particles.add(BackgroundParticle.createSmoke(random, width, height));
        }
        if (random.nextFloat() < 0.01f) {
            particles.add(BackgroundParticle.createFlash(random, width, height));
        }
    }

    /**
     * Closes all five animators regardless of step, before the screen is replaced or closed.
     */
    private void cleanupAnimators() {
        if (realisticAnimator != null) realisticAnimator.close();
        if (vanillaAnimator != null) vanillaAnimator.close();
        if (realistic2Animator != null) realistic2Animator.close();
        if (style256Animator != null) style256Animator.close();
        if (style64Animator != null) style64Animator.close();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The black fill is drawn first so the screen is solid black below 1% alpha, including the
        // first frames of every fade in.
        graphics.fill(0, 0, width, height, 0xFF000000);
        
        if (screenAlpha < 0.01f) {
            return;
        }
        
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        // Combines the whole-screen fade with the cross-fade; this value scales every color drawn
        // below.
        float renderAlpha = screenAlpha * transitionAlpha;
        RenderSystem.setShaderColor(1f, 1f, 1f, renderAlpha);
        
        graphics.pose().pushPose();

        renderCinematicBackground(graphics, partialTick, renderAlpha);

        if (currentState == ScreenState.CHOOSING_MODE) {
            renderModeSelection(graphics, mouseX, mouseY, renderAlpha);
        } else if (currentState == ScreenState.CHOOSING_STYLE) {
            renderStyleSelection(graphics, mouseX, mouseY, renderAlpha);
        }

        graphics.pose().popPose();
        
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Titles are drawn three times, with copies offset by 2 and 1 px at 64/255 and 128/255 of the
     * alpha behind the full copy, to give the title a soft glow 40 px above the boxes.
     */
    private void renderModeSelection(GuiGraphics graphics, int mouseX, int mouseY, float renderAlpha) {
        String title = "Choose Your Explosion Style";
        int titleWidth = font.width(title);
        int titleX = (width - titleWidth) / 2;
        int titleY = leftBoxY - 40;

        // Alpha byte only: with renderAlpha 1 this is 0xFF000000, which is ORed onto each RGB
        // color.
        int titleAlpha = ((int)(renderAlpha * 255) << 24);

        graphics.drawString(font, title, titleX + 2, titleY + 2, 0xF28B0C | ((int)(64 * renderAlpha) << 24), false);
        graphics.drawString(font, title, titleX + 1, titleY + 1, 0xF28B0C | ((int)(128 * renderAlpha) << 24), false);
        graphics.drawString(font, title, titleX, titleY, 0xF28B0C | titleAlpha, true);

        String subtitle = "You can change this anytime in the config";
        int subtitleWidth = font.width(subtitle);
        graphics.drawString(font, subtitle, (width - subtitleWidth) / 2, titleY + 15, 0xCCCCCC | titleAlpha, false);

        String psNote = "P.S. Colors in the game may differ from the animations because compression has altered the colors";
        int psWidth = font.width(psNote);
        int psColor = 0x999999 | titleAlpha;
        graphics.drawString(font, psNote, (width - psWidth) / 2, titleY + 30, psColor, false);

        // Hover is resolved here in render, and it is frozen during a transition. A rising edge
        // restarts the box's animation from the beginning, and a falling edge resets it.
        if (!isTransitioning) {
            boolean wasLeftHovered = leftHovered;
            boolean wasRightHovered = rightHovered;
            boolean wasBottomHovered = bottomHovered;
            
            leftHovered = isMouseOver(mouseX, mouseY, leftBoxX, leftBoxY, leftBoxW, leftBoxH);
            rightHovered = isMouseOver(mouseX, mouseY, rightBoxX, rightBoxY, rightBoxW, rightBoxH);
            bottomHovered = isMouseOver(mouseX, mouseY, bottomBoxX, bottomBoxY, bottomBoxW, bottomBoxH);
            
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

        renderBox(graphics, leftBoxX, leftBoxY, leftBoxW, leftBoxH, leftHoverScale, realisticAnimator, 
                "REALISTIC", leftHovered, COLOR_ACCENT_ORANGE, renderAlpha);
        
        renderBox(graphics, rightBoxX, rightBoxY, rightBoxW, rightBoxH, rightHoverScale, vanillaAnimator, 
                "VANILLA-LIKE", rightHovered, COLOR_ACCENT_RED, renderAlpha);
        
        renderBox(graphics, bottomBoxX, bottomBoxY, bottomBoxW, bottomBoxH, bottomHoverScale, realistic2Animator, 
                "REALISTIC 2", bottomHovered, COLOR_ACCENT_ROSE, renderAlpha);
    }

    private void renderStyleSelection(GuiGraphics graphics, int mouseX, int mouseY, float renderAlpha) {
        String title = "Choose Render Style";
        int titleWidth = font.width(title);
        int titleX = (width - titleWidth) / 2;
        int titleY = leftBoxY - 40;

        int titleAlpha = ((int)(renderAlpha * 255) << 24);

        graphics.drawString(font, title, titleX + 2, titleY + 2, 0xF28B0C | ((int)(64 * renderAlpha) << 24), false);
        graphics.drawString(font, title, titleX + 1, titleY + 1, 0xF28B0C | ((int)(128 * renderAlpha) << 24), false);
        graphics.drawString(font, title, titleX, titleY, 0xF28B0C | titleAlpha, true);

        String subtitle = "Higher quality requires more VRAM";
        int subtitleWidth = font.width(subtitle);
        graphics.drawString(font, subtitle, (width - subtitleWidth) / 2, titleY + 15, 0xCCCCCC | titleAlpha, false);

        if (!isTransitioning) {
            boolean wasLeftHovered = leftHovered;
            boolean wasRightHovered = rightHovered;
            boolean wasBackHovered = backButtonHovered;
            
            leftHovered = isMouseOver(mouseX, mouseY, leftBoxX, leftBoxY, leftBoxW, leftBoxH);
            rightHovered = isMouseOver(mouseX, mouseY, rightBoxX, rightBoxY, rightBoxW, rightBoxH);
            backButtonHovered = isMouseOver(mouseX, mouseY, backButtonX, backButtonY, backButtonW, backButtonH);
            
            // Forced off so the bottom scale eases back to 1 while the bottom box is not shown.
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
            
            if (backButtonHovered && !wasBackHovered || backButtonHovered || wasBackHovered) {
            }
        }

        // The back button's scale is eased here each frame rather than in tick, so its speed
        // follows the frame rate.
        float backScale = Mth.lerp(SCALE_SPEED, backButtonScale, backButtonHovered ? HOVER_SCALE_TARGET : 1f);
        backButtonScale = backScale;

        renderBox(graphics, leftBoxX, leftBoxY, leftBoxW, leftBoxH, leftHoverScale, style256Animator, 
                "256 PIXELS", leftHovered, COLOR_ACCENT_ORANGE, renderAlpha);
        
        renderBox(graphics, rightBoxX, rightBoxY, rightBoxW, rightBoxH, rightHoverScale, style64Animator, 
                "64 PIXELS", rightHovered, COLOR_ACCENT_RED, renderAlpha);

        renderBackButton(graphics, renderAlpha);
    }

    /**
     * The width and height parameters hide the screen's fields of the same names inside this
     * method. The pose is moved to the box center, scaled, then moved back so local (0,0) is the
     * box's top-left and the scale grows the box from its center.
     */
    private void renderBox(GuiGraphics graphics, int x, int y, int width, int height, 
                          float scale, SpriteSheetAnimator animator, String label, 
                          boolean hovered, int accentColor, float alpha) {
        graphics.pose().pushPose();
        
        int centerX = x + width / 2;
        int centerY = y + height / 2;
        
        graphics.pose().translate(centerX, centerY, 0);
        graphics.pose().scale(scale, scale, 1f);
        graphics.pose().translate(-width / 2, -height / 2, 0);

        // Hover glow extends 4 px past every edge at half the current alpha, behind the dark red
        // fill.
        if (hovered) {
            int glowSize = 4;
            int glowAlpha = (int)(128 * alpha) << 24;
            graphics.fill(-glowSize, -glowSize, width + glowSize, height + glowSize, 
                    (accentColor & 0x00FFFFFF) | glowAlpha);
        }

        int bgAlpha = (int)(255 * alpha) << 24;
        graphics.fill(0, 0, width, height, 0x591515 | bgAlpha);

        // Draws the animator's current texture stretched over the whole box; texture size equals
        // the drawn size, so the full UV range is used. The shader color is reset afterwards so
        // later fills are not tinted by it.
        if (animator != null && animator.getTextureLocation() != null) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
            RenderSystem.setShaderTexture(0, animator.getTextureLocation());
            graphics.blit(animator.getTextureLocation(), 0, 0, 0f, 0f, width, height, width, height);
            graphics.flush();

            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        } else {
            int placeholderTextColor = ((int)(150 * alpha) << 24) | 0xFFFFFF;
            String placeholder = "[Image not found]";
            int placeholderWidth = font.width(placeholder);
            graphics.drawString(font, placeholder, 
                    (width - placeholderWidth) / 2, height / 2 - 5, placeholderTextColor, false);
        }

        // Two-pixel border on all four sides, drawn inside the scaled pose so it grows with the
        // box.
        int borderColor = hovered ? accentColor : COLOR_ACCENT_ROSE;
        int borderAlpha = (int)(255 * alpha) << 24;
        int fadedBorderColor = (borderColor & 0x00FFFFFF) | borderAlpha;
        graphics.fill(0, 0, width, 2, fadedBorderColor);
        graphics.fill(0, height - 2, width, height, fadedBorderColor);
        graphics.fill(0, 0, 2, height, fadedBorderColor);
        graphics.fill(width - 2, 0, width, height, fadedBorderColor);

        graphics.pose().popPose();

        // The label is drawn after popPose, so it is unscaled and stays 10 px below the box's
        // unscaled bottom edge.
        int labelAlpha = (int)(255 * alpha) << 24;
        int labelColor = hovered ? accentColor : 0xFFFFFF;
        int fadedLabelColor = (labelColor & 0x00FFFFFF) | labelAlpha;
        int labelWidth = font.width(label);
        graphics.drawString(font, label, 
                x + (width - labelWidth) / 2, y + height + 10, fadedLabelColor, true);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Every click is consumed while fading out or transitioning, so a second selection cannot
        // start another fade or state change.
        if (fadingOut || isTransitioning) {
            return true;
        }

        // Only the left button selects; each state tests just its own rectangles, and anything
        // else falls through to the base screen.
        if (button == 0) {
            if (currentState == ScreenState.CHOOSING_MODE) {
                if (isMouseOver((int) mouseX, (int) mouseY, leftBoxX, leftBoxY, leftBoxW, leftBoxH)) {
                    selectRealisticMode();
                    return true;
                }
                if (isMouseOver((int) mouseX, (int) mouseY, rightBoxX, rightBoxY, rightBoxW, rightBoxH)) {
                    selectVanillaLike();
                    return true;
                }
                if (isMouseOver((int) mouseX, (int) mouseY, bottomBoxX, bottomBoxY, bottomBoxW, bottomBoxH)) {
                    selectRealistic2Mode();
                    return true;
                }
            } else if (currentState == ScreenState.CHOOSING_STYLE) {
                if (isMouseOver((int) mouseX, (int) mouseY, leftBoxX, leftBoxY, leftBoxW, leftBoxH)) {
                    selectStyle256();
                    return true;
                }
                if (isMouseOver((int) mouseX, (int) mouseY, rightBoxX, rightBoxY, rightBoxW, rightBoxH)) {
                    selectStyle64();
                    return true;
                }
                if (isMouseOver((int) mouseX, (int) mouseY, backButtonX, backButtonY, backButtonW, backButtonH)) {
                    goBack();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Realistic modes only remember the choice and start the transition to the style step; nothing
     * is written to config yet.
     */
    private void selectRealisticMode() {
        playButtonSound();
        selectedRenderMode = Config.Client.ParticleRenderMode.REALISTIC;
        isTransitioning = true;
        transitionTime = 0f;
        transitionAlpha = 1f;
    }

    private void selectRealistic2Mode() {
        playButtonSound();
        selectedRenderMode = Config.Client.ParticleRenderMode.REALISTIC_2;
        isTransitioning = true;
        transitionTime = 0f;
        transitionAlpha = 1f;
    }

    /**
     * Writes the chosen quality together with the mode remembered from the first step, then
     * persists and leaves.
     */
    private void selectStyle256() {
        playButtonSound();
        Config.CLIENT.glowTextureQuality.set(Config.Client.GlowTextureQuality.QUALITY_256);
        Config.CLIENT.particleRenderMode.set(selectedRenderMode);
        saveAndClose();
    }

    private void selectStyle64() {
        playButtonSound();
        Config.CLIENT.glowTextureQuality.set(Config.Client.GlowTextureQuality.QUALITY_64);
        Config.CLIENT.particleRenderMode.set(selectedRenderMode);
        saveAndClose();
    }

    /**
     * Both edges are inclusive, so a box at x 178 with width 288 accepts x from 178 to 466.
     */
    private boolean isMouseOver(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Vanilla-like skips the style step and saves immediately without setting a glow quality.
     */
    private void selectVanillaLike() {
        playButtonSound();
        Config.CLIENT.particleRenderMode.set(Config.Client.ParticleRenderMode.VANILA);
        saveAndClose();
    }

    /**
     * Starts the same transition; because the state is CHOOSING_STYLE at its midpoint, it flips
     * back to mode selection.
     */
    private void goBack() {
        playButtonSound();
        isTransitioning = true;
        transitionTime = 0f;
        transitionAlpha = 1f;
        selectedRenderMode = null;
    }

    /**
     * Marks first launch done, saves the spec and reloads explosion textures so the chosen quality
     * applies. The fade out starts from the current screenAlpha, so a selection made during
     * fade-in dims from that level instead of jumping to full brightness.
     */
    private void saveAndClose() {
        Config.CLIENT.firstLaunchComplete.set(true);
        Config.CLIENT_SPEC.save();
        ExplosionTextureManager.getInstance().reload();
        
        // The music fade is started only if music is playing; otherwise isFadingOut should not
        // hold the title screen back.
        if (musicManager != null && musicManager.isPlaying()) {
            ExplosionOverhaul.LOGGER.info("Starting music and screen fade out (duration: {} seconds)", FADE_OUT_DURATION);
            musicManager.startFadeOut();
        }
        
        if (fadingIn) {
            fadingIn = false;
            ExplosionOverhaul.LOGGER.info("Interrupting fade in (was at {:.1f}%) to start fade out from current alpha", screenAlpha * 100);
        }
        
        fadeOutStartAlpha = screenAlpha;
        fadingOut = true;
        fadeTime = 0f;
        fadeOutStartMillis = System.currentTimeMillis();
    }

    /**
     * Vertical gradient from black at the edges to 0x0D0D0D at the middle, drawn in two halves
     * that meet at height / 2.
     */
    private void renderCinematicBackground(GuiGraphics graphics, float partialTick, float globalAlpha) {
        int bgAlpha1 = ((int)(255 * globalAlpha) << 24);
        int bgColor1 = bgAlpha1;
        int bgColor2 = 0x0D0D0D | bgAlpha1;

        graphics.fillGradient(0, 0, width, height / 2, bgColor1, bgColor2);
        graphics.fillGradient(0, height / 2, width, height, bgColor2, bgColor1);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        for (BackgroundParticle p : particles) {
            float particleAlpha = p.getAlpha();
            float finalAlpha = particleAlpha * globalAlpha;
            // Each particle's own alpha is scaled by the screen alpha and packed into its RGB
            // color; flash and smoke then rescale that alpha to 180/255 and 60/255.
            int colorWithAlpha = (p.color & 0x00FFFFFF) | ((int)(finalAlpha * 255) << 24);

            switch (p.type) {
                case SPARK:
                    // A spark is drawn as a line three times its size long, pointing along its
                    // velocity.
                    float sparkLen = p.size * 3f;
                    float sparkAngle = (float)Math.atan2(p.vy, p.vx);
                    int ex = (int)(p.x + Math.cos(sparkAngle) * sparkLen);
                    int ey = (int)(p.y + Math.sin(sparkAngle) * sparkLen);
                    drawLine(graphics, (int)p.x, (int)p.y, ex, ey, colorWithAlpha);
                    break;
                case EMBER:
                    int emberSize = (int)p.size;
                    graphics.fill((int)p.x - emberSize, (int)p.y - emberSize, 
                            (int)p.x + emberSize, (int)p.y + emberSize, colorWithAlpha);
                    break;
                case FLASH:
                    int flashSize = (int)(p.size * 0.7f);
                    int flashColor = colorWithAlpha & 0x00FFFFFF | ((int)(finalAlpha * 180) << 24);
                    graphics.fill((int)p.x - flashSize, (int)p.y - flashSize, 
                            (int)p.x + flashSize, (int)p.y + flashSize, flashColor);
                    break;
                case SMOKE:
                    int smokeSize = (int)p.size;
                    int smokeColor = colorWithAlpha & 0x00FFFFFF | ((int)(finalAlpha * 60) << 24);
                    graphics.fill((int)p.x - smokeSize, (int)p.y - smokeSize, 
                            (int)p.x + smokeSize, (int)p.y + smokeSize, smokeColor);
                    break;
            }
        }

        // Fifteen 4-px bands on each side, reaching 60 px in. Band alpha is ratio squared times
        // 180, so the outermost band is 0 and the band at 56–60 px is 156 at full screen alpha.
        int vignetteSteps = 15;
        for (int i = 0; i < vignetteSteps; i++) {
            float ratio = (float)i / vignetteSteps;
            int vignetteAlpha = (int)(ratio * ratio * 180 * globalAlpha);
            int vignetteColor = (vignetteAlpha << 24);
            int thickness = 4;
            graphics.fill(0, i * thickness, width, (i + 1) * thickness, vignetteColor);
            graphics.fill(0, height - (i + 1) * thickness, width, height - i * thickness, vignetteColor);
            graphics.fill(i * thickness, 0, (i + 1) * thickness, height, vignetteColor);
            graphics.fill(width - (i + 1) * thickness, 0, width - i * thickness, height, vignetteColor);
        }

        // 150 random single-pixel white specks per frame at alpha 20 to 49, redrawn in new places
        // every frame; they draw from the same random source as particle spawning.
        for (int i = 0; i < 150; i++) {
            int gx = random.nextInt(width);
            int gy = random.nextInt(height);
            int grainAlpha = (int)((20 + random.nextInt(30)) * globalAlpha);
            int grainColor = (grainAlpha << 24) | 0xFFFFFF;
            graphics.fill(gx, gy, gx + 1, gy + 1, grainColor);
        }

        // One faint dark line every 4 px down the screen.
        for (int y = 0; y < height; y += 4) {
            graphics.fill(0, y, width, y + 1, 0x08000000);
        }

        RenderSystem.disableBlend();
    }

    /**
     * Bresenham line made of 1x1 fills; at most 200 pixels are plotted, so longer lines stop short
     * of the end point.
     */
    private void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;

        for (int steps = 0; steps < 200; steps++) {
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
        }
    }

    @Override
    public void onClose() {
        // Ignored while fading out so tick alone decides when to leave; otherwise the animators
        // are closed first.
        if (!fadingOut) {
            cleanupAnimators();
            super.onClose();
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is consumed and never reaches the base screen's handling.
        if (keyCode == 256) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Pauses a singleplayer game while the chooser is open.
        return true;
    }

    /**
     * Eases out: at x = 0.5 it gives 1 - 0.125 = 0.875.
     */
    private float easeOutCubic(float x) {
        return 1f - (float) Math.pow(1f - x, 3);
    }

    /**
     * Eases in: at x = 0.5 it gives 0.125.
     */
    private float easeInCubic(float x) {
        return x * x * x;
    }

    /**
     * Scaled around its own center like renderBox, with a 3-px glow; the label is drawn unscaled
     * and centered, taking text height as 8 px.
     */
    private void renderBackButton(GuiGraphics graphics, float alpha) {
        graphics.pose().pushPose();
        
        int centerX = backButtonX + backButtonW / 2;
        int centerY = backButtonY + backButtonH / 2;
        
        graphics.pose().translate(centerX, centerY, 0);
        graphics.pose().scale(backButtonScale, backButtonScale, 1f);
        graphics.pose().translate(-backButtonW / 2, -backButtonH / 2, 0);

        if (backButtonHovered) {
            int glowSize = 3;
            int glowAlpha = (int)(128 * alpha) << 24;
            graphics.fill(-glowSize, -glowSize, backButtonW + glowSize, backButtonH + glowSize, 
                    0xF28B0C | glowAlpha);
        }

        int bgAlpha = (int)(255 * alpha) << 24;
        graphics.fill(0, 0, backButtonW, backButtonH, 0x591515 | bgAlpha);

        int borderColor = backButtonHovered ? COLOR_ACCENT_ORANGE : COLOR_ACCENT_ROSE;
        int borderAlpha = (int)(255 * alpha) << 24;
        int fadedBorderColor = (borderColor & 0x00FFFFFF) | borderAlpha;
        graphics.fill(0, 0, backButtonW, 2, fadedBorderColor);
        graphics.fill(0, backButtonH - 2, backButtonW, backButtonH, fadedBorderColor);
        graphics.fill(0, 0, 2, backButtonH, fadedBorderColor);
        graphics.fill(backButtonW - 2, 0, backButtonW, backButtonH, fadedBorderColor);

        graphics.pose().popPose();

        String buttonText = "BACK";
        int textWidth = font.width(buttonText);
        int textColor = backButtonHovered ? COLOR_ACCENT_ORANGE : 0xFFFFFF;
        int textAlpha = (int)(255 * alpha) << 24;
        int fadedTextColor = (textColor & 0x00FFFFFF) | textAlpha;
        graphics.drawString(font, buttonText, 
                backButtonX + (backButtonW - textWidth) / 2, 
                backButtonY + (backButtonH - 8) / 2, 
                fadedTextColor, true);
    }

    private void playButtonSound() {
        // A failure to play the sound is logged and swallowed so the selection that called it
        // still goes ahead.
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.getSoundManager() != null) {
                minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(
                        ModSounds.BUTTON_SOUND.get(), 1.0F, 1.0F
                    )
                );
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to play button sound", e);
        }
    }
}
