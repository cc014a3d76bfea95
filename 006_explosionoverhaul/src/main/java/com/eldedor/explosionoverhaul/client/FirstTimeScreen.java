/*
 * Runs a two-step first-launch setup: the player picks a particle mode from three animated boxes
 * and, for either realistic mode, then picks a glow texture quality from two boxes, after which
 * the choice is written to Config and saved. The setup method builds the animators and layout for
 * whichever state is current, the tick method advances fades, transitions, animators, hover
 * scaling and background particles from wall-clock time, and the render methods draw everything
 * and detect hover. A mode click starts a timed transition whose midpoint swaps currentState and
 * re-runs setup. Picking the vanilla-like box, or a quality, calls saveAndClose, which fades the
 * screen and the intro music out before a TitleScreen is opened.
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

/**
 * GUI modal de primera configuración con animaciones cinematográficas
 * Soporta múltiples pantallas para seleccionar mode y texture size
 */
public class FirstTimeScreen extends Screen {

    // Estados de la pantalla
    private enum ScreenState {
        CHOOSING_MODE,      // Primera pantalla: 3 boxes (Realistic / Vanilla-like / Realistic 2)
        CHOOSING_STYLE,     // Segunda pantalla: 2 boxes (256px / 64px) - Solo si se elige un modo realista
        FADING_OUT          // Estado de transición
    }

    // Estados
    private ScreenState currentState = ScreenState.CHOOSING_MODE;
    /**
     * Holds the mode chosen on the first screen until a quality click writes it to Config; it
     * stays null when the vanilla-like box is chosen, and goBack resets it to null.
     */
    private Config.Client.ParticleRenderMode selectedRenderMode = null;

