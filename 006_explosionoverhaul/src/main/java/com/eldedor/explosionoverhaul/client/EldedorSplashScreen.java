package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;
import com.eldedor.explosionoverhaul.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Intro screen. It plays the sprite-sheet animation with a sound, then replaces itself with
 * GuideSlidesScreen when frame 125 is reached, on ESC, or on any mouse click.
 */
public class EldedorSplashScreen extends Screen {
  private static final ResourceLocation SPRITE_SHEET = 
      ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "intro_gui/eldedor_screen.png");
  
  // Sprite sheet configuration
  private static final int FRAME_WIDTH = 1280;   // Width of each frame in the sprite sheet
  private static final int FRAME_HEIGHT = 720;  // Height of each frame in the sprite sheet
  private static final int COLUMNS = 12;     // Number of columns in the sprite sheet
  private static final int ROWS = 12;       // Number of rows in the sprite sheet
  /**
   * Only the first 126 of the 12 x 12 = 144 cells are played. The full sheet is 12 x 1280 = 15360
   * by 12 x 720 = 8640 pixels.
   */
  private static final int TOTAL_FRAMES = 126;   // Total number of frames in the animation
  private static final int FPS = 24;        // Frames per second for animation
  
  private SpriteSheetAnimator animator;
  private boolean animationFinished = false;
  private long lastFrameTime = System.currentTimeMillis();
  private SimpleSoundInstance boomSoundInstance;
  
  public EldedorSplashScreen() {
    super(Component.literal("Eldedor Intro"));
  }
  
  @Override
  protected void init() {
    super.init();
    // init() runs again on every resize, so the null check keeps the running animator and its
    // frame position instead of restarting it.
    if (animator == null) {
      animator = new SpriteSheetAnimator(SPRITE_SHEET, FRAME_WIDTH, FRAME_HEIGHT, COLUMNS, ROWS, TOTAL_FRAMES, FPS);
      animator.load();
      animator.play();
    }
    try {
      SoundManager soundManager = Minecraft.getInstance().getSoundManager();
      boomSoundInstance = SimpleSoundInstance.forUI(
          ModSounds.INTRO_BOOM_2.get(),
          1.0F,
          1.0F);
      soundManager.play(boomSoundInstance);
    } catch (Exception e) {
      ExplosionOverhaul.LOGGER.warn("Failed to play intro_boom_2: {}", e.toString());
    }
  }
  
  @Override
  public void tick() {
    super.tick();
    
    long currentTime = System.currentTimeMillis();
    // This is wall-clock seconds since the previous tick. The animator advances at most one frame
    // per call, so at 20 ticks per second the 24 fps setting plays at about 20 fps and frame 125
    // arrives after roughly 6.3 seconds.
    float deltaTime = (currentTime - lastFrameTime) / 1000.0f;
    lastFrameTime = currentTime;
    
    if (animator != null) {
      animator.tick(deltaTime);
      
      // Check if animation reached frame 126 (TOTAL_FRAMES - 1, since frames are 0-indexed)
      // Frame 125 corresponds to frame 126 in 1-indexed numbering
      if (!animationFinished && animator.getCurrentFrame() >= 125) {
        // The flag stops a second transition. If the sheet failed to load, the frame stays 0 and
        // only ESC or a click leaves this screen.
        animationFinished = true;
        transitionToFirstTimeScreen();
      }
    }
  }
  
  @Override
  public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
    // Black background
    gui.fill(0, 0, this.width, this.height, 0xFF000000);
    
    if (animator == null) {
      return;
    }
    
    ResourceLocation texture = animator.getTextureLocation();
    
    if (texture == null) {
      // Sprite sheet not loaded, show black screen
      return;
    }
    
    // Calculate scaling to fill the screen while maintaining aspect ratio
    float targetAspectRatio = 16.0f / 9.0f;
    float screenAspectRatio = (float) this.width / this.height;
    
    int displayWidth;
    int displayHeight;
    // This letterboxes to 16:9. For example, a 480 x 200 screen (ratio 2.4) gets a 355 x 200 image
    // drawn at x = 62.
    if (screenAspectRatio > targetAspectRatio) {
      // Screen is wider, scale to height
      displayHeight = this.height;
      displayWidth = (int) (displayHeight * targetAspectRatio);
    } else {
      // Screen is taller or equal, scale to width
      displayWidth = this.width;
      displayHeight = (int) (displayWidth / targetAspectRatio);
    }
    
    // Center the image
    int x = (this.width - displayWidth) / 2;
    int y = (this.height - displayHeight) / 2;
    
    // Setup rendering
    RenderSystem.setShader(GameRenderer::getPositionTexShader);
    RenderSystem.setShaderTexture(0, texture);
    RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    
    // Render the current frame using blit
    // For a dynamic texture, we render it as a full texture (0, 0) with frame dimensions
    // The dynamic texture is FRAME_WIDTH x FRAME_HEIGHT, so we render it at that size
    gui.blit(texture, 
        x, y,           // Screen position (centered)
        displayWidth, displayHeight,  // Display size (scaled)
        0, 0,          // UV offset (0,0 for dynamic texture)
        FRAME_WIDTH, FRAME_HEIGHT,     // UV size (source texture size)
        FRAME_WIDTH, FRAME_HEIGHT);    // Texture size (source texture size)
    
    RenderSystem.disableBlend();
  }
  
  @Override
  public boolean shouldCloseOnEsc() {
    // Allow closing with ESC
    return true;
  }
  
  @Override
  public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
    // Allow skipping with ESC
    if (keyCode == 256) { // ESC key
      skipToNext();
      return true;
    }
    return super.keyPressed(keyCode, scanCode, modifiers);
  }
  
  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    // Allow skipping with mouse click
    skipToNext();
    return true;
  }
  
  @Override
  public boolean isPauseScreen() {
    // Don't pause the game while showing the intro
    return false;
  }
  
  @Override
  public void removed() {
    // This runs when setScreen replaces this screen. It frees the frame textures and stops the
    // intro sound.
    super.removed();
    if (animator != null) {
      animator.close();
      animator = null;
    }
    if (boomSoundInstance != null) {
      try {
        Minecraft.getInstance().getSoundManager().stop(boomSoundInstance);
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
    Minecraft mc = Minecraft.getInstance();
    mc.setScreen(new GuideSlidesScreen());
  }
}
