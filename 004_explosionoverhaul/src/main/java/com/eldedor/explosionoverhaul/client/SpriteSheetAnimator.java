package com.eldedor.explosionoverhaul.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Handles sprite sheet animation for GUI elements
 */
public class SpriteSheetAnimator {
    private final class_2960 spriteSheetLocation;
    private final int frameWidth;
    private final int frameHeight;
    private final int columns;
    private final int rows;
    private final int totalFrames;
    private final float frameTime; // Time per frame in seconds

    private class_1011 spriteSheet;
    private class_1043 dynamicTexture;
    private class_2960 dynamicTextureLocation;
    private int currentFrame = 0;
    private float animationTime = 0.0f;
    private boolean isPlaying = false;

    // Frame callback system
    private Map<Integer, Runnable> frameCallbacks = new HashMap<>();
    private Map<Integer, Boolean> frameCallbacksTriggered = new HashMap<>();

    /**
     * Creates a sprite sheet animator
     * 
     * @param spriteSheetLocation Location of the sprite sheet
     * @param frameWidth          Width of each frame in pixels
     * @param frameHeight         Height of each frame in pixels
     * @param columns             Number of columns in the sprite sheet
     * @param rows                Number of rows in the sprite sheet
     * @param totalFrames         Total number of frames in the animation
     * @param fps                 Frames per second for the animation
     */
    public SpriteSheetAnimator(class_2960 spriteSheetLocation, int frameWidth, int frameHeight,
            int columns, int rows, int totalFrames, int fps) {
        this.spriteSheetLocation = spriteSheetLocation;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.columns = columns;
        this.rows = rows;
        this.totalFrames = totalFrames;
        // At 24 fps this is about 0.0417 s. An fps of 0 gives Infinity, so the frame never
        // advances.
        this.frameTime = 1.0f / fps;
    }

    /**
     * Loads the sprite sheet image data
     */
    public void load() {
        class_310 mc = class_310.method_1551();

        try {
            // Load the sprite sheet from resources
            InputStream stream = mc.method_1478().method_14486(spriteSheetLocation).orElseThrow()
                    .method_14482();
            spriteSheet = class_1011.method_4309(stream);
            stream.close();

            // Create a new texture for the current frame
            class_1011 frameImage = new class_1011(frameWidth, frameHeight, false);
            dynamicTexture = new class_1043(frameImage);
            dynamicTextureLocation = mc.method_1531().method_4617("explosionoverhaul_anim", dynamicTexture);

            updateTexture();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            System.err.println("Failed to load sprite sheet: " + spriteSheetLocation);
            e.printStackTrace();
            spriteSheet = null;
            dynamicTexture = null;
        }
    }

    /**
     * Updates the animation
     * 
     * @param deltaTime Time since last update in seconds
     */
    public void tick(float deltaTime) {
        if (!isPlaying || spriteSheet == null) {
            return;
        }

        // Check for a callback on the frame currently shown
        if (frameCallbacks.containsKey(currentFrame)
                && !frameCallbacksTriggered.getOrDefault(currentFrame, false)) {
            frameCallbacksTriggered.put(currentFrame, true);
            frameCallbacks.get(currentFrame).run();
        }

        animationTime += deltaTime;

        // Check if it's time to advance to next frame
        if (animationTime >= frameTime) {
            // Leftover time is discarded, not carried over, so at most one frame advances per
            // tick. A 0.1 s delta at 24 fps still moves only one frame.
            animationTime = 0.0f;
            currentFrame++;

            // Loop back to first frame
            if (currentFrame >= totalFrames) {
                currentFrame = 0;
                frameCallbacksTriggered.clear();
            }

            updateTexture();

            // Check for frame callbacks
            if (frameCallbacks.containsKey(currentFrame)) {
                Boolean wasTriggered = frameCallbacksTriggered.getOrDefault(currentFrame, false);
                if (!wasTriggered) {
                    frameCallbacks.get(currentFrame).run();
                    frameCallbacksTriggered.put(currentFrame, true);
                }
            }
        }
    }

    /**
     * Updates the texture with the current frame
     */
    private void updateTexture() {
        if (spriteSheet == null || dynamicTexture == null) {
            return;
        }

        // SAFETY CHECK: Clamp current frame to the valid range.
        if (currentFrame < 0)
            currentFrame = 0;
        if (currentFrame >= totalFrames)
            currentFrame = totalFrames - 1;

        // Calculate which frame to display
        int col = currentFrame % columns;
        int row = currentFrame / columns;

        int srcX = col * frameWidth;
        int srcY = row * frameHeight;

        // Copy pixels from sprite sheet to the frame image
        class_1011 frameImage = dynamicTexture.method_4525();

        // SAFETY CHECK: If the texture has no image, bail out to prevent crash
        if (frameImage == null) {
            return;
        }

        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                // SAFETY CHECK: Ensure we don't read outside the source image bounds
                if (srcX + x < spriteSheet.method_4307() && srcY + y < spriteSheet.method_4323()) {
                    int pixel = spriteSheet.method_4315(srcX + x, srcY + y);
                    frameImage.method_4305(x, y, pixel);
                } else {
                    // If out of bounds, draw transparent pixel
                    frameImage.method_4305(x, y, 0);
                }
            }
        }

        // Upload the updated texture to the GPU
        dynamicTexture.method_4524();
    }

    /**
     * Starts playing the animation
     */
    public void play() {
        this.isPlaying = true;
    }

    /**
     * Pauses the animation
     */
    public void pause() {
        this.isPlaying = false;
    }

    /**
     * Resets the animation to the first frame
     */
    public void reset() {
        // Stops playback and re-arms all callbacks. The texture is redrawn from frame 0.
        this.currentFrame = 0;
        this.animationTime = 0.0f;
        this.isPlaying = false;
        this.frameCallbacksTriggered.clear();
        updateTexture();
    }

    /**
     * Gets the texture location to bind for rendering
     */
    public class_2960 getTextureLocation() {
        return dynamicTextureLocation;
    }

    /**
     * Gets the width of a single frame
     */
    public int getFrameWidth() {
        return frameWidth;
    }

    /**
     * Gets the height of a single frame
     */
    public int getFrameHeight() {
        return frameHeight;
    }

    /**
     * Gets the current frame index
     */
    public int getCurrentFrame() {
        return currentFrame;
    }

    /**
     * Registers a callback to be triggered at a specific frame
     * 
     * @param frameNumber The frame number to trigger the callback (0-indexed)
     * @param callback    The code to run when this frame is reached
     */
    public void registerFrameCallback(int frameNumber, Runnable callback) {
        // Out-of-range frames are ignored without notice. Re-registering a frame replaces its
        // callback but keeps its triggered flag.
        if (frameNumber < 0 || frameNumber >= totalFrames) {
            return;
        }
        frameCallbacks.put(frameNumber, callback);
    }

    /**
     * Unregisters a frame callback
     */
    public void unregisterFrameCallback(int frameNumber) {
        frameCallbacks.remove(frameNumber);
        // Clearing the flag lets a callback registered later for this frame fire again.
        frameCallbacksTriggered.remove(frameNumber);
    }

    /**
     * Clears all frame callbacks
     */
    public void clearFrameCallbacks() {
        frameCallbacks.clear();
        frameCallbacksTriggered.clear();
    }

    /**
     * Cleans up resources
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
