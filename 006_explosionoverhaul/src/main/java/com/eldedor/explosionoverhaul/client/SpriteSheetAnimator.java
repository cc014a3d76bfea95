/*
 * Plays a frame animation from one large sprite-sheet image by copying the current frame's pixels
 * into a single frame-sized dynamic texture and uploading it again each time the frame advances.
 * load() must run first: it reads the sheet, registers the texture and fills frame 0. After
 * play(), each tick(deltaTime) adds elapsed time and may advance the frame, wrapping to 0 after
 * the last one. Callbacks keyed by frame number run once per pass, and their triggered flags are
 * cleared on wrap or reset. close() frees both native images.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public class SpriteSheetAnimator {
  private final ResourceLocation spriteSheetLocation;
  private final int frameWidth;
  private final int frameHeight;
  private final int columns;
  private final int rows;
  private final int totalFrames;
  /**
   * Seconds per frame, 1/fps; 24 fps gives about 0.0417 s.
   */
  private final float frameTime;
  
  private NativeImage spriteSheet;
  private DynamicTexture dynamicTexture;
  private ResourceLocation dynamicTextureLocation;
  private int currentFrame = 0;
  private float animationTime = 0.0f;
  private boolean isPlaying = false;
  /**
   * The second map marks callbacks already run in the current pass, so a frame's callback fires
   * once per loop.
   */
  private Map<Integer, Runnable> frameCallbacks = new HashMap<>();
  private Map<Integer, Boolean> frameCallbacksTriggered = new HashMap<>();
  
  public SpriteSheetAnimator(ResourceLocation spriteSheetLocation, int frameWidth, int frameHeight,
                             int columns, int rows, int totalFrames, int fps) {
    this.spriteSheetLocation = spriteSheetLocation;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    this.columns = columns;
    this.rows = rows;
    this.totalFrames = totalFrames;
    this.frameTime = 1.0f / fps;
  }
  
  /**
   * A missing resource makes orElseThrow throw, and the general handler then nulls the image and
   * texture so tick and updateTexture do nothing.
   */
  public void load() {
    Minecraft mc = Minecraft.getInstance();
    
    try {
      // Load the sprite sheet image through resource manager
      InputStream inputStream = mc.getResourceManager()
          .getResource(spriteSheetLocation)
          .orElseThrow()
          .open();
      spriteSheet = NativeImage.read(inputStream);
      inputStream.close();
      
      // Create a single frame image
      NativeImage frameImage = new NativeImage(frameWidth, frameHeight, false);
      
      // Create the dynamic texture
      dynamicTexture = new DynamicTexture(frameImage);
      // Renderers must bind the location returned here, exposed by getTextureLocation, not the
      // name passed in.
      dynamicTextureLocation = mc.getTextureManager().register("explosionoverhaul_anim", dynamicTexture);
      
      // Load the first frame
      updateTexture();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      // Handle any other exceptions
      System.err.println("Failed to load sprite sheet: " + spriteSheetLocation);
      e.printStackTrace();
      // Set to null to prevent usage if loading failed
      this.spriteSheet = null;
      this.dynamicTexture = null;
    }
  }
  
  public void tick(float deltaTime) {
    if (!isPlaying || spriteSheet == null) return;
    
    animationTime += deltaTime;
    // At most one frame advances per call, and leftover time is discarded, so a delta of 0.2 s at
    // 24 fps still moves just one frame.
    if (animationTime >= frameTime) {
      animationTime = 0.0f;
      currentFrame++;
      
      // Wrapping to 0 loops the animation forever; callers wanting a one-shot must watch the frame
      // index themselves.
      if (currentFrame >= totalFrames) {
        currentFrame = 0;
        // Reset callback triggered flags when animation restarts
        frameCallbacksTriggered.clear();
      }
      
      updateTexture();
      
      // Trigger callback for current frame if registered and not already triggered
      if (frameCallbacks.containsKey(currentFrame)) {
        Boolean wasTriggered = frameCallbacksTriggered.getOrDefault(currentFrame, false);
        if (!wasTriggered) {
          frameCallbacks.get(currentFrame).run();
          frameCallbacksTriggered.put(currentFrame, true);
        }
      }
    }
  }
  
  private void updateTexture() {
    if (spriteSheet == null || dynamicTexture == null) return;
    
    // Validate frame numbers
    if (currentFrame < 0) {
      currentFrame = 0;
    }
    // Clamps the frame index so the row and column maths below stays inside the sheet.
    if (currentFrame >= totalFrames) {
      currentFrame = totalFrames - 1;
    }
    
    // Calculate the frame position in the sprite sheet
    int col = currentFrame % columns;
    // Frames run left to right, then top to bottom; with 12 columns, frame 125 is column 5, row
    // 10, so a 1280x720 frame starts at (6400, 7200).
    int row = currentFrame / columns;
    
    int srcX = col * frameWidth;
    int srcY = row * frameHeight;
    
    // Copy pixels from the sprite sheet to the dynamic texture
    NativeImage frameImage = dynamicTexture.getPixels();
    if (frameImage == null) return;
    
    for (int y = 0; y < frameHeight; y++) {
      for (int x = 0; x < frameWidth; x++) {
        // Pixels past the sheet's edge are written as 0, so a sheet with fewer frames than
        // expected shows blank areas instead of failing.
        if (srcX + x < spriteSheet.getWidth() && srcY + y < spriteSheet.getHeight()) {
          // Pixels are copied in the image's native format
          int pixel = spriteSheet.getPixelRGBA(srcX + x, srcY + y);
          frameImage.setPixelRGBA(x, y, pixel);
        } else {
          frameImage.setPixelRGBA(x, y, 0);
        }
      }
    }
    
    // Upload the texture to GPU
    dynamicTexture.upload();
  }
  
  public void play() {
    isPlaying = true;
  }
  
  public void pause() {
    isPlaying = false;
  }
  
  /**
   * Playback stops here, so play() is needed again; frame 0 is redrawn and every callback can fire
   * again.
   */
  public void reset() {
    currentFrame = 0;
    animationTime = 0.0f;
    isPlaying = false;
    frameCallbacksTriggered.clear();
    updateTexture();
  }
  
  public ResourceLocation getTextureLocation() {
    return dynamicTextureLocation;
  }
  
  public int getFrameWidth() {
    return frameWidth;
  }
  
  public int getFrameHeight() {
    return frameHeight;
  }
  
  public int getCurrentFrame() {
    return currentFrame;
  }
  
  public boolean hasReachedLastFrame() {
    // Stays true from the last index onward and is false when totalFrames is 0.
    return totalFrames > 0 && currentFrame >= totalFrames - 1;
  }
  
  public void registerFrameCallback(int frameNumber, Runnable callback) {
    // Out-of-range frame numbers are ignored; registering a frame again replaces its callback but
    // keeps its triggered flag.
    if (frameNumber >= 0 && frameNumber < totalFrames) {
      frameCallbacks.put(frameNumber, callback);
    }
  }
  
  public void unregisterFrameCallback(int frameNumber) {
    frameCallbacks.remove(frameNumber);
    frameCallbacksTriggered.remove(frameNumber);
  }
  
  public void clearFrameCallbacks() {
    frameCallbacks.clear();
    frameCallbacksTriggered.clear();
  }
  
  /**
   * Only the native images are freed; the fields keep their references, so the animator is not
   * meant for use after this call.
   */
  public void close() {
    if (dynamicTexture != null) {
      dynamicTexture.close();
    }
    if (spriteSheet != null) {
      spriteSheet.close();
    }
  }
}