    // Recursos - Sprite sheets de 854x480 con grid de 10x10 (61 frames)
    private static final ResourceLocation SPRITE_REALISTIC =
            ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "intro_gui/gui_screen_1.png");

    /**
     * SPRITE_STYLE_256 names the same texture path as SPRITE_REALISTIC, so both boxes load that
     * one sheet.
     */
    private static final ResourceLocation SPRITE_VANILLA =
            ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "intro_gui/gui_screen_2.png");

    private static final ResourceLocation SPRITE_REALISTIC_2 =
            ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "intro_gui/gui_screen_3.png");

    private static final ResourceLocation SPRITE_STYLE_256 =
            ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "intro_gui/gui_screen_1.png");

    private static final ResourceLocation SPRITE_STYLE_64 =
            ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "intro_gui/gui_screen_4.png");

    // Dimensiones de cada frame en el sprite sheet
    private static final int FRAME_WIDTH = 854;
    private static final int FRAME_HEIGHT = 480;
    private static final int COLUMNS = 10;
    private static final int ROWS = 10;
    /**
     * TOTAL_FRAMES uses 61 of the 100 cells that the 10x10 grid could hold; all five animators
     * receive these same values.
     */
    private static final int TOTAL_FRAMES = 61;
    private static final int FPS = 15;

    // Paleta oscura ardiente
    private static final int COLOR_BG = 0xFF0D0D0D;
    private static final int COLOR_ACCENT_ORANGE = 0xFFF28B0C;
    private static final int COLOR_ACCENT_RED = 0xFFBF2424;
    private static final int COLOR_ACCENT_ROSE = 0xFFD9665B;
    private static final int COLOR_ACCENT_DARK_RED = 0xFF591515;

    // Animadores para cada imagen
    private SpriteSheetAnimator realisticAnimator;
    /**
     * Only the animators for the current state are built by setup; the others keep the instances
     * from an earlier state (closed when the transition left that state) or stay null.
     */
    private SpriteSheetAnimator vanillaAnimator;
    private SpriteSheetAnimator realistic2Animator;
    private SpriteSheetAnimator style256Animator;
    private SpriteSheetAnimator style64Animator;

    // Variables para cambio de estado
    private boolean shouldSwitchState = false;
    /**
     * shouldSwitchState guards the midpoint swap so it runs once per transition; nextState is the
     * state that swap moves to.
     */
    private ScreenState nextState = ScreenState.CHOOSING_MODE;

    // Posiciones y tamaños
    private int leftBoxX, leftBoxY, leftBoxW, leftBoxH;
    /**
     * The left and right boxes are reused by both screens, while the bottom box is set to zero
     * size on the style screen and the back button is positioned only by the style-screen branch
     * of setup.
     */
    private int rightBoxX, rightBoxY, rightBoxW, rightBoxH;
    private int bottomBoxX, bottomBoxY, bottomBoxW, bottomBoxH;
    private int backButtonX, backButtonY, backButtonW, backButtonH;

    // Estados de hover
    private boolean backButtonHovered = false;
    private float backButtonScale = 1.0f;

    // Estados de hover y escalas
    private float leftHoverScale = 1.0f;
    private float rightHoverScale = 1.0f;
    private float bottomHoverScale = 1.0f;
    private static final float HOVER_SCALE_TARGET = 1.05f;
    private static final float SCALE_SPEED = 0.15f;

    /**
     * The render methods set these hover flags from the mouse position, and the tick method reads
     * them to steer the hover scales, so scaling lags rendering by up to one tick.
     */
    private boolean leftHovered = false;
    private boolean rightHovered = false;
    private boolean bottomHovered = false;

    // Timing
    private long lastFrameTime = System.currentTimeMillis();

    // Transiciones
    private float transitionAlpha = 1.0f;
    /**
     * While isTransitioning is set, transitionAlpha multiplies screenAlpha in rendering and all
     * clicks are swallowed.
     */
    private boolean isTransitioning = false;
    private static final float TRANSITION_DURATION = 0.8f;
    private float transitionTime = 0f;

    // Partículas de fondo
    private List<BackgroundParticle> particles = new ArrayList<>();
    /**
     * A single RandomSource feeds particle creation, spawn chances and the film grain drawn each
     * frame.
     */
    private RandomSource random = RandomSource.m_216327_();
    private float backgroundTime = 0f;

    // Música de introducción
    private IntroMusicManager musicManager;

    // Fade in/out
    private static final float FADE_IN_DURATION = 5.0f;
    private static final float FADE_OUT_DURATION = 3.0f;
    /**
     * fadeTime is shared by fade-in and fade-out and is reset to 0 when either starts.
     */
    private float fadeTime = 0f;
    private boolean fadingIn = true;
    private boolean fadingOut = false;
    private float screenAlpha = 0f;

    // Variables para interrupción de fade in
    private float fadeOutStartAlpha = 1.0f;
    /**
     * -1 means no fade-out has begun; saveAndClose stores the wall-clock start so tick can enforce
     * its time limit.
     */
    private long fadeOutStartMillis = -1L;

    // Timeout tolerance (2 seconds) to force close if something gets stuck
    private static final long FORCE_CLOSE_BUFFER_MS = 2000L;

    /**
     * The title component passed to the superclass is the literal text "First Time Setup".
     */
    public FirstTimeScreen() {
        super(Component.m_237113_("First Time Setup"));
    }

    /**
     * Resets fade and hover state, builds and loads the animators for currentState, lays out the
     * boxes and adds starting particles; tick calls it again at each transition midpoint, which is
     * why it branches on currentState instead of always building the mode screen.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Because these resets run on every call, the second screen shown after a transition
        // starts its own five-second fade-in from alpha 0.
        fadingIn = true;
        fadingOut = false;
        fadeTime = 0f;
        screenAlpha = 0f;
        lastFrameTime = System.currentTimeMillis();

        leftHovered = false;
        rightHovered = false;
        bottomHovered = false;
        backButtonHovered = false;
        backButtonScale = 1.0f;

        musicManager = IntroMusicManager.getInstance();

        // Only the animators the new state draws are created and loaded; the ones from the state
        // being left are closed in tick before this runs.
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

        // LAYOUT
        // Calcular tamaño manteniendo aspect ratio 16:9 (1.78)
        int maxWidth = (int)(this.f_96543_ * 0.30f);   // 30% del ancho
        // The box fits inside 30% of f_96543_ by 44% of f_96544_; for example 960 by 540 gives
        // limits of 288 and 237 (from 237.6).
        int maxHeight = (int)(this.f_96544_ * 0.44f);  // 44% del alto

        // Mantener aspect ratio 16:9
        float aspectRatio = 16.0f / 9.0f;

        int displayWidth, displayHeight;
        // Whichever limit binds first sets the size: 288 / 1.778 is about 162, which is at most
        // 237, so the box is 288x162; with 1000 by 300 the limits are 300 and 132, 300 / 1.778 is
        // about 168.75 which exceeds 132, so it becomes 132 high and (int)(132 * 1.778) = 234
        // wide.
        if (maxWidth / aspectRatio <= maxHeight) {
            displayWidth = maxWidth;
            displayHeight = (int)(maxWidth / aspectRatio);
        } else {
            displayHeight = maxHeight;
            displayWidth = (int)(maxHeight * aspectRatio);
        }

        // The two top boxes are centred as a pair with a gap of 3% of f_96543_; at 960x540 the gap
        // is 28, the pair is 604 wide and starts at x 178, so the right box begins at 178 + 288 +
        // 28 = 494.
        if (currentState == ScreenState.CHOOSING_MODE) {
            // Primera pantalla: 2 boxes arriba + 1 box abajo
            int gap = (int)(this.f_96543_ * 0.03f);
            int totalWidth = displayWidth * 2 + gap;
            int startX = (this.f_96543_ - totalWidth) / 2;
            // The row is lifted by 15% of f_96544_ to leave space for the bottom box; at 540 high
            // this gives (540 - 162) / 2 - 81 = 108.
            int startY = (this.f_96544_ - displayHeight) / 2 - (int)(this.f_96544_ * 0.15f);

            // Box izquierdo
            leftBoxX = startX;
            leftBoxY = startY;
            leftBoxW = displayWidth;
            leftBoxH = displayHeight;

            // Box derecho
            rightBoxX = startX + displayWidth + gap;
            rightBoxY = startY;
            rightBoxW = displayWidth;
            rightBoxH = displayHeight;

            // Box inferior (centrado)
            bottomBoxX = (this.f_96543_ - displayWidth) / 2;
            // The bottom box sits 8% of f_96544_ below the top row, so with the numbers above it
            // is at x (960 - 288) / 2 = 336 and y 108 + 162 + 43 = 313.
            bottomBoxY = startY + displayHeight + (int)(this.f_96544_ * 0.08f);
            bottomBoxW = displayWidth;
            bottomBoxH = displayHeight;
        } else if (currentState == ScreenState.CHOOSING_STYLE) {
            // Segunda pantalla: 2 boxes con botón BACK abajo a la izquierda
            int gap = (int)(this.f_96543_ * 0.03f);
            int totalWidth = displayWidth * 2 + gap;
            int startX = (this.f_96543_ - totalWidth) / 2;
            // Without a bottom box the pair is centred vertically with no upward offset.
            int startY = (this.f_96544_ - displayHeight) / 2;

            // Box izquierdo
            leftBoxX = startX;
            leftBoxY = startY;
            leftBoxW = displayWidth;
            leftBoxH = displayHeight;

            // Box derecho
            rightBoxX = startX + displayWidth + gap;
            rightBoxY = startY;
            rightBoxW = displayWidth;
            rightBoxH = displayHeight;

            // Sin box inferior en esta pantalla
            bottomBoxX = 0;
            bottomBoxY = 0;
            bottomBoxW = 0;
            bottomBoxH = 0;

            // Botón BACK (abajo izquierda)
            backButtonW = (int)(this.f_96543_ * 0.10f);
            backButtonH = (int)(this.f_96544_ * 0.08f);
            backButtonX = (int)(this.f_96543_ * 0.02f);
            backButtonY = this.f_96544_ - backButtonH - (int)(this.f_96544_ * 0.02f);
        }

        // Inicializar partículas
        for (int i = 0; i < 40; i++) {
            // The list is not cleared here, so each call adds these 63 particles (40 sparks, 15
            // embers, 8 smoke) to any that are still alive.
            particles.add(BackgroundParticle.createSpark(random, this.f_96543_, this.f_96544_));
        }
        for (int i = 0; i < 15; i++) {
            particles.add(BackgroundParticle.createEmber(random, this.f_96543_, this.f_96544_));
        }
        for (int i = 0; i < 8; i++) {
            particles.add(BackgroundParticle.createSmoke(random, this.f_96543_, this.f_96544_));
        }
    }

    /**
     * Advances every time-based part of the screen in a fixed order: transition (which may re-run
     * setup), screen fade, music, animators, hover scales, then particles.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();

        long currentTime = System.currentTimeMillis();
        // Time is measured from the wall clock rather than counted in ticks, so fades take their
        // stated seconds whatever the tick rate.
        float rawDeltaTime = (currentTime - lastFrameTime) / 1000f;
        lastFrameTime = currentTime;
        // The step is capped at 0.1 s, so after a 2 s stall every animation moves 0.1 s instead of
        // jumping to its end.
        float deltaTime = Math.min(rawDeltaTime, 0.1f);

        backgroundTime += deltaTime;

        // Actualizar transiciones
        if (isTransitioning) {
            transitionTime += deltaTime;
            // progress runs 0 to 1 over the 0.8 s transition; transitionAlpha falls from 1 to 0 in
            // the first half and rises back in the second, so at 0.2 s and at 0.6 s it is 0.5.
            float progress = Math.min(1.0f, transitionTime / TRANSITION_DURATION);

            if (transitionTime < TRANSITION_DURATION * 0.5f) {
                transitionAlpha = 1.0f - (progress * 2.0f);
            } else {
                transitionAlpha = (progress - 0.5f) * 2.0f;

                // The swap runs on the first tick at or after 0.4 s, when the screen is close to
                // invisible, so the change of layout is hidden.
                if (transitionTime >= TRANSITION_DURATION * 0.5f && !shouldSwitchState) {
                    shouldSwitchState = true;

                    // Leaving the mode screen always goes to the style screen, and leaving the
                    // style screen always goes back to mode selection; the outgoing animators are
                    // closed before setup builds the new ones.
                    if (currentState == ScreenState.CHOOSING_MODE) {
                        // ✅ CERRAR animadores ANTES de cambiar estado
                        if (realisticAnimator != null) {
                            realisticAnimator.close();
                        }
                        if (vanillaAnimator != null) {
                            vanillaAnimator.close();
                        }
                        if (realistic2Animator != null) {
                            realistic2Animator.close();
                        }
                        nextState = ScreenState.CHOOSING_STYLE;
                    } else if (currentState == ScreenState.CHOOSING_STYLE) {
                        // ✅ CERRAR animadores ANTES de cambiar estado
                        if (style256Animator != null) {
                            style256Animator.close();
                        }
                        if (style64Animator != null) {
                            style64Animator.close();
                        }
                        nextState = ScreenState.CHOOSING_MODE;
                    }

                    currentState = nextState;
                    // Re-running setup here also resets fadingIn and screenAlpha, so the new
                    // screen fades in over FADE_IN_DURATION on top of the second half of the
                    // transition.
                    m_7856_();
                }
            }

            // After 0.8 s everything is reset so that a later click can start a fresh transition
            // with shouldSwitchState cleared.
            if (transitionTime >= TRANSITION_DURATION) {
                isTransitioning = false;
                transitionAlpha = 1.0f;
                transitionTime = 0f;
                shouldSwitchState = false;
            }
        }

        // Fade in/out logic
        if (fadingIn) {
            fadeTime += deltaTime;
            float progress = Math.min(1.0f, fadeTime / FADE_IN_DURATION);
            // easeOutCubic brightens quickly at first: at 2.5 s of the 5 s fade progress is 0.5
            // and alpha is 1 - 0.5³ = 0.875.
            screenAlpha = easeOutCubic(progress);

            if (fadeTime >= FADE_IN_DURATION) {
                fadingIn = false;
                screenAlpha = 1.0f;
            }
        }
        else if (fadingOut) {
            fadeTime += deltaTime;
            float progress = Math.min(1.0f, fadeTime / FADE_OUT_DURATION);
            // Fade-out scales from the alpha captured in saveAndClose; with easeInCubic, at 1.5 s
            // of 3 s alpha is still 0.875 of that start value.
            screenAlpha = fadeOutStartAlpha * (1.0f - easeInCubic(progress));

            if (fadeTime >= FADE_OUT_DURATION) {
                // Screen fade complete - now check if music is done
                boolean musicStillFading = musicManager != null && musicManager.isFadingOut();

                if (!musicStillFading) {
                    ExplosionOverhaul.LOGGER.info("Screen and music fade out complete. Opening TitleScreen.");
                    cleanupAnimators(); // Liberamos memoria limpiamente

                    // Abrir siguiente pantalla
                    Minecraft.m_91087_().m_91152_(new TitleScreen());
                } else {
                    ExplosionOverhaul.LOGGER.info("Waiting for music to finish fading...");
                }
            }

            // Enhanced safety check: If fadingOut takes too long or music takes even longer, force close
            if (fadeOutStartMillis > 0) {
                // The limit uses its own wall-clock start instead of fadeTime, so the capped delta
                // cannot stretch it; past 5000 ms the music is stopped and the TitleScreen opens
                // at once.
                long elapsed = System.currentTimeMillis() - fadeOutStartMillis;
                // If it takes more than 5 seconds (3s animation + 2s buffer), force it.
                long threshold = 5000L;

                if (elapsed > threshold) {
                    ExplosionOverhaul.LOGGER.warn("Fade out timeout exceeded ({} ms). Forcing close and opening TitleScreen.", elapsed);
                    if (musicManager != null) {
                        musicManager.stop();
                    }
                    cleanupAnimators(); // ✅ LIBERAMOS MEMORIA AQUÍ TAMBIÉN PARA EL TIMEOUT
                    fadingOut = false;
                    fadeOutStartMillis = -1L;
                    Minecraft.m_91087_().m_91152_(new TitleScreen());
                    return;
                }
            }
        }

        // The music manager is ticked with the same capped delta as the screen's own fades.
        if (musicManager != null) {
            musicManager.tick(deltaTime);
        }

        // Actualizar animadores
        if (currentState == ScreenState.CHOOSING_MODE) {
            // Only the current state's animators advance; the others are not ticked.
            if (realisticAnimator != null) realisticAnimator.tick(deltaTime);
            if (vanillaAnimator != null) vanillaAnimator.tick(deltaTime);
            if (realistic2Animator != null) realistic2Animator.tick(deltaTime);
        } else if (currentState == ScreenState.CHOOSING_STYLE) {
            if (style256Animator != null) style256Animator.tick(deltaTime);
            if (style64Animator != null) style64Animator.tick(deltaTime);
        }

        // Actualizar escalas de hover
        leftHoverScale = Mth.m_14179_(SCALE_SPEED, leftHoverScale, leftHovered ? HOVER_SCALE_TARGET : 1.0f);
        // Each scale is fed through Mth.m_14179_ with SCALE_SPEED, its current value and a target
        // of HOVER_SCALE_TARGET while hovered or 1.0 otherwise.
        rightHoverScale = Mth.m_14179_(SCALE_SPEED, rightHoverScale, rightHovered ? HOVER_SCALE_TARGET : 1.0f);
        bottomHoverScale = Mth.m_14179_(SCALE_SPEED, bottomHoverScale, bottomHovered ? HOVER_SCALE_TARGET : 1.0f);

        // Actualizar partículas
        particles.removeIf(p -> {
            // Each particle is ticked and removed in one pass when it reports dead or drifts more
            // than 50 units outside the screen on any side.
            p.tick(deltaTime);
            return p.isDead() ||
                    p.x < -50 || p.x > this.f_96543_ + 50 ||
                    p.y < -50 || p.y > this.f_96544_ + 50;
        });

        // Generar nuevas partículas
        if (random.m_188501_() < 0.15f) {
            // New particles depend on per-tick chances of 15% for a spark, 5% for an ember, 2% for
            // smoke and 1% for a flash; flashes appear only through this path, never at setup.
            particles.add(BackgroundParticle.createSpark(random, this.f_96543_, this.f_96544_));
        }
        if (random.m_188501_() < 0.05f) {
            particles.add(BackgroundParticle.createEmber(random, this.f_96543_, this.f_96544_));
        }
        if (random.m_188501_() < 0.02f) {
            particles.add(BackgroundParticle.createSmoke(random, this.f_96543_, this.f_96544_));
        }
        if (random.m_188501_() < 0.01f) {
            particles.add(BackgroundParticle.createFlash(random, this.f_96543_, this.f_96544_));
        }
    }

    /**
     * Cierra y libera los recursos de los animadores.
     * Llamado al final del fadeOut, por timeout o al cerrar la pantalla.
     */
    private void cleanupAnimators() {
        if (realisticAnimator != null) realisticAnimator.close();
        if (vanillaAnimator != null) vanillaAnimator.close();
        if (realistic2Animator != null) realistic2Animator.close();
        if (style256Animator != null) style256Animator.close();
        if (style64Animator != null) style64Animator.close();
    }

    /**
     * Clears to opaque black first, so the screen is black during the first instants of fade-in
     * and after fade-out.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fondo negro sólido antes de empezar el fade in
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000000);

        // Below 1% alpha nothing else is drawn, which avoids drawing the scene when it would not
        // show.
        if (screenAlpha < 0.01f) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Screen fade and transition fade multiply, so at screenAlpha 0.8 and transitionAlpha 0.5
        // everything is drawn at 0.4.
        float renderAlpha = screenAlpha * transitionAlpha;
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, renderAlpha);

        // The m_85836_ call here pairs with m_85849_ after the state-specific drawing; the shader
        // colour is reset to opaque white before the superclass renders.
        graphics.m_280168_().m_85836_();

        renderCinematicBackground(graphics, partialTick, renderAlpha);

        if (currentState == ScreenState.CHOOSING_MODE) {
            renderModeSelection(graphics, mouseX, mouseY, renderAlpha);
        } else if (currentState == ScreenState.CHOOSING_STYLE) {
            renderStyleSelection(graphics, mouseX, mouseY, renderAlpha);
        }

        graphics.m_280168_().m_85849_();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the mode screen and, unless a transition is running, updates hover flags and starts or
     * resets the matching animator on each change of hover.
     */
    private void renderModeSelection(GuiGraphics graphics, int mouseX, int mouseY, float renderAlpha) {
        // Título
        String title = "Choose Your Explosion Style";
        int titleWidth = this.f_96547_.m_92895_(title);
        int titleX = (this.f_96543_ - titleWidth) / 2;
        int titleY = leftBoxY - 40;

        // Alpha is scaled to 0..255 and shifted into the top byte: renderAlpha 0.5 gives 127 <<
        // 24, which is 0x7F000000, ORed onto an RGB value.
        int titleAlpha = (int)(renderAlpha * 255f) << 24;
        // Two copies offset by 2 and 1 units at a quarter and half of the main alpha form a
        // layered shadow behind the title.
        graphics.m_280056_(this.f_96547_, title, titleX + 2, titleY + 2, 0xF28B0C | (int)(64 * renderAlpha) << 24, false);
        graphics.m_280056_(this.f_96547_, title, titleX + 1, titleY + 1, 0xF28B0C | (int)(128 * renderAlpha) << 24, false);
        graphics.m_280056_(this.f_96547_, title, titleX, titleY, 0xF28B0C | titleAlpha, true);

        String subtitle = "You can change this anytime in the config";
        int subtitleWidth = this.f_96547_.m_92895_(subtitle);
        graphics.m_280056_(this.f_96547_, subtitle, (this.f_96543_ - subtitleWidth) / 2, titleY + 15, 0xCCCCCC | titleAlpha, false);

        // P.S. text
        String psNote = "P.S. Colors in the game may differ from the animations because compression has altered the colors";
        int psWidth = this.f_96547_.m_92895_(psNote);
        int psColor = 0x999999 | titleAlpha;
        graphics.m_280056_(this.f_96547_, psNote, (this.f_96543_ - psWidth) / 2, titleY + 30, psColor, false);

        // Manejar hover solo si no estamos en transición
        if (!isTransitioning) {
            // The previous flags are kept so that only the change of hover acts: entering a box
            // restarts its animator from the beginning and plays it, leaving resets it.
            boolean wasLeftHovered = leftHovered;
            boolean wasRightHovered = rightHovered;
            boolean wasBottomHovered = bottomHovered;

            leftHovered = isMouseOver(mouseX, mouseY, leftBoxX, leftBoxY, leftBoxW, leftBoxH);
            rightHovered = isMouseOver(mouseX, mouseY, rightBoxX, rightBoxY, rightBoxW, rightBoxH);
            bottomHovered = isMouseOver(mouseX, mouseY, bottomBoxX, bottomBoxY, bottomBoxW, bottomBoxH);

            // Iniciar/parar animaciones
            if (leftHovered && !wasLeftHovered) {
                // These calls assume the mode animators exist, which setup ensures whenever
                // currentState is CHOOSING_MODE.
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

        // Renderizar boxes
        renderBox(graphics, leftBoxX, leftBoxY, leftBoxW, leftBoxH, leftHoverScale, realisticAnimator,
                "REALISTIC", leftHovered, COLOR_ACCENT_ORANGE, renderAlpha);

        renderBox(graphics, rightBoxX, rightBoxY, rightBoxW, rightBoxH, rightHoverScale, vanillaAnimator,
                "VANILLA-LIKE", rightHovered, COLOR_ACCENT_RED, renderAlpha);

        renderBox(graphics, bottomBoxX, bottomBoxY, bottomBoxW, bottomBoxH, bottomHoverScale, realistic2Animator,
                "REALISTIC 2", bottomHovered, COLOR_ACCENT_ROSE, renderAlpha);
    }

    /**
     * Draws the quality screen with the same hover-edge logic as the mode screen, plus the back
     * button; bottomHovered is forced false so no bottom-box hover scaling carries over from the
     * mode screen.
     */
    private void renderStyleSelection(GuiGraphics graphics, int mouseX, int mouseY, float renderAlpha) {
        // Título
        String title = "Choose Render Style";
        int titleWidth = this.f_96547_.m_92895_(title);
        int titleX = (this.f_96543_ - titleWidth) / 2;
        int titleY = leftBoxY - 40;

        int titleAlpha = (int)(renderAlpha * 255f) << 24;
        graphics.m_280056_(this.f_96547_, title, titleX + 2, titleY + 2, 0xF28B0C | (int)(64 * renderAlpha) << 24, false);
        graphics.m_280056_(this.f_96547_, title, titleX + 1, titleY + 1, 0xF28B0C | (int)(128 * renderAlpha) << 24, false);
        graphics.m_280056_(this.f_96547_, title, titleX, titleY, 0xF28B0C | titleAlpha, true);

        String subtitle = "Higher quality requires more VRAM";
        int subtitleWidth = this.f_96547_.m_92895_(subtitle);
        graphics.m_280056_(this.f_96547_, subtitle, (this.f_96543_ - subtitleWidth) / 2, titleY + 15, 0xCCCCCC | titleAlpha, false);

        // Manejar hover
        if (!isTransitioning) {
            boolean wasLeftHovered = leftHovered;
            boolean wasRightHovered = rightHovered;
            boolean wasBackHovered = backButtonHovered;

            leftHovered = isMouseOver(mouseX, mouseY, leftBoxX, leftBoxY, leftBoxW, leftBoxH);
            rightHovered = isMouseOver(mouseX, mouseY, rightBoxX, rightBoxY, rightBoxW, rightBoxH);
            backButtonHovered = isMouseOver(mouseX, mouseY, backButtonX, backButtonY, backButtonW, backButtonH);
            bottomHovered = false; // No hay botón abajo en esta pantalla

            // Iniciar/parar animaciones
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

            if (backButtonHovered && !wasBackHovered) {
            } else if (!backButtonHovered && wasBackHovered) {
            }
        }

        // Unlike the box scales, which tick updates, the back button scale is advanced here once
        // per rendered frame.
        backButtonScale = Mth.m_14179_(SCALE_SPEED, backButtonScale, backButtonHovered ? HOVER_SCALE_TARGET : 1.0f);

        // Renderizar boxes
        renderBox(graphics, leftBoxX, leftBoxY, leftBoxW, leftBoxH, leftHoverScale, style256Animator,
                "256 PIXELS", leftHovered, COLOR_ACCENT_ORANGE, renderAlpha);

        renderBox(graphics, rightBoxX, rightBoxY, rightBoxW, rightBoxH, rightHoverScale, style64Animator,
                "64 PIXELS", rightHovered, COLOR_ACCENT_RED, renderAlpha);

        // Renderizar botón BACK
        renderBackButton(graphics, renderAlpha);
    }
    /**
     * Draws one selectable box scaled about its centre by the hover scale, then its label in
     * unscaled coordinates below it.
     */
    private void renderBox(GuiGraphics graphics, int x, int y, int width, int height, float scale,
                           SpriteSheetAnimator animator, String label, boolean hovered, int accentColor, float alpha) {
        // Between this call and m_85849_, drawing uses box-local coordinates from 0,0 to
        // width,height, because the calls below shift by the centre, apply the scale and shift
        // back by half the size.
        graphics.m_280168_().m_85836_();

        int centerX = x + width / 2;
        int centerY = y + height / 2;

        graphics.m_280168_().m_252880_(centerX, centerY, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1.0f);
        graphics.m_280168_().m_252880_(-width / 2, -height / 2, 0);

        // GLOW Y FONDO
        if (hovered) {
            int glowSize = 4;
            int glowAlpha = (int)(128 * alpha) << 24;
            // The glow spans 4 units past each edge and the background drawn over it covers the
            // inside, leaving a 4-unit rim in the accent colour at half alpha.
            graphics.m_280509_(-glowSize, -glowSize, width + glowSize, height + glowSize, (accentColor & 0x00FFFFFF) | glowAlpha);
        }

        int bgAlpha = (int)(255 * alpha) << 24;
        graphics.m_280509_(0, 0, width, height, 0x591515 | bgAlpha);

        // RENDERIZAR ANIMACION
        if (animator != null && animator.getTextureLocation() != null) {
            // If the animator gives no texture location, the else branch draws a "[Image not
            // found]" placeholder instead.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            RenderSystem.setShaderTexture(0, animator.getTextureLocation());
            graphics.m_280163_(animator.getTextureLocation(), 0, 0, 0, 0,
                    width, height, width, height);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        } else {
            int placeholderTextColor = (int)(150 * alpha) << 24 | 0x00FFFFFF;
            String placeholder = "[Image not found]";
            int placeholderWidth = this.f_96547_.m_92895_(placeholder);
            graphics.m_280056_(this.f_96547_, placeholder,
                    (width - placeholderWidth) / 2, height / 2 - 5, placeholderTextColor, false);
        }

        // BORDERS
        int borderColor = hovered ? accentColor : COLOR_ACCENT_ROSE;
        // Each border call spans corner to corner and forms a strip 2 units thick; the bottom box
        // uses COLOR_ACCENT_ROSE as its accent, so its border colour does not change on hover
        // though its glow and label do.
        int borderAlpha = (int)(255 * alpha) << 24;
        int fadedBorderColor = (borderColor & 0x00FFFFFF) | borderAlpha;

        graphics.m_280509_(0, 0, width, 2, fadedBorderColor);
        graphics.m_280509_(0, height - 2, width, height, fadedBorderColor);
        graphics.m_280509_(0, 0, 2, height, fadedBorderColor);
        graphics.m_280509_(width - 2, 0, width, height, fadedBorderColor);

        graphics.m_280168_().m_85849_();

        int labelAlpha = (int)(255 * alpha) << 24;
        int labelColor = hovered ? accentColor : 0xFFFFFFFF;
        int fadedLabelColor = (labelColor & 0x00FFFFFF) | labelAlpha;
        int labelWidth = this.f_96547_.m_92895_(label);
        // The label is drawn after m_85849_, so it stays 10 units below the unscaled box and does
        // not grow with the hover scale.
        graphics.m_280056_(this.f_96547_, label, x + (width - labelWidth) / 2, y + height + 10, fadedLabelColor, true);
    }


    /**
     * Swallows every click while fading out or transitioning, so a choice cannot be made twice;
     * otherwise only button 0 inside a box acts and other clicks go to the superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (fadingOut || isTransitioning) {
            return true;
        }

        // Each state tests only its own targets, so the zero-size bottom box and any stale
        // back-button values are never hit-tested on the other screen.
        if (button == 0) {
            if (currentState == ScreenState.CHOOSING_MODE) {
                if (isMouseOver((int)mouseX, (int)mouseY, leftBoxX, leftBoxY, leftBoxW, leftBoxH)) {
                    selectRealisticMode();
                    return true;
                } else if (isMouseOver((int)mouseX, (int)mouseY, rightBoxX, rightBoxY, rightBoxW, rightBoxH)) {
                    selectVanillaLike();
                    return true;
                } else if (isMouseOver((int)mouseX, (int)mouseY, bottomBoxX, bottomBoxY, bottomBoxW, bottomBoxH)) {
                    selectRealistic2Mode();
                    return true;
                }
            } else if (currentState == ScreenState.CHOOSING_STYLE) {
                if (isMouseOver((int)mouseX, (int)mouseY, leftBoxX, leftBoxY, leftBoxW, leftBoxH)) {
                    selectStyle256();
                    return true;
                } else if (isMouseOver((int)mouseX, (int)mouseY, rightBoxX, rightBoxY, rightBoxW, rightBoxH)) {
                    selectStyle64();
                    return true;
                } else if (isMouseOver((int)mouseX, (int)mouseY, backButtonX, backButtonY, backButtonW, backButtonH)) {
                    goBack();
                    return true;
                }
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Choosing a realistic mode only records it and starts the transition; nothing is written to
     * Config until a quality is picked.
     */
    private void selectRealisticMode() {
        playButtonSound();
        selectedRenderMode = Config.Client.ParticleRenderMode.REALISTIC;
        isTransitioning = true;
        transitionTime = 0f;
        transitionAlpha = 1.0f;
    }

    private void selectRealistic2Mode() {
        playButtonSound();
        selectedRenderMode = Config.Client.ParticleRenderMode.REALISTIC_2;
        isTransitioning = true;
        transitionTime = 0f;
        transitionAlpha = 1.0f;
    }

    /**
     * Writes the quality and the mode recorded on the first screen, then saves and fades out.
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
     * Both edges are inclusive, so a box at x 10 with width 100 accepts x from 10 to 110.
     */
    private boolean isMouseOver(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * The vanilla-like choice skips the quality screen and writes PROCEDURAL straight away.
     */
    private void selectVanillaLike() {
        playButtonSound();
        Config.CLIENT.particleRenderMode.set(Config.Client.ParticleRenderMode.PROCEDURAL);
        saveAndClose();
    }

    /**
     * Clearing selectedRenderMode means a later quality click needs a fresh mode choice; the
     * transition's midpoint sends the style screen back to mode selection.
     */
    private void goBack() {
        playButtonSound();
        isTransitioning = true;
        transitionTime = 0f;
        transitionAlpha = 1.0f;
        selectedRenderMode = null;
    }

    /**
     * Marks first launch complete and saves the spec before any fading, so the choice is stored
     * even if the screen is closed during the fade.
     */
    private void saveAndClose() {
        Config.CLIENT.firstLaunchComplete.set(true);
        Config.CLIENT_SPEC.save();

        // Start music fade out
        if (musicManager != null && musicManager.isPlaying()) {
            ExplosionOverhaul.LOGGER.info("Starting music and screen fade out (duration: {} seconds)", FADE_OUT_DURATION);
            musicManager.startFadeOut();
        }

        // Interrumpir fade in si está en progreso
        if (fadingIn) {
            // Clearing fadingIn lets tick reach its fade-out branch, and capturing screenAlpha
            // below makes an interrupted fade-in fade out from where it stopped, for example from
            // 0.6 down to 0 rather than jumping to 1.
            fadingIn = false;
            ExplosionOverhaul.LOGGER.info("Interrupting fade in (was at {:.1f}%) to start fade out from current alpha", screenAlpha * 100);
        }

        // Start fade out
        fadeOutStartAlpha = screenAlpha;
        fadingOut = true;
        fadeTime = 0f;
        fadeOutStartMillis = System.currentTimeMillis();
    }

    private void renderCinematicBackground(GuiGraphics graphics, float partialTick, float globalAlpha) {
        int bgAlpha1 = (int)(255 * globalAlpha) << 24;
        // bgColor1 carries only alpha, so it is black; the two calls below reverse their colour
        // order, so the halves meet at the 0x0D0D0D tone in the middle.
        int bgColor1 = bgAlpha1;
        int bgColor2 = 0x0D0D0D | bgAlpha1;

        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_ / 2, bgColor1, bgColor2);
        graphics.m_280024_(0, this.f_96544_ / 2, this.f_96543_, this.f_96544_, bgColor2, bgColor1);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        for (BackgroundParticle p : particles) {
            float particleAlpha = p.getAlpha();
            // Each particle's own alpha is multiplied by the screen alpha, so particles fade
            // together with the rest of the screen.
            float finalAlpha = particleAlpha * globalAlpha;
            int colorWithAlpha = (p.color & 0x00FFFFFF) | ((int)(finalAlpha * 255) << 24);

            switch (p.type) {
                // A spark is drawn as a line from its position along its velocity direction, 3
                // times its size long; with vx 0 and vy 2 the angle is π/2 and the line points
                // straight down.
                case SPARK:
                    float sparkLen = p.size * 3;
                    float sparkAngle = (float)Math.atan2(p.vy, p.vx);
                    int ex = (int)(p.x + Math.cos(sparkAngle) * sparkLen);
                    int ey = (int)(p.y + Math.sin(sparkAngle) * sparkLen);
                    drawLine(graphics, (int)p.x, (int)p.y, ex, ey, colorWithAlpha);
                    break;

                case EMBER:
                    int emberSize = (int)p.size;
                    graphics.m_280509_((int)p.x - emberSize, (int)p.y - emberSize,
                            (int)p.x + emberSize, (int)p.y + emberSize, colorWithAlpha);
                    break;

                case FLASH:
                    int flashSize = (int)(p.size * 0.7f);
                    // Flashes are capped at about 180/255 alpha and smoke further below at 60/255,
                    // so smoke stays faint even at full particle alpha.
                    int flashColor = (colorWithAlpha & 0x00FFFFFF) | ((int)(finalAlpha * 180) << 24);
                    graphics.m_280509_((int)p.x - flashSize, (int)p.y - flashSize,
                            (int)p.x + flashSize, (int)p.y + flashSize, flashColor);
                    break;

                case SMOKE:
                    int smokeSize = (int)p.size;
                    int smokeColor = (colorWithAlpha & 0x00FFFFFF) | ((int)(finalAlpha * 60) << 24);
                    graphics.m_280509_((int)p.x - smokeSize, (int)p.y - smokeSize,
                            (int)p.x + smokeSize, (int)p.y + smokeSize, smokeColor);
                    break;
            }
        }

        // Fifteen bands 4 units thick are drawn on each edge, covering 60 units; band i lies i * 4
        // units in from the edge.
        int vignetteSteps = 15;
        for (int i = 0; i < vignetteSteps; i++) {
            float ratio = (float)i / vignetteSteps;
            // Alpha grows with the square of i / 15, from 0 at the outermost band to (int)(0.871 *
            // 180) = 156 at full screen alpha for the band 56–60 units in.
            int vignetteAlpha = (int)(ratio * ratio * 180 * globalAlpha);
            int vignetteColor = vignetteAlpha << 24;

            int thickness = 4;

            graphics.m_280509_(0, i * thickness, this.f_96543_, (i + 1) * thickness, vignetteColor);
            graphics.m_280509_(0, this.f_96544_ - (i + 1) * thickness, this.f_96543_, this.f_96544_ - i * thickness, vignetteColor);

            graphics.m_280509_(i * thickness, 0, (i + 1) * thickness, this.f_96544_, vignetteColor);
            graphics.m_280509_(this.f_96543_ - (i + 1) * thickness, 0, this.f_96543_ - i * thickness, this.f_96544_, vignetteColor);
        }

        // 150 single-unit grain dots get new random positions every frame, with alpha 20 to 49
        // scaled by the screen alpha; this consumes the same RandomSource as particle spawning.
        for (int i = 0; i < 150; i++) {
            int gx = random.m_188503_(this.f_96543_);
            int gy = random.m_188503_(this.f_96544_);
            int grainAlpha = (int)((20 + random.m_188503_(30)) * globalAlpha);
            int grainColor = (grainAlpha << 24) | 0xFFFFFF;
            graphics.m_280509_(gx, gy, gx + 1, gy + 1, grainColor);
        }

        // The scanlines use a fixed 0x08 alpha that is not scaled by globalAlpha, so they stay the
        // same strength throughout the fades.
        for (int y = 0; y < this.f_96544_; y += 4) {
            graphics.m_280509_(0, y, this.f_96543_, y + 1, 0x08000000);
        }

        RenderSystem.disableBlend();
    }

    /**
     * Plots a line point by point with the Bresenham error term; from 0,0 to 3,1 it plots 0,0,
     * 1,0, 2,1 and 3,1.
     */
    private void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;

        int steps = 0;
        // The 200-step cap bounds the loop, so longer lines are cut off after 200 points.
        while (steps < 200) {
            graphics.m_280509_(x1, y1, x1 + 1, y1 + 1, color);
            if (x1 == x2 && y1 == y2) break;
            int e2 = 2 * err;
            if (e2 > -dy) { err -= dy; x1 += sx; }
            if (e2 < dx) { err += dx; y1 += sy; }
            steps++;
        }
    }

    /**
     * Outside a fade-out this closes all animators and then calls the superclass; while fading out
     * it does neither.
     */
    @Override
    public void m_7379_() {
        if (!fadingOut) {
            cleanupAnimators(); // Liberar memoria si la pantalla se cierra abruptamente
            super.m_7379_();
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is the GLFW escape key; returning true consumes it, so escape cannot leave
        // the setup.
        if (keyCode == 256) { // ESC
            return true; // Bloquear ESC completamente
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    @Override
    public boolean m_7043_() {
        return true;
    }

    // === MATH HELPERS ===

    private float easeOutCubic(float x) {
        return 1.0f - (float)Math.pow(1.0f - x, 3);
    }

    /**
     * Cubic ease-in for fade-out: slow at first, so at progress 0.5 only 12.5% of the fade is
     * done.
     */
    private float easeInCubic(float x) {
        return x * x * x;
    }


    /**
     * Draws the back button in the same scaled-about-centre way as renderBox, with a glow 3 units
     * wide and the label drawn after m_85849_ so it does not scale.
     */
    private void renderBackButton(GuiGraphics graphics, float alpha) {
        graphics.m_280168_().m_85836_();

        int centerX = backButtonX + backButtonW / 2;
        int centerY = backButtonY + backButtonH / 2;

        graphics.m_280168_().m_252880_(centerX, centerY, 0);
        graphics.m_280168_().m_85841_(backButtonScale, backButtonScale, 1.0f);
        graphics.m_280168_().m_252880_(-backButtonW / 2, -backButtonH / 2, 0);

        // GLOW Y FONDO
        if (backButtonHovered) {
            int glowSize = 3;
            int glowAlpha = (int)(128 * alpha) << 24;
            graphics.m_280509_(-glowSize, -glowSize, backButtonW + glowSize, backButtonH + glowSize,
                    0xF28B0C | glowAlpha);
        }

        int bgAlpha = (int)(255 * alpha) << 24;
        graphics.m_280509_(0, 0, backButtonW, backButtonH, 0x591515 | bgAlpha);

        // BORDERS
        int borderColor = backButtonHovered ? COLOR_ACCENT_ORANGE : COLOR_ACCENT_ROSE;
        int borderAlpha = (int)(255 * alpha) << 24;
        int fadedBorderColor = (borderColor & 0x00FFFFFF) | borderAlpha;

        graphics.m_280509_(0, 0, backButtonW, 2, fadedBorderColor);
        graphics.m_280509_(0, backButtonH - 2, backButtonW, backButtonH, fadedBorderColor);
        graphics.m_280509_(0, 0, 2, backButtonH, fadedBorderColor);
        graphics.m_280509_(backButtonW - 2, 0, backButtonW, backButtonH, fadedBorderColor);

        graphics.m_280168_().m_85849_();

        String buttonText = "BACK";
        int textWidth = this.f_96547_.m_92895_(buttonText);
        int textColor = backButtonHovered ? COLOR_ACCENT_ORANGE : 0xFFFFFFFF;
        int textAlpha = (int)(255 * alpha) << 24;
        int fadedTextColor = (textColor & 0x00FFFFFF) | textAlpha;
        // The label is centred by measured width and vertically by (height - 8) / 2, taking the
        // text to be 8 units tall.
        graphics.m_280056_(this.f_96547_, buttonText,
                backButtonX + (backButtonW - textWidth) / 2,
                backButtonY + (backButtonH - 8) / 2,
                fadedTextColor, true);
    }

    /**
     * Any exception while playing the click sound is logged and swallowed, so a sound failure
     * never stops a selection.
     */
    private void playButtonSound() {
        try {
            Minecraft minecraft = Minecraft.m_91087_();
            // When m_91106_ returns null no sound is played and the selection still goes ahead.
            if (minecraft.m_91106_() != null) {
                minecraft.m_91106_().m_120367_(
                        SimpleSoundInstance.m_119755_(ModSounds.BUTTON_SOUND.get(), 1.0f, 1.0f)
                );
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to play button sound", e);
        }
    }

}
